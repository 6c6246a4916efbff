package app.util3;

/**
 * The text helpers under the name that the bill screens use; TextFormatUtils holds the members.
 */
public class HtmlTextUtils extends TextFormatUtils {
}
