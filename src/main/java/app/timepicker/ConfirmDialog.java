/*
 * Two-button confirmation dialog whose title, message and button texts are set after construction.
 * The constructor looks up the four text views, points both buttons at this dialog's click handler
 * and stops the dialog from being closed by the back key or an outside touch. A click on either
 * button dismisses the dialog first and then notifies the optional listener, so the listener runs
 * after the dialog is already closed.
 */
package app.timepicker;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.BaseDialog;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener{

    private static final String TAG = ConfirmDialog.class.getSimpleName();

    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;
    private ConfirmListener clickListener;
    private Activity activity;

    /**
     * Receives the user's choice; both methods are called only after dismiss has run.
     */
    public interface ConfirmListener{
        void onCancelClick();
        void onConfirmClick();
    }

    public ConfirmDialog(Activity activity, ConfirmListener cl) {
        super(activity);
        this.activity = activity;
        this.clickListener = cl;
        setCanceledOnTouchOutside(false);
        // findView must run before setListener, because setListener uses the button fields that
        // findView fills.
        findView();
        setListener();
        init();
    }

    private void findView() {
        titleView = (TextView) findViewById(R.id.tv_title_view);
        messageView = (TextView) findViewById(R.id.tv_message_view);
        cancelButton = (TextView) findViewById(R.id.tv_cancel_view);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_view);
    }

    private void setListener() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setCancelText(String cancelText) {
        this.cancelButton.setText(cancelText);
    }

    /**
     * GONE takes the cancel button out of the layout rather than leaving an empty gap.
     */
    public void setCancelVisible(boolean visible) {
        this.cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmEnabled(boolean enabled) {
        this.confirmButton.setEnabled(enabled);
    }

    public void setConfirmText(String confirmText) {
        this.confirmButton.setText(confirmText);
    }

    public void setMessageText(String messageText) {
        this.messageView.setText(messageText);
    }

    public void setTitleText(String titleText) {
        this.titleView.setText(titleText);
    }

    public void init() {
        // Together with setCancelable(false), neither the back key nor an outside touch closes the
        // dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel_view:
                dismiss();
                // The listener is optional; without one the click only dismisses.
                if(clickListener != null){
                    clickListener.onCancelClick();
                }
                break;
            case R.id.tv_confirm_view:
                dismiss();
                if(clickListener != null){
                    clickListener.onConfirmClick();
                }
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_custom_view;
    }
}
