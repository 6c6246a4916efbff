package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A search box: a search icon, the text field, a clear button that shows while there is text,
 * and an optional action button (a scan button) at the end. Every text change is handed to the
 * OnSearchTextChangedListener; the clear button empties the field and calls the OnClearListener,
 * which alone hears of that change when it is set.
 */
public class ClearEditTextForSearch extends LinearLayout {

    public interface OnClearListener {
        void onClear();
    }

    public interface ClearListener extends OnClearListener {
    }

    /** Gets each change of the text; implement whichever of the three names suits. */
    public interface OnSearchTextChangedListener {
        default void onTextChanged(Editable s) {
            onSearchTextChanged(s);
        }

        default void onSearchTextChanged(Editable s) {
            afterTextChanged(s);
        }

        default void afterTextChanged(Editable s) {
        }
    }

    public interface ClickListener {
        void onClick();
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    private final ImageView searchIcon;
    private final EditText editText;
    private final ImageView clearButton;
    private final ImageView actionButton;
    private OnClearListener onClearListener;
    private OnSearchTextChangedListener onSearchTextChangedListener;

    public ClearEditTextForSearch(Context context) {
        this(context, null);
    }

    public ClearEditTextForSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSearchTextChangedListener textListener = onSearchTextChangedListener;
                onSearchTextChangedListener = onClearListener != null ? null : textListener;
                editText.setText("");
                onSearchTextChangedListener = textListener;
                if (onClearListener != null) {
                    onClearListener.onClear();
                }
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        actionButton = new ImageView(context);
        actionButton.setImageResource(android.R.drawable.ic_menu_camera);
        actionButton.setVisibility(View.GONE);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                resetState();
                if (onSearchTextChangedListener != null) {
                    onSearchTextChangedListener.onTextChanged(s);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getSearchText() {
        return editText.getText().toString();
    }

    public String getInputText() {
        return getSearchText();
    }

    public String getText() {
        return getSearchText();
    }

    public String getKeyword() {
        return getSearchText();
    }

    public String getSearchKey() {
        return getSearchText();
    }

    public void setInputText(String text) {
        editText.setText(text);
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    /** Empties the field; the text listener hears of it, the clear listener does not. */
    public void clearText() {
        editText.setText("");
    }

    public void setOnClearListener(OnClearListener listener) {
        onClearListener = listener;
    }

    public void setOnSearchTextChangedListener(OnSearchTextChangedListener listener) {
        onSearchTextChangedListener = listener;
    }

    /** Focus changes of the text field, which is what takes the focus. */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener);
    }

    public void setEditTextSize(int sp) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void hideSearchIcon() {
        searchIcon.setVisibility(View.GONE);
    }

    /** Shows the clear button only while the field holds text. */
    public void resetState() {
        clearButton.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
    }

    public void setupWatcher() {
        resetState();
    }

    public void initSearchView() {
        resetState();
    }

    public void setupSearch() {
        resetState();
    }

    public void prepare() {
        resetState();
    }

    public void showActionButton() {
        actionButton.setVisibility(View.VISIBLE);
    }

    /** The action button at the end of the box. */
    public View getSearchButton() {
        return actionButton;
    }

    public View getActionButton() {
        return actionButton;
    }

    public View getButtonView() {
        return actionButton;
    }

    public View getCancelButton() {
        return actionButton;
    }

    /** Shows the action button and calls the listener when it is clicked. */
    public void setOnActionClickListener(final ClickListener listener) {
        showActionButton();
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setOnClickAction(ClickListener listener) {
        setOnActionClickListener(listener);
    }
}
