package app.util3;

/**
 * The money arithmetic under the name that the bill screens use; DecimalUtils holds the members.
 */
public class MoneyUtils extends DecimalUtils {
}
