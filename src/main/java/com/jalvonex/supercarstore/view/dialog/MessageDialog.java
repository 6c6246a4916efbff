/*
 * Two-button message dialog whose title, message and button texts are set after construction; it
 * reports the pressed button to an optional OnActionListener. Either button dismisses the dialog
 * before the listener runs. setFinishOnBack turns the back key into finishing the host activity
 * instead of the default back handling.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener {

	private static final String TAG = MessageDialog.class.getSimpleName();

	private TextView titleView;

	private TextView messageView;

	private TextView cancelButton;

	private TextView confirmButton;

	private OnActionListener listener;

	private Activity activity;

	/**
	 * False by default, so the back key keeps the Dialog default behavior until
	 * setFinishOnBack(true) is called.
	 */
	private boolean finishOnBack;

	public MessageDialog(Activity activity, OnActionListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;

		// A touch outside does not close the dialog.
		setCanceledOnTouchOutside(false);
		findView();
		setListener();
		init();
	}

	public void init() {

	}

	private void findView() {
		titleView = findViewById(R.id.title);
		messageView = findViewById(R.id.message);
		cancelButton = findViewById(R.id.cancelButton);
		confirmButton = findViewById(R.id.confirmButton);
	}

	private void setListener() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public TextView getMessageView() {
		return messageView;
	}

	public void setCancelText(String cancelText) {
		cancelButton.setText(cancelText);
	}

	/**
	 * 取消按钮是否可见
	 */
	public void setCancelVisible(boolean visibility) {
		cancelButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * 确定按钮是否可以单击
	 */
	public void setConfirmEnabled(boolean enable) {
		// A disabled confirm button ignores clicks, so onConfirmClick cannot fire until the button
		// is enabled again.
		confirmButton.setEnabled(enable);
	}

	public void setConfirmText(String conformText) {
		confirmButton.setText(conformText);
	}

	public void setConfirmVisible(boolean visibility) {
		confirmButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setFinishOnBack(boolean finishOnBack) {
		this.finishOnBack = finishOnBack;
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	@Override
	public void onBackPressed() {
		// With finishOnBack set, the back key finishes the host activity and super.onBackPressed
		// is skipped, so the dialog's own back handling does not run.
		if (finishOnBack) {
			activity.finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			// Dismisses first, then notifies; with a null listener the click only closes the
			// dialog.
			dismiss();
			if (listener != null) {
				listener.onCancelClick();
			}
			break;

		case R.id.confirmButton:
			dismiss();
			if (listener != null) {
				listener.onConfirmClick();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.dialog_message;
	}

	public interface OnActionListener {
		public void onCancelClick();

		public void onConfirmClick();
	}

}
