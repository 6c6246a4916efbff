/*
 * Layout for a settlement slip: priorities 1 to 35 order the printed strings and two static item
 * tables, and named fields hold the bill's values until forPrint copies them into slots and
 * returns the same instance. After the customer and car header (1 to 12) come the goods and
 * service tables at 14 and 15, then total, paid and remark at 17 to 19. Next is the payment header
 * at 21 with seven payment lines at 22 to 28, the signature at 30, and address, telephone and bank
 * lines at 32 to 35.
 */
package bill;

import com.jalvonex.supercarstore.printer.annotation.ComposingForm;
import com.jalvonex.supercarstore.printer.annotation.ComposingNewLine;
import com.jalvonex.supercarstore.printer.annotation.PrintIgnore;
import com.jalvonex.supercarstore.printer.annotation.PrintPriorityLevel;

import java.util.List;

public class SettlementTemplate {
    @ComposingNewLine
    @PrintPriorityLevel(1)
    public String blankLine1 = "";

    @ComposingNewLine
    @PrintPriorityLevel(2)
    public String title = "结算单";

    @ComposingNewLine
    @PrintPriorityLevel(3)
    public String blankLine3 = "";

    @ComposingNewLine
    @PrintPriorityLevel(4)
    public String separator4 = "--------------------------------";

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
    public String blankLine9 = "";

    @ComposingNewLine
    @PrintPriorityLevel(10)
    public String blankLine10 = "";

    @ComposingNewLine
    @PrintPriorityLevel(11)
    public String blankLine11 = "";

    @ComposingNewLine
    @PrintPriorityLevel(12)
    public String blankLine12 = "";

    @ComposingNewLine
    @PrintPriorityLevel(13)
    public String separator13 = "--------------------------------";

    /**
     * The jump from 13 to 16 leaves priorities 14 and 15 to the static item tables declared below.
     */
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
    public String separator20 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(21)
    public String paymentHeader21 = "支付明细";

    /**
     * footerLine22 to footerLine28 have no initial value, unlike the other slots. forPrint fills
     * them from couponLine through restItemsLine, which are also uninitialised, so any of those
     * left unset puts null in its slot rather than an empty string.
     */
    @ComposingNewLine
    @PrintPriorityLevel(22)
    public String footerLine22;

    @ComposingNewLine
    @PrintPriorityLevel(23)
    public String footerLine23;

    @ComposingNewLine
    @PrintPriorityLevel(24)
    public String footerLine24;

    @ComposingNewLine
    @PrintPriorityLevel(25)
    public String footerLine25;

    @ComposingNewLine
    @PrintPriorityLevel(26)
    public String footerLine26;

    @ComposingNewLine
    @PrintPriorityLevel(27)
    public String footerLine27;

    @ComposingNewLine
    @PrintPriorityLevel(28)
    public String footerLine28;

    @ComposingNewLine
    @PrintPriorityLevel(29)
    public String separator29 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(30)
    public String signatureLabel30 = "客户签名：\n";

    @ComposingNewLine
    @PrintPriorityLevel(31)
    public String separator31 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(32)
    public String blankLine32 = "";

    @ComposingNewLine
    @PrintPriorityLevel(33)
    public String blankLine33 = "";

    @ComposingNewLine
    @PrintPriorityLevel(34)
    public String blankLine34 = "";

    @ComposingNewLine
    @PrintPriorityLevel(35)
    public String blankLine35 = "";

    /**
     * Goods table with columns {3, 2, 1} headed name, unit price and quantity. The blank table
     * below reuses the same columns with empty headers and receives the service items.
     */
    @ComposingForm(columns = { 3, 2, 1 },
            fields = { "名称", "单价", "数量" },
            fieldFontOverstrikings = {  }, fieldFontUnderLines = {  },
            fieldFontInverseColors = {  }, fontSize = 1,
            isDrawFormLine = false // 是否需要有格子
            ,itemGravity= ComposingForm.ItemGravity.LEFT)
    @PrintPriorityLevel(14)
    public static List<PrintItem> itemColumns;

    /**
     * 空白栏
     */
    @ComposingForm(columns = { 3, 2, 1 },
            fields = { "", "", "" },
            fieldFontOverstrikings = {  }, fieldFontUnderLines = {  },
            fieldFontInverseColors = {  }, fontSize = 1,
            isDrawFormLine = false
            ,itemGravity= ComposingForm.ItemGravity.LEFT)
    @PrintPriorityLevel(15)
    public static List<PrintItem> blankItemColumns;

    // Named lines, as the bill screen fills them: the Lakala terminal takes them line by line,
    // and forPrint() puts them in the places of the priority-ordered print above.
    @PrintIgnore
    public String titleLine = title;
    @PrintIgnore
    public String headerDivider = "--------------------------------";
    @PrintIgnore
    public String itemsHeaderDivider = "--------------------------------";
    @PrintIgnore
    public String itemsFooterDivider = "--------------------------------";
    @PrintIgnore
    public String paymentDivider = "--------------------------------";
    /**
     * Field initialisers run in declaration order, so paymentHeader21 already holds its heading
     * here; the same holds for signatureLine copying signatureLabel30.
     */
    @PrintIgnore
    public String paymentTitleLine = paymentHeader21;
    @PrintIgnore
    public String footerDivider = "--------------------------------";
    @PrintIgnore
    public String signatureLine = signatureLabel30;
    @PrintIgnore
    public String companyName = "";
    @PrintIgnore
    public String billCodeLine = "";
    @PrintIgnore
    public String carNumberLine = "";
    @PrintIgnore
    public String carModelLine = "";
    @PrintIgnore
    public String clientLine = "";
    @PrintIgnore
    public String phoneLine = "";
    @PrintIgnore
    public String arrivalTimeLine = "";
    @PrintIgnore
    public String planFinishTimeLine = "";
    @PrintIgnore
    public String mileageLine = "";
    @PrintIgnore
    public String oilMeterLine = "";
    @PrintIgnore
    public String addressLine = "";
    @PrintIgnore
    public String telephoneLine = "";
    @PrintIgnore
    public String totalLine = "";
    @PrintIgnore
    public String paidLine = "";
    @PrintIgnore
    public String couponLine;
    @PrintIgnore
    public String bonusLine;
    @PrintIgnore
    public String shareCapitalLine;
    @PrintIgnore
    public String payDetailsLine;
    @PrintIgnore
    public String memberCardLine;
    @PrintIgnore
    public String restItemsTitleLine;
    @PrintIgnore
    public String restItemsLine;
    /**
     * bankNameLine, bankAccountLine and remarkLine default to empty strings, so unlike the payment
     * lines they put no null into a slot unless set to null.
     */
    @PrintIgnore
    public String bankNameLine = "";
    @PrintIgnore
    public String bankAccountLine = "";
    @PrintIgnore
    public String remarkLine = "";
    /**
     * Static, like the table fields they feed: the lists are shared by every SettlementTemplate
     * instance, and forPrint copies references only.
     */
    @PrintIgnore
    public static List<PrintItem> goodsItems;
    @PrintIgnore
    public static List<PrintItem> serviceItems;

    /**
     * Each call overwrites slots 1, 3, 5 to 12, 17 to 19, 22 to 28 and 32 to 35 and both static
     * tables, so direct writes to those slots are lost. For example, with couponLine left unset
     * and bankNameLine set, slot 22 becomes null while slot 34 carries the bank name under the
     * telephone line at 33.
     */
    public SettlementTemplate forPrint() {
        blankLine1 = companyName;
        blankLine3 = billCodeLine;
        blankLine5 = carNumberLine;
        blankLine6 = carModelLine;
        blankLine7 = clientLine;
        blankLine8 = phoneLine;
        blankLine9 = arrivalTimeLine;
        blankLine10 = planFinishTimeLine;
        blankLine11 = mileageLine;
        blankLine12 = oilMeterLine;
        itemColumns = goodsItems;
        blankItemColumns = serviceItems;
        blankLine17 = totalLine;
        blankLine18 = paidLine;
        blankLine19 = remarkLine;
        footerLine22 = couponLine;
        footerLine23 = bonusLine;
        footerLine24 = shareCapitalLine;
        footerLine25 = payDetailsLine;
        footerLine26 = memberCardLine;
        footerLine27 = restItemsTitleLine;
        footerLine28 = restItemsLine;
        blankLine32 = addressLine;
        blankLine33 = telephoneLine;
        blankLine34 = bankNameLine;
        blankLine35 = bankAccountLine;
        return this;
    }
}
