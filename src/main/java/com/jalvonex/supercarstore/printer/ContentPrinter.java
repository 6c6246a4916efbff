/*
 * Turns any object into a byte stream of GBK text mixed with printer control commands, walking its
 * declared fields by reflection. toBytes starts writeObject. writeObject prints simple values
 * directly. For other objects it orders the fields with PriorityComparator and passes them to
 * writeNormalFields, or to writeFormFields when the object is a table row. Arrays, collections,
 * maps and the keyed containers held in fields are written element by element; under a
 * ComposingForm they become tables. For tables, FormLayout splits the paper's dot width into
 * columns, writeRow wraps cell text across lines, and writeCell pads and styles each cell. Every
 * helper appends to one shared byte list, and table borders are later trimmed by deleting bytes
 * from its end, so the order of appends matters.
 */
package com.jalvonex.supercarstore.printer;

import com.jalvonex.supercarstore.printer.annotation.ComposingCenter;
import com.jalvonex.supercarstore.printer.annotation.ComposingForm;
import com.jalvonex.supercarstore.printer.annotation.ComposingNewLine;
import com.jalvonex.supercarstore.printer.annotation.ComposingRight;
import com.jalvonex.supercarstore.printer.annotation.FontInverseColor;
import com.jalvonex.supercarstore.printer.annotation.FontOverstriking;
import com.jalvonex.supercarstore.printer.annotation.FontSize;
import com.jalvonex.supercarstore.printer.annotation.FontUnderLine;
import com.jalvonex.supercarstore.printer.annotation.PrintIgnore;
import com.jalvonex.supercarstore.printer.annotation.PrintPriorityLevel;
import com.jalvonex.supercarstore.printer.annotation.PrinterDivider;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.data.KeyedItemList;
import app.data.SortedKeyedCache;
import app.data.SortedKeyedList;
import app.ui.widget.TitleProvider;
import app.util3.CollectionUtil;
import app.util3.Logger;

public class ContentPrinter {
	/**
	 * Width in printer dots of one character of each kind. CHINESE sets the table grid unit in
	 * FormLayout, and ANK sizes dividers drawn with characters below 128.
	 */
	enum CharWidth {
		ANK(12), PUCTUATION(9), CHINESE(24);
		final int width;

		CharWidth(int width) {
			this.width = width;
		}

		public static int getChineseWidth() {
			return CHINESE.width;
		}
	}

	/**
	 * Supported paper sizes. dots is the printable width that all layout arithmetic divides up,
	 * and code is the key that fromCode looks up.
	 */
	public enum PaperWidth implements TitleProvider {
		P5848(0, "58mm(打印宽度48mm)", 384), P8072(1, "80mm(打印宽度72mm)", 576), P8064(2, "80mm(打印宽度64mm)", 512);
		public final int code;
		final int dots;
		final String description;

		PaperWidth(int code, String description, int dots) {
			this.code = code;
			this.dots = dots;
			this.description = description;
		}

		public static ArrayList<PaperWidth> getAll() {
			return (ArrayList) CollectionUtil.newCollection(ArrayList.class, PaperWidth.values());
		}

		/**
		 * Linear scan over the constants; an unknown code returns null, which callers must handle.
		 */
		public static PaperWidth fromCode(int code) {
			for (PaperWidth pw : PaperWidth.values()) {
				if (pw.code == code)
					return pw;
			}
			return null;
		}

		@Override
		public String getLabel() {
			return description;
		}
	}

	/**
	 * Unchecked, so it is not caught by the reflection-only catch blocks in writeNormalFields and
	 * ends the whole toBytes call.
	 */
	private static class FormatException extends RuntimeException {
	}

	/**
	 * Column geometry for one ComposingForm. Every column width ends up a whole multiple of
	 * charWidth, so full-width characters and border dashes line up with the grid.
	 */
	private static class FormLayout {
		ComposingForm.ItemGravity itemGravity;
		boolean drawLine;
		int fontSize;

		int charWidth;// 默认1个字符宽度
		int columnCount;
		int contentWidth;

		int gap; // 字符间距
		int[] columnWidths;

		boolean[] overstrikeFlags;
		boolean[] underlineFlags;
		boolean[] inverseFlags;

		FormLayout(PaperWidth paperWidth, ComposingForm annoForm) {
			itemGravity = annoForm.itemGravity();
			drawLine = annoForm.isDrawFormLine();
			fontSize = annoForm.fontSize();

			// A size below 1 would make charWidth zero or negative, and the modulo below would
			// then divide by zero.
			if (fontSize < 1) {
				throw new ContentPrinter.FormatException();
			}

			charWidth = fontSize * CharWidth.getChineseWidth();

			int[] grids = annoForm.columns();
			int sum = 0;
			for (int grid : grids) {
				sum += grid;
			}
			columnCount = annoForm.columns().length;
			// Ruled tables reserve a full character for each border, while unruled tables use a
			// half-width gap between columns.
			if (drawLine) {
				gap = charWidth;
			} else {
				gap = charWidth / 2;
			}

			// Example: P5848 at font size 1 gives charWidth 24. Ruled with two columns, this is
			// 384 - 3 * 24 = 312 dots to share.
			contentWidth = paperWidth.dots - (columnCount + 1) * gap;// 预设输出宽度

			columnWidths = new int[columnCount];

			// Proportional share rounded down to whole characters. Columns {1,1} over 312 dots
			// give 156 each, which becomes 156 - 12 = 144.
			for (int i = 0; i < columnCount; i++) {
				// 以每个汉字为单位分配columns中的宽度
				columnWidths[i] = ((int) (((double) annoForm.columns()[i] / (double) sum) * (double) contentWidth));
				columnWidths[i] -= columnWidths[i] % charWidth;
				// Ensures each column fits at least one full-width character, so each wrapping
				// pass in writeRow always consumes text and cannot loop forever.
				if (columnWidths[i] < charWidth) {
					throw new ContentPrinter.FormatException();
				}
			}

			int columnWidthUsed = 0;

			for (int i = 0; i < columnCount; i++) {
				columnWidthUsed += columnWidths[i];
			}

			// 计算剩余宽度 只用加到最后一列
			int rest = contentWidth - columnWidthUsed;
			// Continuing the example, 144 + 144 leaves a rest of 24, so the last column grows to
			// 168. A rest below one character is simply dropped.
			if (rest >= charWidth) {
				columnWidths[columnWidths.length - 1] += rest - (rest % charWidth);
			}

			// Recomputed as the width actually used: 144 + 168 + 3 * 24 = 384 when ruled. Unruled
			// it is 168 + 168 + 3 * 12 = 372.
			contentWidth = 0;
			for (int w : columnWidths) {
				contentWidth += w;
			}
			// 表格两侧也有占宽
			contentWidth += (gap) * (columnCount + 1);

			// Per-column style flags copied from the annotation. Extra entries are ignored and
			// missing ones become false; writeRow uses these only for the header row.
			overstrikeFlags = new boolean[columnCount];

			boolean[] fOverstrikings = annoForm.fieldFontOverstrikings();
			int i = 0;
			for (boolean b : fOverstrikings) {
				if (i > columnCount - 1) {
					break;
				}

				overstrikeFlags[i] = b;
				i++;
			}
			for (; i < columnCount; i++) {
				overstrikeFlags[i] = false;
			}

			underlineFlags = new boolean[columnCount];
			boolean[] fUnderLines = annoForm.fieldFontUnderLines();
			i = 0;
			for (boolean b : fUnderLines) {
				if (i > columnCount - 1) {
					break;
				}

				underlineFlags[i] = b;
				i++;
			}
			for (; i < columnCount; i++) {
				underlineFlags[i] = false;
			}

			inverseFlags = new boolean[columnCount];
			boolean[] fInverseColors = annoForm.fieldFontInverseColors();
			i = 0;
			for (boolean b : fInverseColors) {
				if (i > columnCount - 1) {
					break;
				}

				inverseFlags[i] = b;
				i++;
			}
			for (; i < columnCount; i++) {
				inverseFlags[i] = false;
			}
		}
	}

	/**
	 * Orders fields by PrintPriorityLevel value, lowest first, and breaks ties by field name, so
	 * fields with the same priority never collapse in the TreeSet.
	 */
	private static class PriorityComparator implements Comparator<Field> {
		private static PriorityComparator instance;

		/**
		 * Lazily created shared instance.
		 */
		static PriorityComparator getInstance() {
			if (instance == null) {
				instance = new PriorityComparator();
			}
			return instance;
		}

		@Override
		public int compare(Field lhs, Field rhs) {
			PrintPriorityLevel contentPrinterPriority = lhs.getAnnotation(PrintPriorityLevel.class);
			PrintPriorityLevel contentPrinterPriority2 = rhs.getAnnotation(PrintPriorityLevel.class);
			// A field without the annotation sorts after annotated ones. When both lack it the
			// result is 1, so the set never treats them as equal and keeps each one.
			if (contentPrinterPriority == null) {
				return 1;
			}
			if (contentPrinterPriority2 == null) {
				return -1;
			}
			int diff = contentPrinterPriority.value() - contentPrinterPriority2.value();
			if (diff != 0) {
				return diff;
			}
			return lhs.getName().compareTo(rhs.getName());
		}

	}

	/**
	 * Entry point. A null target yields an empty array; otherwise the boxed byte list is copied
	 * out element by element.
	 */
	public static byte[] toBytes(Object target, ContentPrinter.PaperWidth paperWidth) {
		ArrayList<Byte> list = new ArrayList<>();
		writeObject(target, list, paperWidth, null);
		byte[] result = new byte[list.size()];
		for (int i = 0; i < list.size(); i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	private static void writeObject(Object target, List<Byte> list, PaperWidth paperWidth, ComposingForm annoForm) {
		if (target == null)
			return;
		Class<?> clazz = target.getClass();
		Logger.info("排版控制", "getContent4Print1");
		// Boxed numbers, booleans, characters, string types and enums are printed as their
		// String.valueOf text, without styling.
		if (clazz.equals(int.class) || clazz.equals(Integer.class) || clazz.equals(long.class) || clazz.equals(Long.class) || clazz.equals(short.class) || clazz.equals(Short.class) || clazz.equals(char.class) || clazz.equals(Character.class) || clazz.equals(float.class) || clazz.equals(Float.class) || clazz.equals(double.class) || clazz.equals(Double.class) || clazz.equals(boolean.class) || clazz.equals(Boolean.class) || clazz.equals(StringBuilder.class) || clazz.equals(StringBuffer.class) || clazz.equals(String.class) || clazz.isEnum()) {// 普通类型
			Logger.info("排版控制", "getContent4Print2");
			addText(list, String.valueOf(target));
		} else { // 普通类 输出
			// Declared fields include private ones, so each is made accessible before being read.
			// Inherited fields are not included.
			Field[] fields = clazz.getDeclaredFields();
			TreeSet<Field> sets = new TreeSet<Field>(PriorityComparator.getInstance());
			for (Field field : fields) {
				field.setAccessible(true);
				sets.add(field);
			}
			// A non-null form means this object is one row of a table started by writeCollection
			// or by an array field.
			if (annoForm != null) {
				Logger.info("排版控制", "getContent4Print3");
				writeFormFields(sets, target, list, paperWidth, annoForm);
			} else {
				Logger.info("排版控制", "getContent4Print4");
				writeNormalFields(sets, target, list, paperWidth);
			}
		}

	}

	/**
	 * For each field in priority order: top divider, font size, alignment, value, style reset,
	 * then bottom divider.
	 */
	private static void writeNormalFields(TreeSet<Field> set, Object target, List<Byte> list, PaperWidth paperWidth) {
		Logger.info("排版控制", "getContent4Normal1");
		for (Field field : set) {
			Logger.info("排版控制", "getContent4Normal2");
			try {
				if (field.getAnnotation(PrintIgnore.class) != null) {
					continue;
				}
				Class<?> clazz = field.getType();
				PrinterDivider contentPrinterDivider = field.getAnnotation(PrinterDivider.class);
				// The divider sets its own font size, which is why setFontSize is called again
				// just after it.
				if (contentPrinterDivider != null && contentPrinterDivider.gravity() == PrinterDivider.Gravity.Top) {
					addDivider(contentPrinterDivider.dividerChar(), contentPrinterDivider.fontSize(), paperWidth, list);
				}
				int fontSize = getFontSize(field);
				setFontSize(fontSize, list);
				ComposingCenter contentPrinterCenter = field.getAnnotation(ComposingCenter.class);
				boolean center = contentPrinterCenter != null;
				ComposingRight contentPrinterRight = field.getAnnotation(ComposingRight.class);
				boolean right = contentPrinterRight != null;

				// Three-byte command whose last byte follows the annotations: 1 for
				// ComposingCenter, 2 for ComposingRight, otherwise 0. Center wins when both are
				// present.
				list.add((byte) 0x1B);

				list.add((byte) 0x61);

				if (center) {
					list.add((byte) 0x01);
				} else if (right) {
					list.add((byte) 0x02);
				} else {
					list.add((byte) 0x00);
				}

				Object fieldValue = field.get(target);
				ComposingNewLine contentPrinterNewLine = field.getAnnotation(ComposingNewLine.class);
				boolean newLine = contentPrinterNewLine != null;
				ComposingForm arrayForm = field.getAnnotation(ComposingForm.class);
				// The dispatch uses the declared field type, not the runtime class of the value.
				if (fieldValue == null) {
					// 空值不输出内容, 仍复位样式并输出底部分隔线
				} else if (clazz.equals(int.class) || clazz.equals(Integer.class) || clazz.equals(long.class) || clazz.equals(Long.class) || clazz.equals(short.class) || clazz.equals(Short.class) || clazz.equals(char.class) || clazz.equals(Character.class) || clazz.equals(float.class) || clazz.equals(Float.class) || clazz.equals(double.class) || clazz.equals(Double.class) || clazz.equals(boolean.class) || clazz.equals(Boolean.class) || clazz.equals(StringBuilder.class) || clazz.equals(StringBuffer.class) || clazz.equals(String.class) || clazz.isEnum()) {// 普通类型
					Logger.info("排版控制", "getContent4Normal3");
					addText(list, String.valueOf(fieldValue));
					if (newLine) {
						addText(list, "\n");
					}
				} else if (clazz.isArray()) {// 数组
					// Iterates by index until Array.get throws past the end. This handles
					// primitive arrays too, but writes no table header or borders.
					for (int i = 0;; i++) {
						try {
							writeObject(Array.get(fieldValue, i), list, paperWidth, arrayForm);
							if (newLine) {
								addText(list, "\n");
							}
						} catch (IndexOutOfBoundsException e) {
							break;
						}

					}
				} else if (Collection.class.isAssignableFrom(clazz)) {// 集合类
					writeCollection(list, (Collection<?>) fieldValue, paperWidth, arrayForm, newLine);
				} else if (Map.class.isAssignableFrom(clazz)) {// Map
					writeCollection(list, ((Map<?, ?>) fieldValue).values(), paperWidth, arrayForm, newLine);
				} else if (KeyedItemList.class.isAssignableFrom(clazz)) {// KeyedItemList
					writeCollection(list, ((KeyedItemList) fieldValue).getItems(), paperWidth, arrayForm, newLine);
				} else if (SortedKeyedCache.class.isAssignableFrom(clazz)) {// SortedKeyedCache
					writeCollection(list, ((SortedKeyedCache) fieldValue).getList(), paperWidth, arrayForm, newLine);
				} else if (SortedKeyedList.class.isAssignableFrom(clazz)) {// SortedKeyedList
					writeCollection(list, ((SortedKeyedList) fieldValue).getList(), paperWidth, arrayForm, newLine);
				} else {
					// Any other object is printed recursively as its own set of fields, with no
					// table form.
					Logger.info("排版控制", "getContent4Normal4");
					writeObject(fieldValue, list, paperWidth, null);
					if (newLine) {
						addText(list, "\n");
					}
				}
				// Clears bold, underline and inverse so a style cannot leak into the next field.
				resetFontStyle(list);

				if (contentPrinterDivider != null && contentPrinterDivider.gravity() == PrinterDivider.Gravity.Bottom) {
					addDivider(contentPrinterDivider.dividerChar(), contentPrinterDivider.fontSize(), paperWidth, list);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With a form, writes a table: top border, optional header, one row per item, bottom border.
	 * Without one, items are written one after another.
	 */
	private static void writeCollection(List<Byte> list, Collection<?> c, PaperWidth paperWidth, ComposingForm annoForm, boolean newLine) {
		if (annoForm != null) {// 表格
			// This three-byte command is sent only for ruled tables, and the matching two-byte
			// command below follows the bottom border.
			if (annoForm.isDrawFormLine()) {
				list.add((byte) 0x1B);
				list.add((byte) 0x33);
				list.add((byte) 0x00);
			}

			FormLayout layout = new FormLayout(paperWidth, annoForm);
			// Size 1 is skipped because the font size already set by writeNormalFields stays in
			// force.
			if (layout.fontSize > 1) {
				setFontSize(layout.fontSize, list);
			}

			if (annoForm.isDrawFormLine()) {
				writeFormLine(layout, list, "┌", "─", "┬", "┐");
			}

			// The header row gets null fields, so writeRow takes its styles from the form's
			// per-column flags.
			if (annoForm.fields().length > 0) {
				List<String> list1 = new ArrayList<String>();
				String[] sStr = annoForm.fields();
				for (String str : sStr) {
					list1.add(str);
				}
				// Pads the header with empty cells up to the column count, so writeRow can index
				// every column.
				while ((annoForm.columns().length - list1.size()) > 0) {
					list1.add("");
				}
				writeRow(null, list, list1.toArray(sStr), layout);
			}

			// Each item becomes one row through writeFormFields, and in a ruled table each row
			// ends with a ├─┼┤ separator.
			for (Object item : c) {
				writeObject(item, list, paperWidth, annoForm);
			}

			if (annoForm.isDrawFormLine()) {
				// The last row's separator is stripped from the end of the byte list and replaced
				// by the closing border.
				removeEndFormLine(list, layout);
				writeFormLine(layout, list, "└", "─", "┴", "┘");
			}

			if (annoForm.isDrawFormLine()) {
				list.add((byte) 0x1B);
				list.add((byte) 0x32);
			}
		} else {
			for (Object item : c) {
				writeObject(item, list, paperWidth, annoForm);
			}
		}

		if (newLine) {
			addText(list, "\n");
		}
	}

	/**
	 * Builds one table row from the target's fields in priority order: the first columnCount
	 * fields that are not ignored fill the cells.
	 */
	private static void writeFormFields(Set<Field> set, Object target, List<Byte> list, PaperWidth paperWidth, ComposingForm annoForm) {
		FormLayout layout = new FormLayout(paperWidth, annoForm);
		String[] contents = new String[layout.columnCount];
		List<Field> list1 = new ArrayList<Field>();
		int index = 0;
		for (Field field : set) {
			if (field.getAnnotation(PrintIgnore.class) != null) {
				continue;
			}
			// Any fields beyond the column count are dropped.
			if (index == layout.columnCount) {
				break;
			}
			list1.add(field);
			Object obj;
			try {
				obj = field.get(target);
				// Null values print as an empty cell, and so does a field that cannot be read.
				if (obj == null) {
					contents[index] = "";
				} else {
					contents[index] = String.valueOf(obj);
				}
				Logger.info("排版控制", "columnContents[" + index + "] =" + contents[index]);
			} catch (IllegalAccessException e) {
				contents[index] = "";
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				contents[index] = "";
				e.printStackTrace();
			}
			index++;
		}
		// Empty cells fill any columns that have no field.
		if (index < layout.columnCount) {
			for (; index < layout.columnCount; index++) {
				contents[index] = "";
			}
		}
		writeRow(list1.toArray(new Field[list1.size()]), list, contents, layout);
	}

	/**
	 * Writes one logical row, wrapping it over as many printed lines as the longest cell needs.
	 * contents is consumed in place: each pass leaves only the text still to print.
	 */
	private static void writeRow(Field[] fields, List<Byte> list, String[] contents, FormLayout layout) {
		boolean overstriking;
		boolean underLine;
		boolean inverseColor;
		// One pass prints one physical line: an opening border, then each cell with its own
		// terminator.
		do {

			if (layout.drawLine) {
				addText(list, "│");
			} else {
				addText(list, " ");
			}

			for (int i = 0; i < layout.columnCount; ++i) {
				String column = "";
				int columnWidthSum = 0;
				// 状态变量
				boolean returnFlag = false;
				int flag = 0;
				for (flag = 0;; flag++) {
					// Stops the scan when the cell's text runs out, at a newline, or at the first
					// character that would overflow the column.
					if (flag >= contents[i].length()) {

						returnFlag = false;
						break;
					}

					char chr = contents[i].charAt(flag);
					if (chr == '\n') {
						Logger.info("排版控制", "chr == '\n'");
						// Text after the newline is kept for the next pass, and the newline itself
						// is not printed.
						contents[i] = contents[i].substring(flag + 1);
						returnFlag = true;
						break;
					}

					// Characters below 128 take half a grid unit. In a 144-dot column at charWidth
					// 24, that is 12 ASCII or 6 Chinese characters per line.
					int limit = chr < 128 ? layout.charWidth / 2 : layout.charWidth;
					// An overflowing character is not printed; it starts the text kept for the
					// next line.
					if (columnWidthSum + limit <= layout.columnWidths[i]) {
						column = column + String.valueOf(chr);
						columnWidthSum += limit;
					} else {
						// 截断content
						contents[i] = contents[i].substring(flag);
						returnFlag = true;
						break;
					}
				}

				// Nothing is left over, so later passes print this cell as blank padding.
				if (returnFlag == false) {
					contents[i] = "";
				}

				// Data rows take styles from the field annotations, while the header row, which
				// has null fields, uses the form's flags.
				if (fields != null) {
					if (i < fields.length) {
						overstriking = fields[i].getAnnotation(FontOverstriking.class) != null;
						underLine = fields[i].getAnnotation(FontUnderLine.class) != null;
						inverseColor = fields[i].getAnnotation(FontInverseColor.class) != null;
					} else {
						overstriking = false;
						underLine = false;
						inverseColor = false;
					}
				} else {
					overstriking = layout.overstrikeFlags[i];
					underLine = layout.underlineFlags[i];
					inverseColor = layout.inverseFlags[i];
				}

				writeCell(list, layout, column, columnWidthSum, layout.columnWidths[i], overstriking, underLine, inverseColor);
			}
			/* 结束判断 */
			boolean done = true;
			// The row is finished only when every cell has been fully consumed.
			for (int i = 0; i < layout.columnCount; ++i) {
				if (contents[i].length() > 0) {
					done = false;
				}
			}
			for (String string : contents) {
				Logger.info("排版控制", string);
			}
			if (done)
				break;

		} while (true);

		// Ruled rows end with a separator line that writeCollection may later strip. Unruled rows
		// just end the line.
		if (layout.drawLine) {
			writeFormLine(layout, list, "├", "─", "┼", "┤");
		} else {
			addText(list, "\n");
		}
	}

	/**
	 * Draws a horizontal border made of a left cap, columnWidths[i] / charWidth dashes per column
	 * with joints between columns, and a right cap.
	 */
	private static void writeFormLine(FormLayout layout, List<Byte> list, String b1, String b2, String b3, String b4) {
		addText(list, b1);

		byte[] bytes;
		try {
			bytes = b3.getBytes("GBK");

			// Example: columns of 144 and 168 at charWidth 24 give 6 and 7 dashes.
			for (int i = 0; i < layout.columnCount; i++) {
				for (int j = 0; j < layout.columnWidths[i] / layout.charWidth; j++) {
					addText(list, b2);
				}

				for (int k = 0; k < bytes.length; k++) {
					list.add(bytes[k]);
				}
			}
			// 去掉末尾的一组竖线符号

			for (int i = 0; i < bytes.length; i++) {
				// A joint is appended after every column, so the last one is removed again before
				// the right cap.
				list.remove(list.size() - 1);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ContentPrinter.FormatException();
		}


		addText(list, b4);
		addText(list, "\n");
	}

	/**
	 * Deletes exactly the bytes of the last separator line written by writeFormLine, each
	 * character counted by its GBK length. Example: contentWidth 384, gap 24 gives count 16, one
	 * joint, and 16 - 1 - 2 = 13 dashes. This matches the 6 + 7 dashes that writeFormLine drew.
	 */
	private static void removeEndFormLine(List<Byte> list, FormLayout layout) {
		try {
			byte[] b1 = "├".getBytes("GBK");
			byte[] b2 = "─".getBytes("GBK");
			byte[] b3 = "┼".getBytes("GBK");
			byte[] b4 = "┤".getBytes("GBK");

			// 共有count个字符
			int count = layout.contentWidth / layout.gap;
			Logger.info("removeEndFormLine", "count=" + count);
			// b3有columnCount + 1 - 2个
			int b3Count = layout.columnCount + 1 - 2;
			Logger.info("removeEndFormLine", "b3Count=" + b3Count);
			// b2有 count - b3Count - 2 个
			int b2Count = count - b3Count - 2;
			Logger.info("removeEndFormLine", "b2Count=" + b2Count);

			int total = b1.length + b4.length + b3Count * b3.length + b2Count * b2.length + "\n".getBytes("GBK").length;
			Logger.info("removeEndFormLine", "total=" + total);

			for (int i = 0; i < total; i++) {
				list.remove(list.size() - 1);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one cell's text with its style, padded to the full column width with half-width
	 * spaces. Styles wrap only the text, not the padding.
	 */
	private static void writeCell(List<Byte> list, FormLayout layout, String column, int columnWidthSum, int columnWidths, boolean overstriking, boolean underLine, boolean inverseColor) {

		switch (layout.itemGravity) {
		case LEFT:
			// 输出当前列
			// 当前列的样式
			applyFontStyle(list, overstriking, underLine, inverseColor);
			// 当前列的字符列表
			addText(list, column);
			resetFontStyle(list);
			Logger.info("addContent", "lEFT");
			// Example: "AB" uses 24 dots of a 144-dot column, so 10 spaces of 12 dots follow it.
			while (columnWidthSum < columnWidths) {
				columnWidthSum += layout.charWidth / 2;
				addText(list, " ");
			}
			break;
		case RIGHT:
			Logger.info("addContent", "RIGHT");

			while (columnWidthSum < columnWidths) {
				columnWidthSum += layout.charWidth / 2;
				addText(list, " ");
			}
			applyFontStyle(list, overstriking, underLine, inverseColor);
			addText(list, column);
			resetFontStyle(list);
			break;
		case CENTER:
			List<String> spaces1 = new ArrayList<>();
			List<String> spaces2 = new ArrayList<>();
			int i = 0;
			// Padding alternates sides and starts on the left: 10 spaces split 5 and 5, while 9
			// split 5 on the left and 4 on the right.
			while (columnWidthSum < columnWidths) {
				columnWidthSum += layout.charWidth / 2;
				if (i % 2 == 0) {
					spaces1.add(" ");
				} else {
					spaces2.add(" ");
				}

				i += 1;
			}
			for (String space : spaces1) {
				addText(list, space);
			}
			applyFontStyle(list, overstriking, underLine, inverseColor);
			addText(list, column);
			resetFontStyle(list);
			for (String space : spaces2) {
				addText(list, space);
			}
			break;

		}

		// Each cell closes with a border or gap, matching the opening one written by writeRow.
		if (layout.drawLine) {
			addText(list, "│");
		} else {
			addText(list, " ");
		}
	}

	/**
	 * Fills one line with dividerChar. On P5848 that is 384 / 12 = 32 ASCII characters or 384 / 24
	 * = 16 others, halved at font size 2. Sizes outside 2 to 8 keep the full count.
	 */
	private static void addDivider(char dividerChar, int fontSize, PaperWidth paperWidth, List<Byte> list) {
		setFontSize(fontSize, list);
		StringBuilder sb = new StringBuilder();
		int count = 0;
		if (dividerChar < 128) {
			count = paperWidth.dots / CharWidth.ANK.width;
		} else {
			count = paperWidth.dots / CharWidth.CHINESE.width;
		}
		if (fontSize > 1 && fontSize <= 8) {
			count = count / fontSize;
		}
		for (int i = 0; i < count; i++) {
			sb.append(dividerChar);
		}
		addText(list, sb.toString() + "\n");
	}

	/**
	 * Encodes as GBK. If the encoding is unavailable, the error is printed and nothing is
	 * appended.
	 */
	private static void addText(List<Byte> list, String content) {
		try {
			byte[] bytes = content.getBytes("GBK");
			for (int i = 0; i < bytes.length; i++) {
				list.add(bytes[i]);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing annotation or a value outside 1 to 8 falls back to size 1.
	 */
	private static int getFontSize(Field field) {
		FontSize contentPrinterFontSize = field.getAnnotation(FontSize.class);
		int fontSize = contentPrinterFontSize != null ? contentPrinterFontSize.value() : 0;
		if (fontSize > 8 || fontSize < 1) {
			fontSize = 1;
		}
		return fontSize;
	}

	/**
	 * Emits commands only for the styles requested; resetFontStyle later turns all three off.
	 */
	private static void applyFontStyle(List<Byte> list, boolean overstriking, boolean underLine, boolean inverseColor) {
		if (overstriking) {
			list.add((byte) 0x1B);
			list.add((byte) 0x45);
			list.add((byte) 0x01); // 设置加重
		}

		if (underLine) {
			list.add((byte) 0x1B);
			list.add((byte) 0x2D);
			list.add((byte) 0x02); // 设置下划线
		}

		if (inverseColor) {
			list.add((byte) 0x1D);
			list.add((byte) 0x42);
			list.add((byte) 0x01); // 设置反白
		}
	}

	/**
	 * Sizes 2 to 8 select their own byte, and any other value selects normal size.
	 */
	private static void setFontSize(int value, List<Byte> list) {
		list.add((byte) 0x1D);
		list.add((byte) 0x21);
		switch (value) {
		case 2:
			list.add((byte) 0x11); // 倍高倍宽
			break;
		case 3:
			list.add((byte) 0x22); // 3倍高倍宽
			break;
		case 4:
			list.add((byte) 0x33); // 4倍高倍宽
			break;
		case 5:
			list.add((byte) 0x44); // 5倍高倍宽
			break;
		case 6:
			list.add((byte) 0x55); // 6倍高倍宽
			break;
		case 7:
			list.add((byte) 0x66); // 7倍高倍宽
			break;
		case 8:
			list.add((byte) 0x77); // 8倍高倍宽
			break;
		default:
			list.add((byte) 0x00); // 正常大小
			break;
		}
	}

	/**
	 * Always clears all three styles, whether or not they were set.
	 */
	private static void resetFontStyle(List<Byte> list) {
		list.add((byte) 0x1B);
		list.add((byte) 0x45); // 取消加重
		list.add((byte) 0x00);

		list.add((byte) 0x1B);
		list.add((byte) 0x2D); // 取消下划线
		list.add((byte) 0x00);

		list.add((byte) 0x1D);
		list.add((byte) 0x42); // 取消反色
		list.add((byte) 0x00);
	}

}
