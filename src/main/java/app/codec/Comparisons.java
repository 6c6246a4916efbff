package app.codec;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Comparison functions and byte buffer helpers for use with serializable
 * classes.
 */
public final class Comparisons {

	/**
	 * Shared by all collection comparisons so nested lists, sets and maps compare recursively.
	 */
	private static final Comparator COMPARATOR = new DeepComparator();

	public static int compareBytes(byte a, byte b) {
		if (a < b) {
			return -1;
		} else if (b < a) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int compareInts(int a, int b) {
		if (a < b) {
			return -1;
		} else if (b < a) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int compareLongs(long a, long b) {
		if (a < b) {
			return -1;
		} else if (b < a) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int compareComparables(Comparable a, Comparable b) {
		return a.compareTo(b);
	}

	public static int compareStrings(String a, String b) {
		return a.compareTo(b);
	}

	/**
	 * Copies the remaining bytes of the given ByteBuffer into the byte array
	 * at a specified offset.
	 */
	public static int copyRemaining(ByteBuffer bytes, byte[] target, int offset) {
		// Does not move the buffer's position; needs an array-backed buffer and room in target for
		// remaining() bytes from offset.
		int bytesLength = bytes.remaining();

		System.arraycopy(
				bytes.array(), /* src */
				bytes.arrayOffset() + bytes.position(), /* srcPos, the offset */
				target, /* dst */
				offset, /* dstPos */
				bytesLength /* length */);

		return bytesLength;
	}

	public static int compareLists(List a, List b) {
		// Size decides first, so [9] orders before [1, 2]; elements are compared only when sizes
		// are equal.
		int countT = compareInts(a.size(), b.size());
		if (countT != 0) return countT;
		for (int i = 0; i < a.size(); i++) {
			int r = COMPARATOR.compare(a.get(i), b.get(i));
			if (r != 0) return r;
		}
		return 0;
	}

	public static int compareMaps(Map a, Map b) {
		int countT = compareInts(a.size(), b.size());
		if (countT != 0) return countT;
		// Both maps are sorted by key, so the iteration order of the inputs does not affect the
		// result.
		SortedMap sortedA = new TreeMap<Object, Object>(COMPARATOR);
		sortedA.putAll(a);
		Iterator aIt = sortedA.entrySet().iterator();
		SortedMap sortedB = new TreeMap<Object, Object>(COMPARATOR);
		sortedB.putAll(b);
		Iterator bIt = sortedB.entrySet().iterator();
		while (aIt.hasNext() && bIt.hasNext()) {
			Map.Entry aT = (Map.Entry) aIt.next();
			Map.Entry bT = (Map.Entry) bIt.next();
			int r;
			r = COMPARATOR.compare(aT.getKey(), bT.getKey());
			if (r != 0) return r;
			r = COMPARATOR.compare(aT.getValue(), bT.getValue());
			if (r != 0) return r;
		}
		return 0;
	}

	public static int compareSets(Set a, Set b) {
		int countT = compareInts(a.size(), b.size());
		if (countT != 0) return countT;
		// Elements that compare equal under COMPARATOR collapse into one in the sorted copy.
		SortedSet sortedA = new TreeSet<Object>(COMPARATOR);
		sortedA.addAll(a);
		SortedSet sortedB = new TreeSet<Object>(COMPARATOR);
		sortedB.addAll(b);
		Iterator aIt = sortedA.iterator();
		Iterator bIt = sortedB.iterator();
		while (aIt.hasNext() && bIt.hasNext()) {
			int r = COMPARATOR.compare(aIt.next(), bIt.next());
			if (r != 0) return r;
		}
		return 0;
	}

	public static int compareBooleans(boolean a, boolean b) {
		// false orders before true.
		return Boolean.valueOf(a).compareTo(b);
	}

	public static int compareByteArrays(byte[] a, byte[] b) {
		int countT = compareInts(a.length, b.length);
		if (countT != 0) return countT;
		for (int i = 0; i < a.length; i++) {
			// Signed comparison: 0x80 (-128) orders before 0x01.
			int r = compareBytes(a[i], b[i]);
			if (r != 0) return r;
		}
		return 0;
	}

	/**
	 * Example: -1 gives 0x1FF, shown as FF; 5 gives 0x105, shown as 05.
	 */
	public static String toHexByte(byte b) {
		// To avoid surprises with leading 0's extra one is added, then removed.
		return Integer.toHexString((0x100 | b) & 0x1ff).toUpperCase().substring(1);
	}

	/** Appends as many as 128 bytes from the buffer to the given StringBuilder. */
	public static void appendHex(ByteBuffer buf, StringBuilder response) {
		byte[] bytes = buf.array();
		int start = buf.arrayOffset() + buf.position();
		int end = buf.arrayOffset() + buf.limit();
		// More than 128 bytes are cut to 128 and followed by "...".
		if (end - start > 128) end = start + 128;
		for (int i = start; i < end; ++i) {
			if (i > start) {
				response.append(" ");
			}
			response.append(toHexByte(bytes[i]));
		}
		if (end != buf.arrayOffset() + buf.limit()) response.append("...");
	}

	/** Interprets the buffer as an array of bytes and copies the contents. */
	public static byte[] toByteArray(ByteBuffer buffer) {
		if (isWholeArray(buffer)) {
			// A whole-array buffer returns its backing array itself, so writes to the result show
			// in the buffer.
			return buffer.array();
		} else {
			byte[] bytes = new byte[buffer.remaining()];
			copyRemaining(buffer, bytes, 0);
			return bytes;
		}
	}

	/**
	 * Returns true if the ByteBuffer was backed by an array to begin with
	 * and completely occupies the array (i.e. its length is equal to its capacity).
	 */
	public static boolean isWholeArray(ByteBuffer buf) {
		// With position 0, remaining equal to capacity means the limit is also at capacity.
		return buf.hasArray()
				&& buf.position() == 0
				&& buf.arrayOffset() == 0
				&& buf.remaining() == buf.capacity();
	}

	/**
	 * Returns its input, or a ByteBuffer wrapping a copy of its input array
	 * if that input is not already an array-backed ByteBuffer.
	 */
	public static ByteBuffer toArrayBuffer(ByteBuffer buffer) {
		if (isWholeArray(buffer)) {
			// The same instance comes back here, not a copy.
			return buffer;
		} else {
			return ByteBuffer.wrap(toByteArray(buffer));
		}
	}

	private static class DeepComparator implements Comparator {
		public int compare(Object a, Object b) {
			// Nulls order before any non-null value.
			if (a == null && b == null) return 0;
			if (a == null) return -1;
			if (b == null) return 1;
			// Dispatch looks at a's type only; b is cast to the same kind.
			if (a instanceof List) {
				return compareLists((List) a, (List) b);
			} else if (a instanceof Set) {
				return compareSets((Set) a, (Set) b);
			} else if (a instanceof Map) {
				return compareMaps((Map) a, (Map) b);
			} else if (a instanceof byte[]) {
				return compareByteArrays((byte[]) a, (byte[]) b);
			} else {
				return compareComparables((Comparable) a, (Comparable) b);
			}
		}
	}

}
