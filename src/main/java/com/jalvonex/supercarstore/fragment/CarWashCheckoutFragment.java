/*
 * Builds the checkout screen in code and reads the bill, or the direct car-wash order, from the
 * intent. It then loads the accepted pay types and lists them as radio buttons. payRequest is the
 * one request every picker writes into: the host activity passes each picker's answer to a setter
 * here, and each setter redraws the choices summary. Checkout either waits for the terminal, sends
 * payRequest through PayCheckOutTask, or wraps it in a save-and-check request. A settled bill
 * posts the refresh events and reloads the bill; the check detail then opens and the activity
 * finishes.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.WXPushPreviewAct;
import com.jalvonex.supercarstore.model.BillCheckDetails;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.CarWashSaveOrUpdateRequest;
import com.jalvonex.supercarstore.model.Coupon;
import com.jalvonex.supercarstore.model.CouponAndPayTypeResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ExistMemberCardList;
import com.jalvonex.supercarstore.model.LakalaPayResult;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.PayCheckOutResult;
import com.jalvonex.supercarstore.model.PayType;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeRequest;
import com.jalvonex.supercarstore.model.PayTypeStateRequest;
import com.jalvonex.supercarstore.model.SaveAndCheckRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ShouQianBaPayInfo;
import com.jalvonex.supercarstore.model.WXPushPreviewsPagerParam;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.task2.CouponAndPayTypeListTask;
import app.task2.MainBoardTask;
import app.task2.PayCheckOutTask;
import app.task2.SaveAndCheckBillTask;
import app.util3.DecimalUtils;
import app.util3.LakalaPayHelper;
import de.greenrobot.event.EventBus;

/**
 * Checkout of a reception or car-wash bill ("BillDetailResult" in the intent): loads the pay types
 * the store accepts for the bill, offers the member card (the bill's own or a borrowed one), coupon
 * and bonus pickers, takes those choices and the deposit, remark and WeChat message choices the
 * host hands over, and settles the bill: the card pays its part, the chosen pay type the rest. A Lakala
 * POS pay type is paid on the terminal first; its result arrives through onPaySuccess. After a
 * settled bill the reception lists refresh, the check detail opens and the screen closes. 组合支付
 * splits what the parts picked leave across several pay types on its own screen, which closes this one once settled;
 * 扫码收款 collects it from the customer's payment code, and the collection's id goes with the checkout.
 * A car-wash direct order ("CarWashSaveOrUpdateRequest", no bill yet) asks what its items cost and is
 * saved and settled in one (/bill/saveAndCheck); the car-wash screen then closes.
 */
public class CarWashCheckoutFragment extends Fragment {
	/** The member-card pay type; its cards are picked on the card screen. */
	private static final String MEMBER_CARD = "2";
	/**
	 * Cached in onCreateView; every callback below uses it.
	 */
	private Activity activity;
	private BillDetailResult billDetail;
	private CarWashSaveOrUpdateRequest carWashRequest;
	private boolean needPrintBill;
	private boolean fromReceptionDetail;
	/**
	 * The single request all pickers fill and checkout submits. It is also handed to the deposit,
	 * combined-pay and scan-payment screens as they open.
	 */
	private final PayTypeRequest payRequest = new PayTypeRequest();
	/**
	 * Kept in step with the radio buttons: button id i+1 is index i.
	 */
	private final List<PayChoice> payChoices = new ArrayList<PayChoice>();
	private AidlPrinter printer;
	private String paymentBillId;
	/**
	 * Reported by the host; shown only while no card is picked.
	 */
	private int availableMemberCardCount;
	/**
	 * First set from the pay-type answer, then replaced by the balance the deposit screen returns.
	 * It is subtracted only while payRequest.deposit is non-empty.
	 */
	private String depositBalance;
	/**
	 * The query used to load the pay types, passed on to the member-card screen.
	 */
	private PayTypeStateRequest stateRequest;
	/**
	 * Null until the pay types load. The coupon and bonus rows read it.
	 */
	private CouponAndPayTypeResult couponAndPayTypes;
	/**
	 * The card picked on the card screen, with the part typed for it. setSelectedCardId clears it
	 * but keeps a card id, and the card then pays all that is left.
	 */
	private MemberCard memberCard;
	private Coupon coupon;
	private TextView bonusRow;
	private HashSet<String> checkedMessages; // the WeChat messages ticked on the preview; null until it answers

	private TextView summaryText;
	private TextView choicesText;
	private RadioGroup payTypeGroup;

	/** One pay type the bill can be settled with. */
	static class PayChoice {
		String label;
		String payType;
		String customPayTypeId;
		String lakalaPayType;
		/**
		 * payType is the value sent as the check detail's pay type. customPayTypeId is set only
		 * for store-defined types. pos marks choices the terminal is paid with before the bill is
		 * settled.
		 */
		boolean pos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// Converts 16dp to pixels for this screen's density.
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		summaryText = new TextView(activity);
		summaryText.setTextSize(16);
		summaryText.setTextColor(Color.BLACK);
		root.addView(summaryText);
		choicesText = new TextView(activity);
		choicesText.setPadding(0, padding / 2, 0, padding / 2);
		root.addView(choicesText);
		addRow(root, "会员卡", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// leftForCard, what remains after the dividend, share capital and deposits, is the
				// most the card may pay.
				ActivityNavigator.openCheckMemberList(activity, stateRequest, leftForCard(), memberCard, carNumber());
			}
		});
		addRow(root, "借卡", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExistMemberCardList cards = new ExistMemberCardList();
				// Empty until the pay types have loaded, since memberCards reads
				// couponAndPayTypes.
				cards.memberCardList = memberCards();
				ActivityNavigator.openMemberSelectList(activity, true, billDetail.billId, carNumber(), cards);
			}
		});
		addRow(root, "优惠券", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openCouponList(activity, couponAndPayTypes, coupon);
			}
		});
		addRow(root, "定金", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the deposits may pay what the dividend, share capital and a card's part typed on the card screen leave
				String couldDeduct = DecimalUtils.subtract2(DecimalUtils.subtract2(DecimalUtils.subtract2(amountDue(),
						payRequest.bonusBalancePrice), payRequest.shareCapitalPrice), typedCardPart());
				// E.g. due 300, dividend 50, share capital 20 and a typed card part of 100 leave
				// 130 for the deposits.
				ActivityNavigator.openSelectDeposit(activity, billDetail, payRequest, couldDeduct, carWashRequest);
			}
		});
		addRow(root, "组合支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// rest() also writes the card's part onto payRequest, so the combined-pay screen
				// gets it together with the amount left.
				ActivityNavigator.openMultiPayCheckOut(activity, payRequest, rest(), couponAndPayTypes, needPrintBill,
						fromReceptionDetail, carWashRequest, billDetail.isExistReverseSettlement, billDetail);
			}
		});
		addRow(root, "扫码收款", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShouQianBaPayInfo info = new ShouQianBaPayInfo();
				info.saveAndCheckRequest = new SaveAndCheckRequest();
				info.saveAndCheckRequest.checkInfo = payRequest;
				info.shouQianBaReceivedCheckDetail = billDetail.shouQianBaReceivedCheckDetail;
				// As for combined pay, rest() sets the card's part on payRequest before the amount
				// is taken.
				info.totalAmount = rest();
				info.carNumber = carNumber();
				info.billType = billDetail.billType;
				ActivityNavigator.openScanGathering(activity, info);
			}
		});
		addRow(root, "微信消息", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXPushPreviewsPagerParam param = new WXPushPreviewsPagerParam();
				param.billId = billDetail.billId;
				param.carId = billDetail.car == null ? null : billDetail.car.carId;
				param.paidPrice = amountDue();
				param.vipCardId = payRequest.cardId;
				param.onAccount = "-1"; // 结算
				param.isCheckedMessage = checkedMessages == null || !checkedMessages.isEmpty(); // none ticked last: none now
				param.checkedMessages = (HashSet) checkedMessages; // the messages ticked on the last preview
				ActivityNavigator.openWXPushPreview(activity, WXPushPreviewAct.TYPE_PREVIEW, param);
			}
		});
		addRow(root, "备注", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openCommonInputReason(activity, "备注", "请输入备注", null, false, true, payRequest.billCheckRemark, 100);
			}
		});
		bonusRow = addRow(root, "分红抵扣", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the dividend and share capital may pay what the deposits and a card's part typed on the card screen leave
				String deposits = payRequest.deposit != null && !payRequest.deposit.isEmpty() ? depositBalance : null;
				// E.g. due 300, a deposit balance of 80 and a typed card part of 100 leave 120
				// that the dividend and share capital may cover. With no deposits picked, deposits
				// is null.
				ActivityNavigator.openUseBonus(activity, couponAndPayTypes.bonus, DecimalUtils.subtract2(DecimalUtils.subtract2(amountDue(), deposits), typedCardPart()),
						payRequest.shareCapitalPrice, payRequest.bonusBalancePrice);
			}
		});
		// Hidden until showPayTypes finds a bonus in the answer, because the click reads
		// couponAndPayTypes.bonus.
		bonusRow.setVisibility(View.GONE);
		payTypeGroup = new RadioGroup(activity);
		root.addView(payTypeGroup);
		Button checkOutButton = new Button(activity);
		checkOutButton.setText("结账");
		checkOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOut();
			}
		});
		root.addView(checkOutButton);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(root);
		// Runs after the views exist, because init writes to summaryText.
		init();
		return scrollView;
	}

	private TextView addRow(LinearLayout root, String text, View.OnClickListener listener) {
		TextView row = new TextView(activity);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		row.setPadding(0, padding, 0, padding);
		row.setTextSize(16);
		row.setText(text + "  >");
		row.setOnClickListener(listener);
		root.addView(row);
		return row;
	}

	private String carNumber() {
		return billDetail.car == null ? null : billDetail.car.carNumber;
	}

	/** The cards the member-card pay type offers for this bill. */
	private List<MemberCard> memberCards() {
		if (couponAndPayTypes != null && couponAndPayTypes.payTypes != null) {
			for (PayType payType : couponAndPayTypes.payTypes) {
				if (payType.payTypeOption != null && MEMBER_CARD.equals(payType.payTypeOption.getValue()) && payType.memberCards != null) {
					// The first member-card pay type that carries cards supplies the list.
					return payType.memberCards;
				}
			}
		}
		return new ArrayList<MemberCard>();
	}

	private void init() {
		Intent intent = activity.getIntent();
		billDetail = (BillDetailResult) intent.getSerializableExtra("BillDetailResult");
		needPrintBill = intent.getBooleanExtra("isNeedPrintBill", false);
		fromReceptionDetail = intent.getBooleanExtra("isFromReceptionDetail", false);
		// The direct-order request is read only when no bill came and the flag is set. Otherwise
		// it stays null and the bill path is used.
		carWashRequest = billDetail == null && intent.getBooleanExtra("isCarWashDirectOrder", false)
				? (CarWashSaveOrUpdateRequest) intent.getSerializableExtra("CarWashSaveOrUpdateRequest") : null;
		if (carWashRequest != null) {
			billDetail = new BillDetailResult(); // the order as it will be saved: its car, client and what its items cost
			billDetail.car = carWashRequest.car;
			billDetail.client = carWashRequest.client;
			// The made-up bill has no billId, so payRequest.billId stays null on this path.
			billDetail.total = itemsTotal(carWashRequest.billServices);
		}
		// Neither a bill nor a direct order: no pay types are loaded, and checkOut returns at
		// once.
		if (billDetail == null) {
			summaryText.setText("没有要结账的单据");
			return;
		}
		payRequest.billId = billDetail.billId;
		showChoices();
		loadPayTypes();
	}

	private String amountDue() {
		// A non-empty paid amount takes precedence over total.
		return TextUtils.isEmpty(billDetail.paid) ? billDetail.total : billDetail.paid;
	}

	/** Each item at its member price (else its price) times its number; a card's service is paid by the card. */
	private static String itemsTotal(List<ServiceBillDetail> items) {
		String total = "0";
		for (ServiceBillDetail item : items == null ? new ArrayList<ServiceBillDetail>() : items) {
			// Items with a card id are left out of the total.
			if (TextUtils.isEmpty(item.cardId)) {
				// A member price counts only when it is positive. E.g. two items at price 30 and
				// member price 25 add 50; with a member price of 0 they add 60.
				String price = !TextUtils.isEmpty(item.memberPrice) && Double.valueOf(item.memberPrice) > 0 ? item.memberPrice : item.price;
				total = DecimalUtils.add(total, DecimalUtils.multiply(String.valueOf(item.num), price));
			}
		}
		return DecimalUtils.formatMoney(total);
	}

	private void showChoices() {
		// Setters may call this before the views exist or when there is no bill.
		if (summaryText == null || billDetail == null) {
			return;
		}
		summaryText.setText("单号：" + (billDetail.billCode == null ? "" : billDetail.billCode) + "\n应收：￥" + amountDue());
		StringBuilder sb = new StringBuilder();
		if (payRequest.clientCouponId != null) {
			sb.append("已选优惠券\n");
		}
		if (payRequest.cardId != null) {
			sb.append("会员卡支付\n");
		} else if (availableMemberCardCount > 0) {
			// The count of usable cards is shown only while no card is picked.
			sb.append("可用会员卡 ").append(availableMemberCardCount).append(" 张\n");
		}
		if (payRequest.deposit != null && !payRequest.deposit.isEmpty()) {
			sb.append("使用定金 ").append(depositBalance == null ? "" : "￥" + depositBalance).append('\n');
		}
		if (!TextUtils.isEmpty(payRequest.bonusBalancePrice) || !TextUtils.isEmpty(payRequest.shareCapitalPrice)) {
			String bonus = TextUtils.isEmpty(payRequest.bonusBalancePrice) ? "" : "分红抵扣 " + payRequest.bonusBalancePrice;
			String shareCapital = TextUtils.isEmpty(payRequest.shareCapitalPrice) ? "" : "股本抵扣 " + payRequest.shareCapitalPrice;
			// The comma goes in only when both the dividend and the share capital are present.
			sb.append(bonus).append(bonus.isEmpty() || shareCapital.isEmpty() ? "" : "，").append(shareCapital).append('\n');
		}
		// Null means the preview never answered, so no line is shown.
		if (checkedMessages != null) {
			sb.append(checkedMessages.isEmpty() ? "不推送微信消息\n" : "推送微信消息 " + checkedMessages.size() + " 条\n");
		}
		if (!TextUtils.isEmpty(payRequest.billCheckRemark)) {
			sb.append("备注：").append(payRequest.billCheckRemark);
		}
		choicesText.setText(sb.toString());
	}

	private void loadPayTypes() {
		PayTypeStateRequest request = new PayTypeStateRequest();
		request.billId = billDetail.billId;
		request.carId = billDetail.car == null ? null : billDetail.car.carId;
		request.clientId = billDetail.client == null ? null : billDetail.client.clientId;
		request.needLaKaLa = LakalaPayHelper.isLakalaInstalled(activity);
		stateRequest = request;
		CouponAndPayTypeListTask task = new CouponAndPayTypeListTask(activity, new TaskListener<ResponseResult<CouponAndPayTypeResult>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<CouponAndPayTypeResult> result) {
				// Drops the answer if the fragment has left its activity in the meantime.
				if (!isAdded()) {
					return;
				}
				if (result == null || !result.success || result.resultObject == null) {
					Toast.makeText(activity, result == null ? activity.getString(R.string.error_request) : result.msg,
							Toast.LENGTH_SHORT).show();
					return;
				}
				showPayTypes(result.resultObject);
			}
		});
		task.setRequest(request);
		task.execute();
	}

	private void showPayTypes(CouponAndPayTypeResult result) {
		couponAndPayTypes = result;
		// A bonus in the answer shows the dividend row; without one it stays hidden.
		bonusRow.setVisibility(result.bonus == null ? View.GONE : View.VISIBLE);
		payChoices.clear();
		if (result.payTypes != null) {
			for (PayType payType : result.payTypes) {
				if (payType.payTypeOption == null) {
					continue;
				}
				PayChoice choice = new PayChoice();
				choice.label = payType.payTypeOption.getDesc();
				choice.payType = payType.payTypeOption.getValue();
				choice.lakalaPayType = payType.lakalaPayType;
				payChoices.add(choice);
			}
		}
		// Terminal pay types are added after the server's ones, and only when the terminal app is
		// installed.
		if (LakalaPayHelper.isLakalaInstalled(activity)) {
			for (PayTypeInfo info : LakalaPayHelper.buildPayTypes()) {
				PayChoice choice = new PayChoice();
				choice.label = info.payTypeOption.getDesc();
				choice.payType = info.payTypeOption.getValue();
				choice.lakalaPayType = info.payTypeOption.lakalaPayType;
				choice.pos = true;
				payChoices.add(choice);
			}
		}
		if (result.customPayTypes != null) {
			for (PayTypeInfo info : result.customPayTypes) {
				PayChoice choice = new PayChoice();
				choice.label = info.name;
				// Every store-defined pay type is sent as "53"; its customPayTypeId tells them
				// apart.
				choice.payType = "53";
				choice.customPayTypeId = info.customPayTypeId;
				payChoices.add(choice);
			}
		}
		// Overwrites any deposit balance set before the answer came.
		depositBalance = result.depositBalance;
		payTypeGroup.removeAllViews();
		for (int i = 0; i < payChoices.size(); i++) {
			RadioButton button = new RadioButton(activity);
			// Ids start at 1, so getCheckedRadioButtonId's -1 for no button maps to index -2 in
			// selectedChoice and gives null.
			button.setId(i + 1);
			button.setText(payChoices.get(i).label);
			payTypeGroup.addView(button);
		}
		if (!payChoices.isEmpty()) {
			// Preselects the first choice.
			payTypeGroup.check(1);
		}
		showChoices();
	}

	private PayChoice selectedChoice() {
		int index = payTypeGroup.getCheckedRadioButtonId() - 1;
		return index >= 0 && index < payChoices.size() ? payChoices.get(index) : null;
	}

	private void checkOut() {
		if (billDetail == null) {
			return;
		}
		PayChoice choice = selectedChoice();
		if (choice == null) {
			Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		// The member-card pay type cannot settle without a picked card.
		if (MEMBER_CARD.equals(choice.payType) && payRequest.cardId == null) {
			Toast.makeText(activity, "请选择会员卡", Toast.LENGTH_SHORT).show();
			return;
		}
		if (choice.pos) {
			// The terminal charges rest(). The bill is settled only when onPaySuccess is called.
			LakalaPayHelper.startLakalaPay(activity, choice.lakalaPayType, billDetail.billCode, rest());
			return;
		}
		submit(choice, null);
	}

	/**
	 * The card pays what was entered for it on the card screen, or all that is due; the dividend,
	 * share capital and deposits picked pay their parts: the card's part is set on the pay request,
	 * and what is left for the pay types is answered.
	 */
	private String rest() {
		String rest = leftForCard();
		// Reset on each call, so a card that was cancelled leaves no part behind.
		payRequest.memberCardPrice = null;
		if (payRequest.cardId != null) {
			// E.g. 200 left: a typed part of 80 pays 80 and leaves 120; with no typed part, the
			// card pays 200 and leaves 0.
			payRequest.memberCardPrice = memberCard != null && !TextUtils.isEmpty(memberCard.price) ? memberCard.price : rest;
			rest = DecimalUtils.subtract2(rest, payRequest.memberCardPrice);
		}
		return rest;
	}

	/** The card's part typed on the card screen, if a card was picked there with one. */
	private String typedCardPart() {
		return payRequest.cardId != null && memberCard != null ? memberCard.price : null;
	}

	/** What is due less the dividend, share capital and deposits picked: what the card may pay. */
	private String leftForCard() {
		String rest = DecimalUtils.subtract2(DecimalUtils.subtract2(amountDue(), payRequest.bonusBalancePrice), payRequest.shareCapitalPrice);
		if (payRequest.deposit != null && !payRequest.deposit.isEmpty()) {
			rest = DecimalUtils.subtract2(rest, depositBalance);
		}
		return rest;
	}

	private void submit(PayChoice choice, LakalaPayResult lakalaResult) {
		String rest = rest(); // the chosen pay type pays the rest
		List<BillCheckDetails> checkDetails = new ArrayList<BillCheckDetails>();
		// No detail line is added when the card pay type is chosen or nothing is left; the card
		// and the deductions then cover the bill.
		if (!MEMBER_CARD.equals(choice.payType) && Double.valueOf(rest) > 0) {
			BillCheckDetails details = new BillCheckDetails();
			details.price = rest;
			details.payType = choice.payType;
			details.customPayTypeId = choice.customPayTypeId;
			// Set only after a scan collection; null otherwise.
			details.paymentBillId = paymentBillId;
			details.lakalaDetail = lakalaResult;
			checkDetails.add(details);
		}
		payRequest.billCheckDetails = checkDetails;
		// A direct order is saved and settled in one request, not through PayCheckOutTask.
		if (carWashRequest != null) {
			saveAndCheck();
			return;
		}
		PayCheckOutTask task = new PayCheckOutTask(activity, new TaskListener<ResponseResult<PayCheckOutResult>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<PayCheckOutResult> result) {
				if (result == null || !result.success) {
					Toast.makeText(activity, result == null ? activity.getString(R.string.error_request) : result.msg,
							Toast.LENGTH_SHORT).show();
					return;
				}
				onCheckedOut();
			}
		});
		task.setPayTypeRequest(payRequest);
		task.execute();
	}

	/** The car-wash order is saved with the checkout's choices and settled in one. */
	private void saveAndCheck() {
		SaveAndCheckRequest request = new SaveAndCheckRequest();
		request.car = carWashRequest.car;
		request.client = carWashRequest.client;
		request.customer = carWashRequest.customer;
		request.billServices = carWashRequest.billServices;
		request.billSourceTypeId = carWashRequest.billSourceTypeId;
		request.bookingBillId = carWashRequest.bookingBillId;
		request.planFinishTime = carWashRequest.planFinishTime;
		request.discount = carWashRequest.discount;
		request.cardId = carWashRequest.cardId;
		request.originalTotal = carWashRequest.originalTotal;
		request.discountAmount = carWashRequest.discountAmount;
		// For a direct order this is the items total worked out in init.
		request.paid = amountDue();
		request.waitInStore = carWashRequest.waitInStore;
		request.checkInfo = payRequest;
		SaveAndCheckBillTask task = new SaveAndCheckBillTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<BillDetailResult> result) {
				if (result == null || !result.success) {
					Toast.makeText(activity, result == null ? activity.getString(R.string.error_request) : result.msg,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Keeps the locally built bill when the answer has none.
				billDetail = result.resultObject == null ? billDetail : result.resultObject;
				// Tells the car-wash screen to close.
				post("finish_car_wash");
				onCheckedOut();
			}
		});
		task.setRequest(request);
		task.execute();
	}

	private void onCheckedOut() {
		// Posted before the bill is reloaded, so the reception lists refresh even if the reload
		// fails.
		post("update_reception_action");
		post("refresh_reception_record_condition_data");
		if (needPrintBill) {
			post(fromReceptionDetail ? "print_check_bill" : "print_check_bill_reception_detail");
		}
		// The result is set before the detail opens and the activity finishes.
		activity.setResult(Activity.RESULT_OK);
		BillMainBoardRequest request = new BillMainBoardRequest();
		request.billId = billDetail.billId;
		MainBoardTask task = new MainBoardTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<BillDetailResult> result) {
				// Falls back to the bill known here if the reload fails; the detail opens and the
				// screen closes in either case.
				BillDetailResult checkedBill = result != null && result.success && result.resultObject != null
						? result.resultObject : billDetail;
				ActivityNavigator.openCheckDetail(activity, checkedBill, true);
				activity.finish();
			}
		});
		task.setRequest(request);
		task.execute();
	}

	private static void post(String action) {
		// Receivers on the EventBus default instance match on the action string alone.
		EventMessage message = new EventMessage();
		message.setAction(action);
		EventBus.getDefault().post(message);
	}

	public void setPrinter(AidlPrinter printer) {
		this.printer = printer;
	}

	/** The terminal took the payment: the bill is settled with the chosen POS pay type. */
	public void onPaySuccess(LakalaPayResult result) {
		// Uses whichever choice is checked when the terminal answers.
		PayChoice choice = selectedChoice();
		if (choice != null) {
			submit(choice, result);
		}
	}

	/** The WeChat messages to send with the checkout; none checked means none are pushed. */
	public void setCheckedMessages(HashSet<String> checkedMessages, int state) {
		// 2 when nothing is to be pushed, 0 otherwise.
		payRequest.pushWechatMessageState = checkedMessages == null || checkedMessages.isEmpty() ? 2 : 0;
		this.checkedMessages = checkedMessages;
		showChoices();
	}

	public void setBonus(String shareCapital, String bonus) {
		payRequest.shareCapitalPrice = shareCapital;
		payRequest.bonusBalancePrice = bonus;
		showChoices();
	}

	public void setReason(String reason) {
		payRequest.billCheckRemark = reason;
		showChoices();
	}

	public void setPaymentBillId(String paymentBillId) {
		this.paymentBillId = paymentBillId;
	}

	public void setSelectedCardId(String cardId) {
		// Dropping the typed card makes rest() charge all that is left to this card.
		memberCard = null;
		payRequest.cardId = cardId;
		showChoices();
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
		// coupon must not be null here; cancelCoupon clears the pick.
		payRequest.clientCouponId = coupon.clientCouponId;
		showChoices();
	}

	public void cancelCoupon() {
		coupon = null;
		payRequest.clientCouponId = null;
		showChoices();
	}

	public void setMemberCard(MemberCard memberCard) {
		this.memberCard = memberCard;
		payRequest.cardId = memberCard.cardId;
		showChoices();
	}

	public void cancelMemberCard() {
		memberCard = null;
		payRequest.cardId = null;
		showChoices();
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public void setDepositPay(List depositPayInfoList, String balance) {
		payRequest.deposit = depositPayInfoList;
		// Replaces the balance from the pay-type answer.
		depositBalance = balance;
		showChoices();
	}

	public void cancelDeposit() {
		// depositBalance stays, but leftForCard and showChoices ignore it while deposit is null.
		payRequest.deposit = null;
		showChoices();
	}

	/**
	 * Only redraws the choices summary.
	 */
	public void updateShouQianBaTip() {
		showChoices();
	}

	public void setAvailableMemberCardCount(int count) {
		// Shown only while no card is picked.
		availableMemberCardCount = count;
		showChoices();
	}
}
