/*
 * Layout for a car service intake slip: priority-numbered string slots 1 to 15 hold the printed
 * lines, and a second set of named fields holds the bill's values. forPrint copies each named
 * value into its slot and returns the same instance, so callers set the named fields first and
 * then print the result of forPrint(). The title at 2 and the separators at 4 and 13 are fixed;
 * every other slot is filled from a named field.
 */
package bill;

import com.jalvonex.supercarstore.printer.annotation.ComposingNewLine;
import com.jalvonex.supercarstore.printer.annotation.PrintIgnore;
import com.jalvonex.supercarstore.printer.annotation.PrintPriorityLevel;

public class IntakeTemplate {

    @ComposingNewLine
    @PrintPriorityLevel(1)
    public String blankLine1 = "";

    @ComposingNewLine
    @PrintPriorityLevel(2)
    public String title = "汽车服务接车单";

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

    @ComposingNewLine
    @PrintPriorityLevel(14)
    public String blankLine14 = "";

    @ComposingNewLine
    @PrintPriorityLevel(15)
    public String blankLine15 = "";

    // Named lines, as the bill screen fills them: the Lakala terminal takes them line by line,
    // and forPrint() puts them in the places of the priority-ordered print above.
    @PrintIgnore
    public String titleLine = title;
    @PrintIgnore
    public String headerDivider = "--------------------------------";
    @PrintIgnore
    public String footerDivider = "--------------------------------";
    /**
     * The named fields default to empty strings, so any left unset copy an empty string into their
     * slot rather than null.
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

    /**
     * Overwrites the mapped slots on every call, so values written directly into those blank
     * fields are lost, and calling it twice gives the same result. For example companyName lands
     * in slot 1 above the title, billCodeLine in slot 3 below it, and addressLine and
     * telephoneLine in slots 14 and 15 after the closing separator.
     */
    public IntakeTemplate forPrint() {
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
        blankLine14 = addressLine;
        blankLine15 = telephoneLine;
        return this;
    }
}
