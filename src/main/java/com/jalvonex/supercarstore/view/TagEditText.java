/*
 * Wraps an inflated text field and clear button into one view. The clear button empties the field,
 * and a text watcher shows the button and removes the hint while there is text, restoring both
 * when the field is emptied. Each change is then forwarded to an optional listener.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;

public class TagEditText extends LinearLayout {
    private EditText input;
    private ImageView clearButton;
    private String hint;
    private TextChangeListener listener;

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Order matters: findViewById needs the inflated children, and the listeners use the bound
        // fields.
        initView(context);
        bindViews();
        setListeners();
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_tag_edittext, this, true);
    }

    private void bindViews() {
        input = (EditText) findViewById(R.id.input);
        clearButton = (ImageView) findViewById(R.id.clear_button);
    }


    private void setListeners() {
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText fires the watcher, which already hides the button and restores the hint.
                setText("");
                clearButton.setVisibility(GONE);
            }
        });
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                // The hint comes from the field set by setHint2, so it is null until that has been
                // called.
                input.setHint(TextUtils.isEmpty(s) ? hint : "");
                if(listener!=null) {
                    // Fires for setText calls as well as typing.
                    listener.onTextChanged4(s);
                }
            }
        });
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setHint2(String text) {
        // Stored so the watcher can put it back each time the text becomes empty.
        hint = text;
        input.setHint(hint);
    }

    public void setText(String text) {
        input.setText(text);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public interface TextChangeListener {
        void onTextChanged4(Editable s);
    }
}
