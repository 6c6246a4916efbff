package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;

import com.jalvonex.supercarstore.activity.ActivityNavigator;

public final class DialogUtils {

    /**
     * Tells the user that a function is not paid for yet; confirming opens the editions screen
     * where it can be bought.
     */
    public static void showPayDialog(final Activity activity) {
        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirmClick() {
                ActivityNavigator.openVersionOrIntroduce(activity);
            }
        });
        dialog.setTitleText("提示");
        dialog.setMessage("该功能需付费开通，是否前往购买？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("去购买");
        dialog.show();
    }
}
