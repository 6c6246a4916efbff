/*
 * Holds the text lines of a clearing receipt as string fields, each tagged with a print priority
 * and a new-line marker from the printer annotations. The priorities run from 1 to 26 in
 * declaration order and each value is used once, so the header, totals, reconciliation, bill
 * information, uncleared debt and company footer form one ordered sequence. Every field starts
 * empty except the title and the first three dividers of 32 dashes.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.printer.annotation.ComposingNewLine;
import com.jalvonex.supercarstore.printer.annotation.PrintPriorityLevel;

/**
 * 功能：清账单
 */
public class PrintCheckDetailBill {
    @PrintPriorityLevel(1)
    @ComposingNewLine
    public String companyName = "";
    @PrintPriorityLevel(2)
    @ComposingNewLine
    public String label = "支付明细";
    @PrintPriorityLevel(3)
    @ComposingNewLine
    public String divider1 = "--------------------------------";
    @PrintPriorityLevel(4)
    @ComposingNewLine
    public String carNumber = "";
    @PrintPriorityLevel(5)
    @ComposingNewLine
    public String type = "";
    @PrintPriorityLevel(6)
    @ComposingNewLine
    public String clientName = "";
    @PrintPriorityLevel(7)
    @ComposingNewLine
    public String billServiceTotal = "";
    @PrintPriorityLevel(8)
    @ComposingNewLine
    public String billGoodsTotal = "";
    @PrintPriorityLevel(9)
    @ComposingNewLine
    public String otherTotal = "";
    @PrintPriorityLevel(10)
    @ComposingNewLine
    public String discountAmount = "";
    @PrintPriorityLevel(11)
    @ComposingNewLine
    public String paid = "";
    @PrintPriorityLevel(12)
    @ComposingNewLine
    public String divider2 = "--------------------------------";
    /**
     * The reconciliation summary and its detail sit between the second and third dividers, at
     * priorities 13 and 14.
     */
    @PrintPriorityLevel(13)
    @ComposingNewLine
    public String checkStr = "";
    @PrintPriorityLevel(14)
    @ComposingNewLine
    public String checkDetail = "";
    @PrintPriorityLevel(15)
    @ComposingNewLine
    public String divider3 = "--------------------------------";
    @PrintPriorityLevel(16)
    @ComposingNewLine
    public String billCode = "";
    @PrintPriorityLevel(17)
    @ComposingNewLine
    public String dateCreated = "";
    @PrintPriorityLevel(18)
    @ComposingNewLine
    public String checkDate = "";
    @PrintPriorityLevel(19)
    @ComposingNewLine
    public String payeeName = "";
    @PrintPriorityLevel(20)
    @ComposingNewLine
    public String payeeRemark = "";
    /**
     * Unlike the first three dividers, this one and divider5 start empty, so they carry no dashes
     * unless a caller assigns them.
     */
    @PrintPriorityLevel(21)
    @ComposingNewLine
    public String divider4 = "";
    @PrintPriorityLevel(22)
    @ComposingNewLine
    public String unclearedDebt = "";
    @PrintPriorityLevel(23)
    @ComposingNewLine
    public String unclearedDebtDetail = "";
    @PrintPriorityLevel(24)
    @ComposingNewLine
    public String divider5 = "";
    /**
     * The two annotations are listed in reverse order here and on the next field. Java attaches
     * the same annotations either way, so the priority order is unchanged.
     */
    @ComposingNewLine
    @PrintPriorityLevel(25)
    public String companyAddress = "";
    @ComposingNewLine
    @PrintPriorityLevel(26)
    public String companyPhone = "";
}
