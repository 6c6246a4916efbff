/*
 * Builds a deposit receipt from the current company in LocalStore, a DepositDetail and an optional
 * BillDetailResult, filling one DepositReceiptTemplate line by line. Each field falls back to its
 * bare label when its source is null, so a missing value prints as an empty entry rather than the
 * text "null". The filled template then goes one of two ways. If LakalaPayHelper reports it is
 * available, the lines go to the device printer as an ordered list of print items. Otherwise the
 * whole object goes to PrinterManager's Bluetooth printers.
 */
package com.jalvonex.supercarstore.printer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.DepositDetail;

import java.util.ArrayList;

import bill.DepositReceiptTemplate;

import permission.LocalStore;

import app.util3.LakalaPayHelper;

public class DepositPrinter {
    /**
     * detail must not be null, since its fields are read without a check, and
     * LocalStore.getUserInfo() is dereferenced directly as well. billDetailResult may be null and
     * only affects the plate number line.
     */
    public static void printDepositReceipt(Activity activity, AidlPrinter printer, DepositDetail detail, BillDetailResult billDetailResult){
        Company companyDetail = LocalStore.getUserInfo().curCompany;
        DepositReceiptTemplate depositReceiptTemplate = new DepositReceiptTemplate();
        if (companyDetail != null) {
            depositReceiptTemplate.blankLine1 = companyDetail.companyName;
        } else {
            depositReceiptTemplate.blankLine1 = "";
        }
        depositReceiptTemplate.blankLine4 = "单据号：" + detail.depositBillCode;
        if (detail.clientName != null) {
            depositReceiptTemplate.blankLine5 = "客户：" + detail.clientName;
        } else {
            depositReceiptTemplate.blankLine5 = "客户：";
        }
        if (detail.clientPhone != null) {
            depositReceiptTemplate.blankLine6 = "手机号：" + detail.clientPhone;
        } else {
            depositReceiptTemplate.blankLine6 = "手机号：";
        }

        if (billDetailResult != null && billDetailResult.car != null) {
            depositReceiptTemplate.blankLine7 = "车牌号：" + billDetailResult.car.carNumber;
        } else {
            depositReceiptTemplate.blankLine7 = "车牌号：";
        }
        // A forever-valid deposit takes priority over validTime. Otherwise only the first ten
        // characters of validTime are printed, so a 19-character date-time value keeps its leading
        // ten characters and drops the time part.
        if ((detail.isValidForever)) {
            depositReceiptTemplate.blankLine8 = "定金有效期：永久有效";
        } else if (!TextUtils.isEmpty(detail.validTime) && detail.validTime.length() >= 10) {
            depositReceiptTemplate.blankLine8 = "定金有效期：" + detail.validTime.trim().substring(0, 10);
        } else {
            depositReceiptTemplate.blankLine8 = "定金有效期：";
        }
        if (detail.depositDate != null) {
            depositReceiptTemplate.blankLine9 = "收款时间：" + detail.depositDate;
        } else {
            depositReceiptTemplate.blankLine9 = "收款时间：";
        }
        if (detail.price != null) {
            depositReceiptTemplate.blankLine11 = "定金：" + detail.price + "元";
        } else {
            depositReceiptTemplate.blankLine11 = "定金：";
        }

        // The company address and phone are read only when a company is set, so with no company
        // both stay null and print as bare labels.
        String address = null, telephone = null;
        if (companyDetail != null) {
            address = companyDetail.address;
            telephone = companyDetail.telephone;
        }
        if (address != null) {
            depositReceiptTemplate.blankLine14 = "地址：" + address;
        } else {
            depositReceiptTemplate.blankLine14 = "地址： ";
        }

        if (telephone != null) {
            // The two trailing newlines leave two blank lines after the last printed line.
            depositReceiptTemplate.blankLine15 = "联系电话： " + telephone + "\n\n";
        } else {
            depositReceiptTemplate.blankLine15 = "联系电话：" + "\n\n";
        }

        // When LakalaPayHelper reports its service installed, the receipt is sent line by line
        // through the AIDL printer. Otherwise the template object is handed to PrinterManager,
        // which converts it to bytes itself.
        if(LakalaPayHelper.isLakalaInstalled(activity)){
            ArrayList<PrintItemObj> printItems = new ArrayList<PrintItemObj>();
            // The order of these items is the printed order, and only the company name line passes
            // the extra argument 12. The title, separator and signature fields are never assigned
            // here, so their text comes from the template itself.
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine1, 12));
            printItems.add(new PrintItemObj(depositReceiptTemplate.title));
            printItems.add(new PrintItemObj(depositReceiptTemplate.separator3));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine4));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine5));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine6));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine7));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine8));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine9));
            printItems.add(new PrintItemObj(depositReceiptTemplate.separator10));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine11));
            printItems.add(new PrintItemObj(depositReceiptTemplate.signatureLabel12));
            printItems.add(new PrintItemObj(depositReceiptTemplate.separator13));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine14));
            printItems.add(new PrintItemObj(depositReceiptTemplate.blankLine15));
            // The finish callback is empty, so nothing follows the end of printing.
            LakalaPayHelper.printItems(activity, printer, printItems, new LakalaPayHelper.PrintCallback() {
                @Override
                public void onPrintFinish() {
                }
            });
        } else {
            printWithManager(activity, depositReceiptTemplate);
        }
    }

    /**
     * context must be an Activity because it is cast for PrinterManager.print. Both callbacks are
     * empty, so errors and completion are ignored.
     */
    private static void printWithManager(Context context, Object receipt) {
        PrinterManager.print((Activity) context, receipt, new PrinterManager.PrintCallback() {
            @Override
            public void onFinish() { }

            @Override
            public void onError(String error) { }
        });
    }

}
