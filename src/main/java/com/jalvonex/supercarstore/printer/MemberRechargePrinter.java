/*
 * Builds a member recharge receipt from an AddRechargeMemberResult. The receipt has header fields
 * from the card and bill, one row per counted goods or service item bought, and one row per gifted
 * goods or service item. Totals, payment details and the company's contact lines follow. Each
 * field falls back to its bare label, a newline or a zero amount when its source object is null.
 * The row lists are stored in static fields of RechargeTemplate, so every template instance shares
 * them and each call replaces them. Output goes to the device printer through LakalaPayHelper when
 * available, otherwise to PrinterManager.
 */
package com.jalvonex.supercarstore.printer;

import android.app.Activity;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;

import java.util.ArrayList;

import bill.RechargeTemplate;

import permission.LocalStore;

import app.util3.DateUtils;
import app.util3.LakalaPayHelper;

public class MemberRechargePrinter {

	/**
	 * addRechargeMemberResult itself must not be null, but its memberCardInfo and
	 * memberCardBillDetailInfo are checked before every use.
	 */
	public static void printRechargeReceipt(Activity activity, AidlPrinter printer, AddRechargeMemberResult addRechargeMemberResult) {
		RechargeTemplate rechargeTemplate = new RechargeTemplate();
		Company currentCompany = LocalStore.getUserInfo().curCompany;
		if (currentCompany != null){
			// The company name line ends with a newline, and with no company only the newline is
			// printed.
			rechargeTemplate.blankLine1 = currentCompany.companyName + "\n";
		}else{
			rechargeTemplate.blankLine1 = "\n";
		}
		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.memberCardBillCode != null) {
			rechargeTemplate.blankLine4 = "单据号：" + addRechargeMemberResult.memberCardBillDetailInfo.memberCardBillCode;
		} else {
			rechargeTemplate.blankLine4 = "单据号：";
		}
		// Customer name and phone both depend on a non-null cardHolder; without one, both lines
		// print only their labels.
		if (addRechargeMemberResult.memberCardInfo != null && addRechargeMemberResult.memberCardInfo.cardHolder != null) {
			rechargeTemplate.blankLine5 = "客户：" + addRechargeMemberResult.memberCardInfo.cardHolder.clientName;
		} else {
			rechargeTemplate.blankLine5 = "客户：";
		}
		if (addRechargeMemberResult.memberCardInfo != null && addRechargeMemberResult.memberCardInfo.cardHolder != null) {
			rechargeTemplate.blankLine6 = "手机号：" + addRechargeMemberResult.memberCardInfo.cardHolder.clientPhone;
		} else {
			rechargeTemplate.blankLine6 = "手机号：";
		}

		if (addRechargeMemberResult.memberCardInfo != null) {
			rechargeTemplate.blankLine7 = "卡号：" + addRechargeMemberResult.memberCardInfo.cardCode;
		} else {
			rechargeTemplate.blankLine7 = "卡号：";
		}
		// This line shows the device's current time at printing, not a time taken from the bill.
		rechargeTemplate.blankLine8 = "打印时间：" + DateUtils.currentDateTime();
		// Goods rows come first, then service rows, and each row reads name(count, validity)
		// followed by a newline. For example, a goods item with num 5 that is not forever valid
		// prints its name, "5次" and its formatted validTime.
		ArrayList<String> rechargeRows = new ArrayList<>();
		String rechargeInfo = "";
		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.countGoodsList != null) {
			for (GoodsBillDetail memberCardBillDetail:addRechargeMemberResult.memberCardBillDetailInfo.countGoodsList) {
				// An unlimited item shows the unlimited text instead of num, and a forever-valid
				// item shows the forever text instead of a formatted expiry.
				String numName = memberCardBillDetail.isNumCountless ? "无限次数" : memberCardBillDetail.num + "次";
				String dateName = memberCardBillDetail.isValidForever ? "永久有效" : "有效期至" + DateUtils.formatDotMinuteFromDateTimeAlt(memberCardBillDetail.validTime);
				rechargeInfo = memberCardBillDetail.goodsName + "(" + numName + "，" + dateName + ")\n";
				rechargeRows.add(rechargeInfo);
			}
		}
		// Service items use name where goods items use goodsName; otherwise each row is built the
		// same way.
		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.countServiceList != null) {
			for (ServiceBillDetail memberCardBillDetail:addRechargeMemberResult.memberCardBillDetailInfo.countServiceList) {
				String numName = memberCardBillDetail.isNumCountless ? "无限次数" : memberCardBillDetail.num + "次";
				String dateName = memberCardBillDetail.isValidForever ? "永久有效" : "有效期至" + DateUtils.formatDotMinuteFromDateTimeAlt(memberCardBillDetail.validTime);
				rechargeInfo = memberCardBillDetail.name + "(" + numName + "，" + dateName + ")\n";
				rechargeRows.add(rechargeInfo);
			}
		}
		rechargeTemplate.rechargeInfoTitle = "充值信息";
		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.firstCharge != null) {
			rechargeTemplate.blankLine11 = "储值金额：" + addRechargeMemberResult.memberCardBillDetailInfo.firstCharge + "元";
		} else {
			// With no stored-value amount, a bare newline keeps a blank line in its place.
			rechargeTemplate.blankLine11 = "\n";
		}
		// This is assigned through the class name, so it is the static list the printing step
		// below reads, and the next call overwrites it.
		RechargeTemplate.rechargeRows = rechargeRows;

		/**
		 * 充值赠送信息
		 */
		ArrayList<String> giftRows = new ArrayList<>();
		String giftInfo = "";
		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.giftGoodsListWithFreeItems != null) {
			for (GoodsBillDetail memberCardBillDetail:addRechargeMemberResult.memberCardBillDetailInfo.giftGoodsListWithFreeItems) {
				String numName = memberCardBillDetail.isNumCountless ? "无限次数" : memberCardBillDetail.num + "次";
				String dateName = memberCardBillDetail.isValidForever ? "永久有效" : "有效期至" + DateUtils.formatDotMinuteFromDateTimeAlt(memberCardBillDetail.validTime);
				giftInfo = memberCardBillDetail.goodsName + "(" + numName + "，" + dateName + ")\n";
				giftRows.add(giftInfo);
			}
		}
		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.giftServiceListWithFreeItems != null) {
			for (ServiceBillDetail memberCardBillDetail:addRechargeMemberResult.memberCardBillDetailInfo.giftServiceListWithFreeItems) {
				String numName = memberCardBillDetail.isNumCountless ? "无限次数" : memberCardBillDetail.num + "次";
				String dateName = memberCardBillDetail.isValidForever ? "永久有效" : "有效期至" + DateUtils.formatDotMinuteFromDateTimeAlt(memberCardBillDetail.validTime);
				giftInfo = memberCardBillDetail.name + "(" + numName + "，" + dateName + ")\n";
				giftRows.add(giftInfo);
			}
		}
		// The leading newline separates the gift section from the recharge rows above it.
		rechargeTemplate.giftInfoTitle = "\n" + "赠送信息";
		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.firstGift != null) {
			rechargeTemplate.blankLine14 = "赠送金额：" + addRechargeMemberResult.memberCardBillDetailInfo.firstGift + "元";
		} else {
			rechargeTemplate.blankLine14 = "\n";
		}
		// Stored statically like rechargeRows and read back through the class below.
		RechargeTemplate.giftRows = giftRows;
		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.billPrice != null) {
			rechargeTemplate.blankLine17 = "合计：" + addRechargeMemberResult.memberCardBillDetailInfo.billPrice + "元";
		} else {
			// A missing total or paid amount prints as zero rather than as a bare label.
			rechargeTemplate.blankLine17 = "合计： 0元";
		}

		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.paid != null) {
			rechargeTemplate.blankLine18 = "实收：" + addRechargeMemberResult.memberCardBillDetailInfo.paid + "元";
		} else {
			rechargeTemplate.blankLine18 = "实收：0元";
		}

		if (addRechargeMemberResult.memberCardBillDetailInfo != null) {
			// A payTypeOption whose value is "53" is skipped in favour of customPayType's name. If
			// neither applies, only the label is printed.
			if (addRechargeMemberResult.memberCardBillDetailInfo.payTypeOption != null &&
					!"53".equals(addRechargeMemberResult.memberCardBillDetailInfo.payTypeOption.getValue())) {
				rechargeTemplate.blankLine19 = "支付方式：" + addRechargeMemberResult.memberCardBillDetailInfo.payTypeOption.desc;
			} else if (addRechargeMemberResult.memberCardBillDetailInfo.customPayType != null) {
				rechargeTemplate.blankLine19 = "支付方式：" + addRechargeMemberResult.memberCardBillDetailInfo.customPayType.name;
			} else {
				rechargeTemplate.blankLine19 = "支付方式：";
			}
		} else {
			rechargeTemplate.blankLine19 = "支付方式：";
		}

		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.paidDate != null) {
			rechargeTemplate.blankLine20 = "支付时间：" + addRechargeMemberResult.memberCardBillDetailInfo.paidDate;
		} else {
			rechargeTemplate.blankLine20 = "支付时间：";
		}

		if (addRechargeMemberResult.memberCardBillDetailInfo != null && addRechargeMemberResult.memberCardBillDetailInfo.operator != null) {
			rechargeTemplate.blankLine21 = "操作人：" + addRechargeMemberResult.memberCardBillDetailInfo.operator.realName;
		} else {
			rechargeTemplate.blankLine21 = "操作人：";
		}

		String address = null, phone = null;
		if (currentCompany != null) {
			address = currentCompany.address;
			phone = currentCompany.telephone;
		}
		if (address != null) {
			rechargeTemplate.blankLine23 = "地址：" + address;
		} else {
			rechargeTemplate.blankLine23 = "地址： ";
		}

		if (phone != null) {
			rechargeTemplate.blankLine24 = "联系方式：" + phone;
		} else {
			rechargeTemplate.blankLine24 = "联系方式：";
		}

		// Item order matches the printed layout. The header comes first, then the recharge title
		// and amount with each recharge row, then the gift title and amount with each gift row.
		// Totals, payment, operator and contact lines follow, with the signature line last.
		if(LakalaPayHelper.isLakalaInstalled(activity)) {
			ArrayList<PrintItemObj> printItems = new ArrayList<PrintItemObj>();
			// Only the company name line passes the extra argument 12.
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine1, 12));
			printItems.add(new PrintItemObj(rechargeTemplate.title));
			printItems.add(new PrintItemObj(rechargeTemplate.separator3));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine4));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine5));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine6));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine7));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine8));
			printItems.add(new PrintItemObj(rechargeTemplate.separator9));
			printItems.add(new PrintItemObj(rechargeTemplate.rechargeInfoTitle));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine11));
			for (String rechargeTemp : RechargeTemplate.rechargeRows) {
				printItems.add(new PrintItemObj(rechargeTemp));
			}
			printItems.add(new PrintItemObj(rechargeTemplate.giftInfoTitle));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine14));
			for (String giftTemp : RechargeTemplate.giftRows) {
				printItems.add(new PrintItemObj(giftTemp));
			}
			printItems.add(new PrintItemObj(rechargeTemplate.separator16));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine17));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine18));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine19));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine20));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine21));
			printItems.add(new PrintItemObj(rechargeTemplate.separator22));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine23));
			printItems.add(new PrintItemObj(rechargeTemplate.blankLine24));
			printItems.add(new PrintItemObj(rechargeTemplate.signatureLabel25));
			LakalaPayHelper.printItems(activity, printer, printItems, new LakalaPayHelper.PrintCallback() {
				@Override
				public void onPrintFinish() {
				}
			});
		} else {
			printWithManager(activity, rechargeTemplate);
		}
	}

	/**
	 * Both callbacks are empty, so errors and completion reported by PrinterManager are ignored.
	 */
	private static void printWithManager(Activity context, Object receipt) {
		PrinterManager.print(context, receipt, new PrinterManager.PrintCallback() {
			@Override
			public void onFinish() { }

			@Override
			public void onError(String error) { }
		});
	}
}
