package bill;

/**
 * Column layout of the 32-character receipt lines: the padding that follows a label so that the
 * amounts after it start in one column. A CJK character takes two columns on the printer, any
 * other character one.
 */
public final class ReceiptColumns {
    /** Column (0-based) where the amount after a label starts. */
    public static final int AMOUNT_COLUMN = 16;

    /** PADDINGS[w] is the padding after a label w columns wide; at least one space. */
    public static final String[] PADDINGS = buildPaddings(64);

    /** The same table, under the name the settlement print uses. */
    public static final String[] spaces = PADDINGS;

    private ReceiptColumns() {
    }

    private static String[] buildPaddings(int size) {
        String[] paddings = new String[size];
        for (int width = 0; width < size; width++) {
            StringBuilder sb = new StringBuilder(" ");
            while (width + sb.length() < AMOUNT_COLUMN) {
                sb.append(' ');
            }
            paddings[width] = sb.toString();
        }
        return paddings;
    }

    /** Printed width of text in columns; null counts as empty. */
    public static int getWidth(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) > 0x2E7F ? 2 : 1;
        }
        return width;
    }

    /** Index into {@link #spaces} for a label: its printed width. */
    public static int spaceIndex(String text) {
        return getWidth(text);
    }
}
