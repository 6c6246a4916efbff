/*
 * Layout for a car service quotation: string slots and two static item tables are printed in
 * PrintPriorityLevel order from 1 to 21, and a set of named fields holds the bill's values.
 * forPrint copies the named values into their slots and returns the same instance. The goods table
 * sits at 14 and the service table at 15, between the separators at 13 and 16. After them come the
 * total at 17, the signature label at 18, and the address and telephone at 20 and 21.
 */
package bill;

import com.jalvonex.supercarstore.printer.annotation.ComposingForm;
import com.jalvonex.supercarstore.printer.annotation.ComposingNewLine;
import com.jalvonex.supercarstore.printer.annotation.PrintIgnore;
import com.jalvonex.supercarstore.printer.annotation.PrintPriorityLevel;

import java.util.List;

public class ServiceQuoteTemplate {

    @ComposingNewLine
    @PrintPriorityLevel(1)
    public String blankLine1 = "";

    @ComposingNewLine
    @PrintPriorityLevel(2)
    public String title = "汽车服务报价单";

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
     * Priorities 14 and 15 are taken by the two static item tables declared further down, so the
     * numbering jumps from 13 to 16 here.
     */
    @ComposingNewLine
    @PrintPriorityLevel(16)
    public String separator16 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(17)
    public String blankLine17 = "";

    /**
     * The label string carries its own trailing newline.
     */
    @ComposingNewLine
    @PrintPriorityLevel(18)
    public String signatureLabel18 = "客户签名：\n";

    @ComposingNewLine
    @PrintPriorityLevel(19)
    public String separator19 = "--------------------------------";

    @ComposingNewLine
    @PrintPriorityLevel(20)
    public String blankLine20 = "";

    @ComposingNewLine
    @PrintPriorityLevel(21)
    public String blankLine21 = "";


    /**
     *品项栏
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
    public String footerDivider = "--------------------------------";
    /**
     * Named string fields default to empty strings, so any left unset put an empty string into
     * their slot.
     */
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
    public String noteLine = "";
    /**
     * Static, like the table fields they are copied into, so the item lists are shared by every
     * ServiceQuoteTemplate instance; forPrint copies the list references, not their contents.
     */
    @PrintIgnore
    public static List<PrintItem> goodsItems;
    @PrintIgnore
    public static List<PrintItem> serviceItems;

    /**
     * Each call overwrites slots 1, 3, 5 to 12, 17, 20 and 21 and both static tables. Goods go to
     * itemColumns, which has columns {3, 2, 1} headed name, unit price and quantity. Services go
     * to blankItemColumns, which uses the same columns with empty header labels. A null goodsItems
     * or serviceItems leaves the matching table field null.
     */
    public ServiceQuoteTemplate forPrint() {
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
        blankLine20 = addressLine;
        blankLine21 = telephoneLine;
        return this;
    }
}
