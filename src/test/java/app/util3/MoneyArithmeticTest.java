/*
 * Pins down the money helpers reached both as MoneyUtils and as DecimalUtils: two-place
 * operations, exact ones, and how amounts, counts and discounts are formatted.
 */
package app.util3;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bill screens reach DecimalUtils under the name MoneyUtils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoneyArithmeticTest {

    @Test
    public void twoPlaceOperationsTruncateSumsAndRoundProducts() {
        // 0.129 is cut to 0.12, not rounded up to 0.13.
        assertEquals("0.12", MoneyUtils.add2("0.129", "0"));
        // 1 − 2.109 = −1.109 is cut toward zero to −1.10.
        assertEquals("-1.10", MoneyUtils.subtract2("1", "2.109"));
        // The product 1.005 rounds its half up to 1.01.
        assertEquals("1.01", MoneyUtils.multiply2("1.005", "1"));
        // An empty text and a null both count as zero.
        assertEquals("0.00", MoneyUtils.add2("", null));
    }

    @Test
    public void exactOperationsKeepEveryPlace() {
        // Decimal arithmetic gives 0.3, with none of the binary float error.
        assertEquals("0.3", MoneyUtils.add("0.1", "0.2"));
        assertEquals("2.5", DecimalUtils.subtract("10", "7.5"));
        assertEquals("3.75", DecimalUtils.multiply("2.5", "1.5"));
        assertEquals("0", DecimalUtils.add(null, ""));
    }

    @Test
    public void amountsAndCountsFormat() {
        assertEquals("12.50", MoneyUtils.formatMoney("12.5"));
        assertEquals("0.00", MoneyUtils.formatMoney(null));
        assertEquals("19.99", DecimalUtils.formatPrice(19.99f));
        // A whole count drops its decimals.
        assertEquals("3", DecimalUtils.formatNum(3.0f));
        assertEquals("2.5", MoneyUtils.formatNumber(2.50f));
        assertEquals("8.5折", MoneyUtils.formatDiscount(8.5f));
        assertEquals("12345", DecimalUtils.format("12345.0"));
        assertEquals("12.5", MoneyUtils.stripTrailingZeros("12.500"));
        assertEquals("100", MoneyUtils.stripTrailingZeros("100"));
    }

    @Test
    public void countsRoundBeforeTheyAreSubtracted() {
        // the car-wash counters take one off a float count and parse the rounded text back
        assertEquals(2.0f, Float.parseFloat(DecimalUtils.roundNum(2.9999998f - 1.0f)), 0f);
        // roundNum keeps two places, so 0.3 is shown as 0.30.
        assertEquals("0.30", DecimalUtils.roundNum(0.3f));
    }
}
