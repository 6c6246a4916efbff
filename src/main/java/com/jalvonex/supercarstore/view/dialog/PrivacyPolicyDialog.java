/*
 * Shows a non-cancelable agreement dialog built on MessageDialog, with the two agreement titles in
 * its text made tappable to open their pages. Agreeing reports true, stores false with
 * LocalStore.setShowPrivacyAgreementDialog and closes the dialog; declining reports false, stores
 * true, closes the dialog and finishes all activities through ActivityNavigator.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.base.CommonCallback;

import permission.LocalStore;

/**
 * @description: 隐私政策协议
 */

public class PrivacyPolicyDialog {

    /**
     * Holds the most recent dialog until one of its buttons closes it. Both callbacks dismiss
     * through getDialog, so a second
     * showPolicy call replaces the reference used by the first dialog's buttons, and once one
     * has closed it the other's buttons find none.
     */
    private static MessageDialog dialog;

    public static void showPolicy(final Activity activity, CommonCallback<Boolean> listener) {
        dialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                // The listener is optional; it hears the answer before the flag is saved and the
                // dialog closed.
                if(listener!=null){
                    listener.onCall(false);
                }
                LocalStore.setShowPrivacyAgreementDialog(true);
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                dialog = null;
               // Declining ends by finishing all activities, after the flag has been saved as
               // true.
               ActivityNavigator.finishAllActivities();
            }

            @Override
            public void onConfirmClick() {
                if(listener!=null){
                    listener.onCall(true);
                }
                LocalStore.setShowPrivacyAgreementDialog(false);
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                dialog = null;
            }
        });
        dialog.setTitleText("用户协议与隐私政策");
        TextView textView = dialog.getMessageView();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("感谢使用超级车店。依据最新法律要求，在您同意并授权的基础上，我们可能会收集您的个人注册信息，位置信息，设备信息等，请您在使用前仔细阅读并理解《用户协议》和《隐私政策》。\n如您同意《用户协议》和《隐私政策》，请点击“同意”后使用我们的产品和服务");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openUserAgreement(activity);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openPrivacyPolicy(activity);
            }
        };
        // Offsets are fixed character indexes into the text above: 70 to 76 covers the first
        // 《用户协议》 and 77 to 83 the first 《隐私政策》, six characters each with 和 between them. Any edit
        // before or inside these titles shifts them.
        spannableStringBuilder.setSpan(clickableSpan1, 70, 76, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan2, 77, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_blue)), 70, 76, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_blue)), 77, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
        dialog.setConfirmText("同意");
        dialog.setCancelVisible(true);
        dialog.setCancelText("不同意并退出");
        // Not cancelable, so the back key cannot close it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Package-private accessor for the current static dialog, null once a button has closed it.
     */
    static MessageDialog getDialog(){
        return dialog;
    }

}
