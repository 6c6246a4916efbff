/*
 * Edits a single remark text. The text passed in the "remark" intent extra is placed in the
 * editor, and confirming returns the edited text to the caller as the "remark" extra with
 * RESULT_OK, then finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;

@SuppressLint("UseSparseArrays")
public class RemarkEditFragment extends BaseProgressFragment {
    private static final String TAG = RemarkEditFragment.class.getSimpleName();
    private Activity activity;


    private EditText remarkEdit;
    private Button confirmButton;

    private void findViews(View view) {
        remarkEdit = (EditText) view.findViewById(R.id.et_remark);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
    }


    /**
     * Only a non-empty remark is shown, with the cursor moved to its end so typing continues after
     * it.
     */
    private void init() {
        String remark = activity.getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(remark)) {
            remarkEdit.setText(remark);
            remarkEdit.setSelection(remark.length());
        }
    }

    private void setListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRemark();
            }
        });
    }

    /**
     * Returns whatever is in the editor, including an empty string, to the activity that started
     * this one for a result.
     */
    public void submitRemark() {
        String remark = remarkEdit.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("remark", remark);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_remark_edit;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }
}
