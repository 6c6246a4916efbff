/*
 * Shows a text field for the reason of a reverse settlement and returns its trimmed text to the
 * host through getReason.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;

public class ReverseSettlementReasonFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ReverseSettlementReasonFragment.class.getSimpleName();
    private Activity activity;
    private EditText reasonEdit;

    private void findViews(View view) {
        reasonEdit = (EditText) view.findViewById(R.id.et_reason);
    }

    private void init() {
    }

    private void setListener() {
    }

    /**
     * Returns the trimmed reason. When nothing was entered, it shows a toast and returns an empty
     * string, so callers must treat an empty result as not valid.
     */
    public String getReason() {
        String result = "";
        String reason = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(activity, "请输入反结算原因", Toast.LENGTH_SHORT).show();
        } else {
            result = reason;
        }
        return result;
    }

    @Override
    protected int getContentView() {
        return R.layout.inflater_reverse_settlement_reason;
    }

    @Override
    protected void initView(View content) {
        activity = getActivity();
        findViews(content);
        setListener();
        init();
    }

    @Override
    public void onClick(View view) {

    }
}
