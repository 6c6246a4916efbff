package app.reminder;

/**
 * Key tables of the plate and VIN keyboards, ten cells a row. An empty string is a blank cell and
 * "delete" is the delete key.
 */
public final class KeyLayoutData {
    /** First slot of a plate: the province (and special) abbreviations. */
    public static final String[] provinceKeys = {
            "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘",
            "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋",
            "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁",
            "琼", "使", "领", "学", "警", "港", "澳", "", "", "delete"};

    /** The other plate slots: digits and letters. */
    public static final String[] letterKeys = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
            "A", "S", "D", "F", "G", "H", "J", "K", "L", "",
            "Z", "X", "C", "V", "B", "N", "M", "", "", "delete"};

    /** The VIN keyboard: the same digits and letters. */
    public static final String[] keys = letterKeys;

    private KeyLayoutData() {
    }
}
