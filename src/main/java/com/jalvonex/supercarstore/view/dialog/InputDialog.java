/*
 * Single-field input dialog whose buttons forward to an OnInputListener. On confirm it hands back
 * the items given to the constructor, so the callback knows which objects the input belongs to.
 * Neither button dismisses the dialog; the caller reads the text through getInputText or
 * getInputEdit and decides when to close it.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

/**
 * 单个输入框对话框
 * @param <T> 绑定的内容对象，接口回调时可获取到
 */
public class InputDialog<T> extends BaseCenterDialog {
    private TextView titleView;
    private EditText inputEdit;
    private TextView confirmButton;
    private TextView cancelButton;
    /**
     * Called from both buttons without a null check, so a listener must be supplied.
     */
    private OnInputListener<T> listener;
    // 传进来的内容对象
    private T[] items;

    /**
     * @param listener 监听器
     * @param items    绑定的内容对象
     */
    public InputDialog(Activity activity, OnInputListener<T> listener, T... items) {
        super(activity);
        this.listener = listener;
        this.items = items;
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    /**
     * Protected, so a subclass that overrides it takes over the lookup of all four views and both
     * button handlers.
     */
    protected void initViews() {
        titleView = this.findViewById(R.id.title);
        inputEdit = this.findViewById(R.id.edit_inputValue);
        confirmButton = this.findViewById(R.id.confirmButton);
        cancelButton = this.findViewById(R.id.cancelButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same items array the constructor stored, which is empty when the
                // constructor got no items.
                listener.onConfirm(items);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelClick();
            }
        });
    }

    /**
     * 设置标题，支持HTML标签
     */
    public void setTitleText(String title) {
        // The title is parsed with Html.fromHtml, so plain text containing < or & can display
        // differently from the raw string.
        titleView.setText(Html.fromHtml(title));
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
        // Places the caret after the new text so typing continues at the end.
        inputEdit.setSelection(inputEdit.length());
    }

    public void setHintText(String text) {
        inputEdit.setHint(text);
    }

    public void setInputType(int type) {
        inputEdit.setInputType(type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_input;
    }

    public interface OnInputListener<E> {
        public void onConfirm(E... items);

        public void onCancelClick();
    }

}
