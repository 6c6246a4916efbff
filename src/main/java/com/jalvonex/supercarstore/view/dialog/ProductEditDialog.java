/*
 * Edits a line item's unit price, discount, quantity and total and keeps them consistent. Edits to
 * price, discount or quantity go to onPriceChanged, which recomputes the total through
 * DecimalUtils.calculateAmount. Edits to the total go to onTotalChanged, which caps the total and
 * derives the discount from it against price times quantity. Both methods detach the watcher of
 * the field they rewrite so the update does not loop. Results collect in the public discount,
 * count, total and price fields and are passed to the listener on confirm; fillData must run after
 * construction because it attaches the input helpers these methods index into.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.editText.DiscountEditText;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import java.util.ArrayList;
import java.util.List;

import app.util3.DecimalUtils;
import app.util3.DiscountInputHelper;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

/**
 * 编辑单价、折扣、数量和合计的对话框
 */
public class ProductEditDialog extends BaseDialog implements OnClickListener {

	public static final String TAG = ProductEditDialog.class.getSimpleName();
	private PriceEditText etPrice;
	private DiscountEditText etDiscount;
	private PriceEditText etTotal;
	private TextView tvPriceLabel;

	private LinearLayout layoutRemark;
	private TextView tvRemark;

	private LinearLayout layoutDiscount;
	private LinearLayout layoutCount;
	private LinearLayout layoutTotal;

	private InventoryNumEditText etCount;

	private TextView tvConfirm;
	private TextView tvCancel;

	private View linePrice;
	private View lineDiscount;
	private View lineCount;
	private View lineTotal;

	private OnProductEditListener listener;

	private float initialDiscount;// 传进来的折扣

	/**
	 * discount, count and total are updated by the recalculation methods, while price is set only
	 * on confirm. discount holds 0 whenever no discount applies.
	 */
	public float discount;
	public float count;
	public String total;
	public String price;

	private Activity activity;

	@Override
	protected int getLayout() {
		return R.layout.dialog_product_edit;
	}

	public ProductEditDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setCanceledOnTouchOutside(false);
		findView();
		setListener();
		init();
	}

	private void findView() {
		etPrice = (PriceEditText) findViewById(R.id.etPrice);
		etDiscount = (DiscountEditText) findViewById(R.id.etDiscount);
		etTotal = (PriceEditText) findViewById(R.id.etTotal);
		tvPriceLabel = (TextView) findViewById(R.id.tvPriceLabel);
		layoutRemark = (LinearLayout) findViewById(R.id.layoutRemark);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		layoutDiscount = (LinearLayout) findViewById(R.id.layoutDiscount);
		layoutTotal = (LinearLayout) findViewById(R.id.layoutTotal);
		etCount = (InventoryNumEditText) findViewById(R.id.etCount);
		layoutCount = (LinearLayout) findViewById(R.id.layoutCount);

		linePrice = findViewById(R.id.linePrice);
		lineDiscount = findViewById(R.id.lineDiscount);
		lineCount = findViewById(R.id.lineCount);
		lineTotal = findViewById(R.id.lineTotal);
	}

	/**
	 * The price field's keyboard is requested 300ms later, on a Handler bound to the constructing
	 * thread's looper.
	 */
	private void init() {
		// 延迟显示键盘
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				SoftKeyboardUtils.showKeyboard(etPrice, activity);
			}
		}, 300);

	}

	/**
	 * Each focus listener recolours its own line view: blue while the field is focused, grey
	 * otherwise.
	 */
	private OnFocusChangeListener focusPriceListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				linePrice.setBackgroundColor(activity.getResources()
						.getColor(R.color.blue_2980f5));
			} else {
				linePrice.setBackgroundColor(activity.getResources()
						.getColor(R.color.gray_a0a0a0));
			}
		}

	};

	private OnFocusChangeListener focusDiscountListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				lineDiscount.setBackgroundColor(activity.getResources()
						.getColor(R.color.blue_2980f5));
			} else {
				lineDiscount.setBackgroundColor(activity.getResources()
						.getColor(R.color.gray_a0a0a0));
			}
		}

	};

	private OnFocusChangeListener focusCountListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				lineCount.setBackgroundColor(activity.getResources().getColor(
						R.color.blue_2980f5));
			} else {
				lineCount.setBackgroundColor(activity.getResources().getColor(
						R.color.gray_a0a0a0));
			}
		}

	};

	private OnFocusChangeListener focusTotalListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				lineTotal.setBackgroundColor(activity.getResources().getColor(
						R.color.blue_2980f5));
			} else {
				lineTotal.setBackgroundColor(activity.getResources().getColor(
						R.color.gray_a0a0a0));
			}
		}

	};

	/**
	 * Helpers are stored in fillData order: 0 price, 1 discount, 2 count, 3 total. onTotalChanged
	 * uses index 1 and onPriceChanged uses index 3, so both throw if called before fillData.
	 */
	private List<DiscountInputHelper> textWatchers = new ArrayList<DiscountInputHelper>();

	/**
	 * 处理合计的改变
	 */
	private void onTotalChanged() {
		String sPrice = etPrice.getText().toString();
		String sCount = etCount.getText().toString();
		// A quantity of just "." counts as empty.
		if (".".equals(sCount)) {
			sCount = "";
		}
		String sTotal = etTotal.getText().toString();

		// 根据传入的参数进行计算
		String sOrderTotal = DecimalUtils.formatRounded(DecimalUtils
				.calculateAmount(sPrice, "10", sCount));
		// 实付不能大于订单合计
		if (!TextUtils.isEmpty(sTotal)
				&& !TextUtils.isEmpty(sOrderTotal)
				&& Float.parseFloat(sTotal) > Float.parseFloat(sOrderTotal)) {
			// A total above the amount that calculateAmount gives at discount "10", which this
			// dialog treats as no discount, is replaced by that amount, and the discount field is
			// left untouched.
			etTotal.setText(sOrderTotal);
			etTotal.setSelection(etTotal.getText().length());
			total = sOrderTotal;
		} else {
			// Otherwise, detach the discount watcher so that the derived discount does not call
			// onPriceChanged and overwrite the total just typed.
			DiscountInputHelper temp = textWatchers.get(1);
			TextWatcher textWatcher = temp.getTextWatcher();
			if (null != textWatcher) {
				etDiscount.removeTextChangedListener(textWatcher);
			}

			String sMultiplyResult = "";
			if (!TextUtils.isEmpty(sCount) && !TextUtils.isEmpty(sPrice)) {
				sMultiplyResult = DecimalUtils.multiply2(sCount, sPrice);
			}
			// Without a usable quantity times price no discount can be derived, so the discount is
			// cleared and the typed total kept.
			if (TextUtils.isEmpty(sMultiplyResult)
					|| Float.parseFloat(sMultiplyResult) == 0) {
				etDiscount.setText("");
				discount = 0.0F;
				total = sTotal;
			} else {
				// An emptied total falls back to quantity times price.
				if (TextUtils.isEmpty(sTotal)) {
					etDiscount.setText("");
					discount = 0.0F;
					total = sMultiplyResult;
				} else {
					// The discount is total times 10 over quantity times price: price 50, quantity
					// 2 and total 85 give 850 over 100, which is 8.5.
					String sDiscount = DecimalUtils
							.formatOneDecimal(Float
									.parseFloat(DecimalUtils.divide(
											DecimalUtils
													.multiply2(sTotal, "10"),
											sMultiplyResult)));
					// A result of 10 or more (total not below the product) or of zero means no
					// discount, so the field is cleared and 0 is stored.
					if (Float.parseFloat(sDiscount) >= 10.0F
							|| Float.parseFloat(sDiscount) == 0) {
						etDiscount.setText("");
						initialDiscount = 0.0F;
						discount = 0.0F;
						total = sTotal;
					} else {
						initialDiscount = Float.parseFloat(sDiscount);
						etDiscount.setText(initialDiscount + "");
						discount = initialDiscount;
						total = sTotal;
					}
				}
			}
			etDiscount.addTextChangedListener(textWatcher);
		}
	}

	/**
	 * 处理价格，折扣，数量的改变
	 */
	private void onPriceChanged() {
		// Index 3 is the total field's helper. Detaching it keeps the computed total from running
		// onTotalChanged.
		DiscountInputHelper temp = textWatchers.get(3);
		TextWatcher textWatcher = temp.getTextWatcher();
		if (null != textWatcher) {
			etTotal.removeTextChangedListener(textWatcher);
		}

		String sDiscount = etDiscount.getText().toString();
		String sCount = etCount.getText().toString();
		if (".".equals(sCount)) {
			sCount = "";
		}
		// 根据传入的参数进行计算
		String sOrderTotal = DecimalUtils.calculateAmount(etPrice.getText()
				.toString(), sDiscount, sCount);

		// The watcher is reattached right after this write, before the remaining fields are
		// updated.
		etTotal.setText(sOrderTotal);
		etTotal.addTextChangedListener(textWatcher);

		float floatDiscount = TextFormatUtils.parseFloatOrZero(sDiscount);
		// Discounts of 0, or of 10 and above, are stored as 0, meaning none.
		if (floatDiscount >= 10.0F || floatDiscount == 0) {
			discount = 0.0F;
		} else {
			discount = TextFormatUtils.parseFloatOrZero(sDiscount);
		}

		// count changes only when the quantity field has text; otherwise it keeps its previous
		// value.
		if (!TextUtils.isEmpty(sCount)) {
			count = Float.parseFloat(sCount);
		}
		total = sOrderTotal;
	}

	private void setListener() {
		tvConfirm.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

		etPrice.setOnFocusChangeListener(focusPriceListener);
		etDiscount.setOnFocusChangeListener(focusDiscountListener);
		etCount.setOnFocusChangeListener(focusCountListener);
		etTotal.setOnFocusChangeListener(focusTotalListener);

		// The tags route each helper's callback in addWatcher and mark the discount field for the
		// discount check.
		etPrice.setTag("et_price");
		etDiscount.setTag("et_discount");
		etCount.setTag("et_count");
		etTotal.setTag("et_total");
	}

	public void addWatcher(final EditText editText, int decimalPlace,
			boolean addCommas) {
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
				if ("et_price".equals(tag)) {
					onPriceChanged();
				} else if ("et_discount".equals(tag)) {
					onPriceChanged();
				} else if ("et_count".equals(tag)) {
					onPriceChanged();
				} else if ("et_total".equals(tag)) {
					onTotalChanged();
				}
			}
		});
		temp.attachWatcher();
		textWatchers.add(temp);
	}

	public void fillData(String price, float count, float discount,
			String total, String remark) {
		this.initialDiscount = discount;
		this.discount = discount;
		this.total = total;
		// The price is shown only when positive; a non-numeric string would throw in
		// Float.valueOf.
		if (!TextUtils.isEmpty(price) && Float.valueOf(price) > 0) {
			etPrice.setText(price);
			etPrice.setSelection(price.length());
		}
		// String.valueOf of a float is never empty, so the quantity is always filled; for example,
		// 2 shows as "2.0".
		if (!TextUtils.isEmpty(String.valueOf(count))) {
			String sCount = String.valueOf(count);
			etCount.setText(sCount);
			etCount.setSelection(sCount.length());
		}
		// Only a discount below 10 and other than 0 is shown.
		if (discount >= 10.0F || discount == 0) {
			etDiscount.setText("");
		} else {
			etDiscount.setText(discount + "");
		}
		if (!TextUtils.isEmpty(total)) {
			etTotal.setText(total);
			etTotal.setSelection(total.length());
		}
		if (!TextUtils.isEmpty(remark)) {
			layoutRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(remark);
		} else {
			layoutRemark.setVisibility(View.GONE);
		}

		// Watchers are attached after the fields are filled, so filling triggers no recalculation.
		// This order sets the indices that the recalculation methods use, and the quantity gets
		// one decimal without formatting.
		addWatcher(etPrice, 2, true);
		addWatcher(etDiscount, 1, true);
		addWatcher(etCount, 1, false);
		addWatcher(etTotal, 2, true);

	}

	public void setCallback(OnProductEditListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvConfirm:
			if (listener != null) {
				String sCount = etCount.getText().toString();
				// An empty, "." or zero quantity is sent as 1, and an empty or zero price as
				// "0.00". Discount and total are sent as the recalculation last stored them.
				if (TextUtils.isEmpty(sCount) || ".".equals(sCount) || Float.parseFloat(sCount) == 0) {
					sCount = "1";
				}
				String sPrice = etPrice.getText().toString();
				if (TextUtils.isEmpty(sPrice) || Float.parseFloat(sPrice) == 0) {
					sPrice = "0.00";
				}
				count = Float.parseFloat(sCount);
				price = sPrice;
				listener.onConfirm(sPrice, count, discount, total);
			}
			break;
		case R.id.tvCancel:
			// Cancel only notifies the listener; neither branch dismisses the dialog.
			if (listener != null) {
				listener.onCancelClick();
			}
			break;
		default:
			break;
		}
	}

	public interface OnProductEditListener {
		void onConfirm(String price, float count, float discount, String total);

		void onCancelClick();
	}
}
