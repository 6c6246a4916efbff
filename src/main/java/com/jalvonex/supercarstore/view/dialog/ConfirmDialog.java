/*
 * Two-button confirmation dialog that carries an array of options of any type back to its
 * listener. The constructors store the listener, options and optional message and then wire the
 * buttons in initViews. Each button dismisses the dialog first and then calls the listener: cancel
 * calls onCancelClick, confirm calls onConfirm with whatever options are held at click time, so
 * setOptions after construction changes what is delivered.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

/**
 * 确认对话框
 */
public class ConfirmDialog<T> extends BaseDialog {


    private TextView titleView;

    public TextView cancelButton;
    public TextView confirmButton;


    private ConfirmListener<T> listener;

    private T[] options;

    private String message;


    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * A null argument falls back to the default text; the message field itself is not updated
     * here.
     */
    public void setMessage(String message) {
        if (message == null) {
            message = "确定要退出？";
        }
        titleView.setText(message);
    }

    public void setOptions(T... options) {
        this.options = options;
    }

    public ConfirmDialog(Context context, ConfirmListener<T> listener, T... options) {
        super(context);
        this.listener = listener;
        this.options = options;
        initViews();
    }

    public ConfirmDialog(Context context, String message, ConfirmListener<T> listener, T... options) {
        super(context);
        this.listener = listener;
        this.options = options;
        this.message = message;
        initViews();
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_alert;
    }

    /**
     * Runs from the constructors after listener, options and message are set; both buttons call
     * the listener without a null check, so a listener is required.
     */
    protected void initViews() {
        titleView = findViewById(R.id.dialog_title);

        cancelButton = findViewById(R.id.confirm_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onCancelClick();
            }
        });

        confirmButton = findViewById(R.id.confirm_yes);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onConfirm(options);
            }
        });

        setMessage(message);
    }

    @Override
    protected void onClose() {

    }

    public interface ConfirmListener<E> {
        public void onConfirm(E... strOptions);

        public void onCancelClick();
    }
}
