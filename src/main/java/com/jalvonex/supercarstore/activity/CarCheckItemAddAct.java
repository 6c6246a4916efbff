/*
 * Hosts the fragment for adding a check item suggestion. A text button asks the fragment to save,
 * and a back handler confirms before leaving. Back presses show a confirm dialog: confirming
 * finishes the activity, while cancelling keeps the screen and its edits open.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.AddCheckItemFragment;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

/**
 * 摘要：新增检车项目建议
 */
public class CarCheckItemAddAct extends TitleWithLeftIconFragAct {
    /**
     * Request code that CarCheckItemListAct compares against when a result comes back, to decide
     * whether to reload its list.
     */
    public static int REQUEST_CODE = 3333;
    private static String title = "建议新增";
    private Activity activity;
    private AddCheckItemFragment addFragment = new AddCheckItemFragment();
    private ConfirmDialog<Void> exitDialog;
    /**
     * Confirm closes the screen. Cancel has an empty body, so the dialog just goes away and
     * editing continues.
     */
    private ConfirmDialog.ConfirmListener<Void> exitListener = new ConfirmDialog.ConfirmListener<Void>() {
        @Override
        public void onConfirm(Void... params) {
            finish();
        }

        @Override
        public void onCancelClick() {

        }
    };

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return addFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    private void updateTitle() {
        addFeedbackButton();
    }

    private void addFeedbackButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout saveLayout = (LinearLayout) inflater.inflate(R.layout.view_text_button, null);

        TextView saveText = ((TextView) saveLayout.findViewById(R.id.view_text));
        saveText.setText("反馈");
        // The listener is on the text view, so only taps on the text call save.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment.save();
            }
        });
        setSlotView(saveLayout, 0, true);
    }

    @Override
    protected void goBack() {
        // The dialog is built on the first back press and reused afterwards. The isShowing check
        // stops a second show while it is already open.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog<Void>(this, "确定要退出？", exitListener);
            exitDialog.setMessage("确定放弃编辑？");
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }
}
