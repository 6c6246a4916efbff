/*
 * Compares two character sequences by content and treats any null argument, including both being
 * null, as unequal; two Strings use equals, other types are compared char by char.
 */
package app.util3;

public class CharSequenceUtils {

	public static boolean isContentEqual(CharSequence s1, CharSequence s2) {
		if (s1 == null && s2 == null) {
			return false;
		} else if (s1 == null || s2 == null) {
			return false;
		} else if (s1.length() != s2.length()) {
			return false;
		} else if (s1 instanceof String && s2 instanceof String) {
			return s1.equals(s2);
		} else {
			for (int i = 0; i < s1.length(); i++) {
				if (s1.charAt(i) != s2.charAt(i)) {
					return false;
				}
			}
			return true;
		}
	}
}
