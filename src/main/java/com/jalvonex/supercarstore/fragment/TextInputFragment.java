/*
 * A reusable text-entry screen set up through intent extras: hint, maximum length, initial text,
 * whether empty input is allowed, and whether a confirm dialog is shown first. A valid submit
 * returns the trimmed text under "reason" with RESULT_OK and finishes the host activity. initView
 * caches the activity, finds the views, wires the button and then applies the extras.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import org.android.tools.Toast.ToastUtils;

/**
 * 文本输入fragment
 * 
 * 
 */
public class TextInputFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = TextInputFragment.class
			.getSimpleName();
	private Activity activity;
	private EditText inputField;
	private Button confirmButton;
	private String hint;
	private String dialogContent;

	private MessageDialog dialog;

	/**
	 * Trims again at the moment of returning, so the caller never receives leading or trailing
	 * spaces.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("reason", this.inputField
				.getText().toString().trim());
		this.activity.setResult(Activity.RESULT_OK, intent);
		this.activity.finish();
	}

	private void findViews(View view) {
		this.inputField = (EditText) view.findViewById(R.id.et_text_hint);
		this.confirmButton = (Button) view.findViewById(R.id.btn_add);
	}

	/**
	 * A new dialog is built on every call and stored so its listener can reach it through
	 * getDialog. Cancel only dismisses it. Confirm dismisses it and then returns the result.
	 */
	private void showConfirmDialog() {
		this.dialog = new MessageDialog(activity,
				new MessageDialog.OnActionListener() {

					@Override
					public void onCancelClick() {
						TextInputFragment.getDialog(TextInputFragment.this)
								.dismiss();

					}

					@Override
					public void onConfirmClick() {
						TextInputFragment.getDialog(TextInputFragment.this)
								.dismiss();
						TextInputFragment.returnInputResult(TextInputFragment.this);
					}
				});
		this.dialog.setTitleText("温馨提示");
		this.dialog.setMessage(this.dialogContent);
		this.dialog.setConfirmText("确定");
		this.dialog.show();
	}

	private void init() {
		this.hint = this.activity.getIntent().getStringExtra(
				"textInputHint");
		this.dialogContent = this.activity.getIntent().getStringExtra(
				"textDialogContent");
		// The default of 0 means no length limit. When a limit is set, setFilters replaces any
		// filters the field already had.
		int maxInput = this.activity.getIntent().getIntExtra(
				"maxInput", 0);
		String initInputText = this.activity.getIntent().getStringExtra(
				"inputText");
		this.inputField.setHint(hint);
		if (maxInput != 0) {
			InputFilter[] filters = { new InputFilter.LengthFilter(maxInput) };
			this.inputField.setFilters(filters);
		}
		// Pre-fills the field and puts the cursor after the supplied text.
		if (!TextUtils.isEmpty(initInputText)) {
			this.inputField.setText(initInputText);
			this.inputField.setSelection(initInputText.length());
		}
	}

	private void setListener() {
		this.confirmButton.setOnClickListener(this);
	}

	@Override
	protected void initView(View view) {
		this.activity = this.getActivity();
		this.findViews(view);
		this.setListener();
		this.init();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_add_text;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add: {
			// Input that is empty after trimming, such as "   ", is rejected unless
			// "inputTextNullable" is true. In that case a toast shows the hint text as the
			// message.
			String text = this.inputField.getText().toString().trim();
			boolean inputCanBeNull = this.activity.getIntent()
					.getBooleanExtra("inputTextNullable",
							false);
			if (inputCanBeNull || !TextUtils.isEmpty(text)) {
				if (this.activity.getIntent().getBooleanExtra(
						"showConfirmDialog", false)) {
					this.showConfirmDialog();
				} else {
					this.returnResult();
				}
			} else {
				ToastUtils.showSampleToast(this.activity, this.hint);
			}
			break;
		}
		}
	}

	/**
	 * Static accessors that the dialog listener uses to reach the private dialog and returnResult.
	 */
	static MessageDialog getDialog(TextInputFragment textInputFragment) {
		return textInputFragment.dialog;
	}

	static void returnInputResult(TextInputFragment textInputFragment) {
		textInputFragment.returnResult();
	}
}
