/*
 * Layout for a member recharge slip, made of string lines and two static row lists, each placed by
 * its PrintPriorityLevel (1 to 25) rather than by declaration order. No method fills it: callers
 * assign the blank lines and the static rechargeRows and giftRows directly. Because those two
 * lists are static, every instance shares them, and they stay null until assigned.
 */
package bill;

import com.jalvonex.supercarstore.printer.annotation.ComposingNewLine;
import com.jalvonex.supercarstore.printer.annotation.PrintPriorityLevel;

import java.util.List;

public class RechargeTemplate {

    @ComposingNewLine
    @PrintPriorityLevel(1)
    public String blankLine1 = "";

    @ComposingNewLine
    @PrintPriorityLevel(2)
    public String title = "会员充值单";

    @ComposingNewLine
    @PrintPriorityLevel(3)
    public String separator3 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(4)
    public String blankLine4 = "";

    @ComposingNewLine
    @PrintPriorityLevel(5)
    public String blankLine5 = "";

    @ComposingNewLine
    @PrintPriorityLevel(6)
    public String blankLine6 = "";

    @ComposingNewLine
    @PrintPriorityLevel(7)
    public String blankLine7 = "";

    @ComposingNewLine
    @PrintPriorityLevel(8)
    public String blankLine8 = "";

    @ComposingNewLine
    @PrintPriorityLevel(9)
    public String separator9 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(10)
    public String rechargeInfoTitle = "充值信息";

    /**
     * Priority 12 puts these rows after the recharge heading (10) and its blank line (11), even
     * though the field is declared before blankLine11. Unlike the string slots, it has no
     * ComposingNewLine annotation.
     */
    @PrintPriorityLevel(12)
    public static List<String> rechargeRows;

    @ComposingNewLine
    @PrintPriorityLevel(11)
    public String blankLine11 = "";

    /**
     * The leading newline is part of the text, so this heading carries an extra line break ahead
     * of the gift section.
     */
    @ComposingNewLine
    @PrintPriorityLevel(13)
    public String giftInfoTitle = "\n赠送信息";

    /**
     * Priority 15 follows the gift heading (13) and blankLine14, so these rows come after both
     * despite being declared between them.
     */
    @PrintPriorityLevel(15)
    public static List<String> giftRows;

    @ComposingNewLine
    @PrintPriorityLevel(14)
    public String blankLine14 = "";

    @ComposingNewLine
    @PrintPriorityLevel(16)
    public String separator16 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(17)
    public String blankLine17 = "";

    @ComposingNewLine
    @PrintPriorityLevel(18)
    public String blankLine18 = "";

    @ComposingNewLine
    @PrintPriorityLevel(19)
    public String blankLine19 = "";

    @ComposingNewLine
    @PrintPriorityLevel(20)
    public String blankLine20 = "";

    @ComposingNewLine
    @PrintPriorityLevel(21)
    public String blankLine21 = "";

    @ComposingNewLine
    @PrintPriorityLevel(22)
    public String separator22 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(23)
    public String blankLine23 = "";

    @ComposingNewLine
    @PrintPriorityLevel(24)
    public String blankLine24 = "";

    /**
     * The label string ends in three newline characters of its own.
     */
    @ComposingNewLine
    @PrintPriorityLevel(25)
    public String signatureLabel25 = "客户签名: \n\n\n";
}
