/*
 * Collects a discount and a paid amount for an order total and keeps the two in step. The discount
 * is on a ten-point scale, so paid equals total times discount divided by 10, and editing either
 * field recomputes the other. The constructor binds views, click and focus listeners and field
 * tags, and opens the keyboard on the discount field. fillData must be called next, because it
 * stores the total and attaches the input helpers that the recalculation depends on. While one
 * field is rewritten, the other field's text watcher is detached so the change does not echo back.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.DiscountEditText;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import java.util.ArrayList;
import java.util.List;

import app.util3.DecimalUtils;
import app.util3.DiscountInputHelper;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

public class PaymentDialog extends BaseDialog implements OnClickListener {

	private static final String TAG = PaymentDialog.class.getSimpleName();
	private LinearLayout layoutDiscount;
	private TextView tvOrderTotal;
	private DiscountEditText etDiscount;
	private PriceEditText etPaid;
	private TextView tvConfirm;
	private TextView tvCancel;
	private View linePaid;
	private View linePrice;

	private String orderTotal;
	private String paidAmount;

	private boolean discountChangeable;

	private OnPaymentListener listener;

	private Activity activity;

	public PaymentDialog(Activity activity, OnPaymentListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		setCanceledOnTouchOutside(false);
		
		findView();
		setListener();
		init();
	}

	private void findView() {
		layoutDiscount = (LinearLayout) findViewById(R.id.layoutDiscount);
		tvOrderTotal = (TextView) findViewById(R.id.tvOrderTotal);
		etDiscount = (DiscountEditText) findViewById(R.id.etDiscount);
		etPaid = (PriceEditText) findViewById(R.id.etPaid);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		tvCancel = (TextView) findViewById(R.id.tvCancel);

		linePrice = findViewById(R.id.linePrice);
		linePaid = findViewById(R.id.lineDiscount);
	}

	private void init() {
		SoftKeyboardUtils.showKeyboard(etDiscount, activity);
	}

	private OnFocusChangeListener focusDiscountListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus on the discount field recolours the view bound as linePrice: blue while
			// focused, grey otherwise.
			if (hasFocus) {
				linePrice.setBackgroundColor(activity.getResources().getColor(
						R.color.blue_2980f5));
			} else {
				linePrice.setBackgroundColor(activity.getResources().getColor(
						R.color.gray_a0a0a0));
			}
		}

	};

	private OnFocusChangeListener focusPaidListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				linePaid.setBackgroundColor(activity.getResources().getColor(
						R.color.blue_2980f5));
			} else {
				linePaid.setBackgroundColor(activity.getResources().getColor(
						R.color.gray_a0a0a0));
			}
		}

	};

	/**
	 * Helpers are stored in the order fillData adds them: index 0 watches the discount field and
	 * index 1 the paid field. The recalculation methods read these indices, so they throw if
	 * called before fillData.
	 */
	private List<DiscountInputHelper> textWatchers = new ArrayList<DiscountInputHelper>();

	/**
	 * 处理实付的改变
	 */
	private void onPaidChanged() {
		// Detach the discount watcher so that writing the derived discount does not call
		// onDiscountChanged and rewrite the paid field.
		DiscountInputHelper temp = textWatchers.get(0);
		TextWatcher textWatcher = temp.getTextWatcher();
		if (null != textWatcher) {
			etDiscount.removeTextChangedListener(textWatcher);
		}
		String sPaid = etPaid.getText().toString();
		// An empty paid amount falls back to the full total, and a zero paid amount clears the
		// discount.
		if (TextUtils.isEmpty(sPaid)) {
			etDiscount.setText("");
			paidAmount = orderTotal;
		} else if (Float.parseFloat(sPaid) == 0) {
			etDiscount.setText("");
			paidAmount = "0";
		} else if (!TextUtils.isEmpty(orderTotal)
				&& Float.parseFloat(orderTotal) != 0) {
			// The discount is paid times 10 over the total: paid 170 on a total of 200 gives 8.5.
			String sDiscount = DecimalUtils.formatOneDecimal(Float
					.parseFloat(DecimalUtils.divide(
							DecimalUtils.multiply2(sPaid, "10"), orderTotal)));
			// A result of 10 or above means paid is at least the total, so no discount is shown;
			// for example, paid 250 on 200 gives 12.5. A result whose one-decimal form is zero is
			// shown as "0".
			if (Float.parseFloat(sDiscount) >= 10.0F) {
				etDiscount.setText("");
				paidAmount = sPaid;
			} else {
				if (Float.valueOf(sDiscount) == 0) {
					etDiscount.setText("0");
				} else {
					etDiscount.setText(sDiscount);
				}
				paidAmount = sPaid;
			}
		} else {
			// With an empty or zero total no discount can be derived, so only the paid amount is
			// kept.
			paidAmount = sPaid;
		}
		if (null != textWatcher) {
			etDiscount.addTextChangedListener(textWatcher);
		}
	}

	/**
	 * 处理折扣的改变
	 */
	private void onDiscountChanged() {
		// Detach the paid field's watcher (index 1) for the same reason, and restore it at the
		// end.
		DiscountInputHelper temp = textWatchers.get(1);
		TextWatcher textWatcher = temp.getTextWatcher();
		if (null != textWatcher) {
			etPaid.removeTextChangedListener(textWatcher);
		}

		String sDiscount = etDiscount.getText().toString().trim();
		// An empty or zero discount means full price, so paid becomes the rounded total.
		if (TextUtils.isEmpty(sDiscount)
				|| Float.parseFloat(sDiscount) == 0) {
			String sTotalAmount = DecimalUtils.formatRounded(orderTotal);
			paidAmount = sTotalAmount;
			etPaid.setText(sTotalAmount);
		} else {
			// Paid is the discount over 10 times the total, kept to one decimal and then rounded:
			// discount 8.5 on a total of 200 gives 0.85 times 200, which is 170.
			String sTotalAmount = DecimalUtils.formatRounded(DecimalUtils
					.formatOneDecimal(Float.parseFloat(DecimalUtils
							.multiply2(DecimalUtils.divide(sDiscount, "10"), orderTotal))));
			paidAmount = sTotalAmount;
			etPaid.setText(sTotalAmount);
		}
		if (null != textWatcher) {
			etPaid.addTextChangedListener(textWatcher);
		}
	}

	private void setListener() {
		tvConfirm.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

		etDiscount.setOnFocusChangeListener(focusDiscountListener);
		etPaid.setOnFocusChangeListener(focusPaidListener);

		etDiscount.setTag("et_discount");
		etPaid.setTag("et_paid");
	}

	public void addWatcher(final EditText editText, int decimalPlace,
			boolean addCommas) {
		// The tag set in setListener picks the behaviour, so the field must already be tagged;
		// otherwise getTag returns null and toString throws.
		String tag = editText.getTag().toString();

		DiscountInputHelper temp = new DiscountInputHelper(activity, editText);

		if ("et_discount".equals(tag)) {
			temp.setDiscountCheck(true);
		}
		temp.setDecimalPlaces(decimalPlace);
		temp.setFormatEnabled(addCommas);
		temp.setListener(new DiscountInputHelper.OnInputListener() {
			@Override
			public void onValueChanged(String value, String tag) {
				if ("et_discount".equals(tag)) {
					onDiscountChanged();
				} else if ("et_paid".equals(tag)) {
					// When the discount is not editable, a paid amount above the total is refused
					// with a toast and reset to the total; for example, 150 on a total of 100
					// becomes 100 with the discount cleared. Otherwise the discount is derived as
					// usual.
					if (discountChangeable) {
						onPaidChanged();
					} else {
						String sPaid = etPaid.getText().toString();
						if (!TextUtils.isEmpty(sPaid)
								&& !TextUtils.isEmpty(orderTotal)
								&& Float.valueOf(sPaid) > Float
										.valueOf(orderTotal)) {
							Toast.makeText(activity, "实付不能大于订单合计",
									Toast.LENGTH_SHORT).show();
							etDiscount.setText("");
							paidAmount = orderTotal;
							etPaid.setText(orderTotal);
							etPaid.setSelection(orderTotal.length());
						} else {
							onPaidChanged();
						}
					}
				}
			}
		});
		// Each helper is added to the list after attaching, so the list order matches the call
		// order in fillData.
		temp.attachWatcher();
		textWatchers.add(temp);
	}

	public void fillData(float discount, String orderTotal, String paidAmount) {
		// Empty inputs default to "0". The text is set before the watchers are attached, so
		// filling does not trigger recalculation.
		if (TextUtils.isEmpty(orderTotal)) {
			orderTotal = "0";
		}
		this.orderTotal = orderTotal;

		if (TextUtils.isEmpty(paidAmount)) {
			paidAmount = "0";
		}
		this.paidAmount = paidAmount;
		tvOrderTotal.setText(orderTotal);

		etDiscount.setText(TextFormatUtils.floatToText(discount));
		if (!TextUtils.isEmpty(TextFormatUtils.floatToText(discount))) {
			etDiscount.setSelection(TextFormatUtils.floatToText(discount)
					.length());
		}

		etPaid.setText(paidAmount);
		etPaid.setSelection(paidAmount.length());

		// The discount takes one decimal and paid takes two, both formatted. This call order fixes
		// the indices that onPaidChanged and onDiscountChanged read.
		addWatcher(etDiscount, 1, true);
		addWatcher(etPaid, 2, true);

	}

	public void setDiscountChangeable(boolean discountChangeable) {
		this.discountChangeable = discountChangeable;
	}

	public void setDiscountRowVisible(boolean visible) {
		if (visible) {
			layoutDiscount.setVisibility(View.VISIBLE);
		} else {
			layoutDiscount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvConfirm:
			if (listener != null) {
				SoftKeyboardUtils.hideKeyboard(etDiscount, activity);
				String sDiscount = etDiscount.getText().toString();
				// An empty discount is reported as 0. The paid amount sent is the last value the
				// recalculation stored, not a fresh read of the field.
				float discount = 0;
				if (TextUtils.isEmpty(sDiscount)) {
					discount = 0;
				} else {
					discount = Float.parseFloat(sDiscount);
				}
				listener.onConfirm(discount, paidAmount);
			}
			break;
		case R.id.tvCancel:
			// Cancel only hides the keyboard and notifies; neither branch dismisses the dialog,
			// which leaves closing to the listener.
			if (listener != null) {
				SoftKeyboardUtils.hideKeyboard(etDiscount, activity);
				listener.onCancelClick();
			}
			break;
		}
	}

	public interface OnPaymentListener {
		void onConfirm(float discount, String paidAmount);

		void onCancelClick();
	}

	public interface OnPaymentBackListener extends OnPaymentListener {
		void onBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only listeners that implement OnPaymentBackListener hear back presses, and the key
			// still goes to the default handling afterwards.
			if (listener != null && listener instanceof OnPaymentBackListener) {
				((OnPaymentBackListener) listener).onBack();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getLayout() {
		return R.layout.dialog_payment;
	}

}
