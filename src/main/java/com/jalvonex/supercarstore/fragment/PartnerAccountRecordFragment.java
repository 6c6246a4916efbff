/*
 * Shows one partner account record in a set of text views, read as a serializable
 * PartnerAccountRecordDetail extra from the host activity's intent. initView caches the activity
 * and binds the views before init fills them, since init needs both.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.PartnerAccountRecordDetail;
import com.jalvonex.supercarstore.model.State;

public class PartnerAccountRecordFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = PartnerAccountRecordFragment.class
			.getSimpleName();
	private Activity activity;
	private TextView recordCodeText;
	private TextView priceText;
	private TextView recordDateText;
	private TextView nameText;
	private TextView phoneText;
	private TextView dateCreatedText;
	private TextView payTypeText;
	private TextView operatorText;
	private TextView remarkText;

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View rootView) {
		recordCodeText = (TextView) rootView.findViewById(R.id.record_code_text);
		priceText = (TextView) rootView.findViewById(R.id.price_text);
		recordDateText = (TextView) rootView
				.findViewById(R.id.record_date_text);
		nameText = (TextView) rootView.findViewById(R.id.name_text);
		phoneText = (TextView) rootView.findViewById(R.id.phone_text);
		dateCreatedText = (TextView) rootView
				.findViewById(R.id.date_created_text);
		payTypeText = (TextView) rootView.findViewById(R.id.pay_type_text);
		operatorText = (TextView) rootView.findViewById(R.id.operator_text);
		remarkText = (TextView) rootView.findViewById(R.id.remark_text);
	}

	private void setListener() {

	}

	private void init() {
		PartnerAccountRecordDetail detail = (PartnerAccountRecordDetail) activity
				.getIntent().getSerializableExtra("PartnerAccountRecordDetail");
		// Without the extra, every field keeps the layout's default text.
		if (detail == null) {
			return;
		}
		recordCodeText.setText(detail.recordCode);
		// The price is shown after a yuan sign, joined as given with no number formatting.
		priceText.setText("¥" + detail.price);
		recordDateText.setText(detail.recordDate);
		nameText.setText(detail.name);
		phoneText.setText(detail.phone);
		dateCreatedText.setText(detail.dateCreated);
		State state = detail.payTypeOption;
		// The pay type text is set only when an option is present, using that option's
		// description.
		if (state != null) {
			payTypeText.setText(state.getDesc());
		}
		operatorText.setText(detail.operatorName);
		remarkText.setText(detail.remark);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getContentView() {
		return R.layout.partner_account_record_fragment;
	}
}
