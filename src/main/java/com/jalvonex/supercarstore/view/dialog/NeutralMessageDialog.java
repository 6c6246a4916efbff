/*
 * Message dialog with cancel, confirm and an extra neutral button. Its texts are set after
 * construction, each button dismisses before any callback, and setFinishOnBack makes the back key
 * finish the host activity. The neutral button only dismisses, because OnActionListener has no
 * method for it.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

public class NeutralMessageDialog extends BaseDialog implements View.OnClickListener {

	private static final String TAG = NeutralMessageDialog.class.getSimpleName();

	private TextView titleView;

	private TextView messageView;

	private TextView cancelButton;

	private TextView confirmButton;

	private TextView neutralButton;
	
	private OnActionListener listener;

	private Activity activity;

	/**
	 * Default false keeps the Dialog default back handling.
	 */
	private boolean finishOnBack;

	public NeutralMessageDialog(Activity activity, OnActionListener listener) {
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
		neutralButton = findViewById(R.id.neutralButton);
		messageView = findViewById(R.id.message);
		cancelButton = findViewById(R.id.cancelButton);
		confirmButton = findViewById(R.id.confirmButton);
	}

	private void setListener() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
	}

	public void setCancelText(String cancelText) {
		cancelButton.setText(cancelText);
	}

	/**
	 * Shows or hides the neutral button. Nothing in this class sets its visibility otherwise, so
	 * until this is called the layout decides.
	 */
	public void setNeutralVisible(boolean visibility) {
		neutralButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public void setConfirmText(String conformText) {
		confirmButton.setText(conformText);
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
		// When finishOnBack is set, the host activity is finished and super.onBackPressed is
		// skipped.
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
			dismiss();
			if (listener != null) {
				listener.onCancelClick();
			}
			break;
		// Neutral closes the dialog and calls nothing on the listener.
		case R.id.neutralButton:
			dismiss();
			break;
		// Dismiss runs before onConfirmClick; with a null listener the click only closes the
		// dialog.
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
		return R.layout.dialog_message_neutral;
	}

	public interface OnActionListener {
		public void onCancelClick();

		public void onConfirmClick();
	}

}
