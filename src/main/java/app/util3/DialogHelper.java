/*
 * Shows and dismisses the app's modal dialogs from static methods, so any Activity can call them:
 * a progress spinner, tip and confirm prompts that lead to a follow-up alert, a generic two-button
 * message, a neutral option dialog and a store-switch notice that navigates elsewhere. Callers get
 * button clicks through DialogCallback where one is passed; the other listeners act on their own.
 * Each dialog's cancel listener clears its static field, and the option and store-switch methods
 * refuse to open a second copy while theirs is showing.
 */
package app.util3;

import android.app.Activity;
import android.content.DialogInterface;

import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.fragment.SwitchCompanyFragment;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.dialog.NeutralMessageDialog;
import com.jalvonex.supercarstore.view.widget.MyProgressBarDialog;
import permission.LocalStore;

/**
 * Each dialog kind keeps one static reference. A new show call replaces it. The tip, message
 * and confirm listeners dismiss their own dialog; the others read the field when clicked.
 */
public class DialogHelper {
    /**
     * Both progress methods close any showing dialog before overwriting this reference.
     */
    private static MyProgressBarDialog progressDialog;
    /**
     * Cleared to null only when that dialog is cancelled; a button dismiss does not fire the
     * cancel listener, so a non-null value may belong to a dialog already closed.
     */
    public static MessageDialog messageDialog;
    public static MessageDialog tipDialog;
    public static NeutralMessageDialog optionDialog;
    public static MessageDialog confirmDialog;
    public static MessageDialog storeSwitchDialog;

    public static void showTipDialog(final Activity activity, String message) {
        // The one-element array lets the listener, created before the assignment below, reach the
        // dialog it belongs to even after a later call overwrites tipDialog.
        final MessageDialog[] shown = new MessageDialog[1];
        tipDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

            @Override
            public void onConfirmClick() {
                // Dismisses first, then shows the follow-up alert; cancel clicks do nothing here.
                shown[0].dismiss();
                AlertUtil.show(activity, "", activity.getString(com.jalvonex.supercarstore.R.string.tip_dialog_follow_up));
            }

            @Override
            public void onCancelClick() {
            }
        });

        shown[0] = tipDialog;
        tipDialog.setFinishOnBack(true);
        tipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                tipDialog = null;
            }
        });

        tipDialog.setTitleText(activity.getString(com.jalvonex.supercarstore.R.string.string_tip_title));
        tipDialog.setMessage(message);
        tipDialog.setConfirmText(activity.getString(com.jalvonex.supercarstore.R.string.string_open_setting));
        tipDialog.show();
    }

    public static void dismissProgress(Activity activity) {
        // A null or finishing activity returns early, leaving any current progress dialog and the
        // field untouched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The field is cleared only when the dialog was showing; one not showing keeps its
        // reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showProgress(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Any showing predecessor was dismissed above, so these methods keep at most one progress
        // dialog visible.
        progressDialog = new MyProgressBarDialog(activity);
        progressDialog.show();
    }

    public static void showUploadProgress(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new MyProgressBarDialog(activity);
        // Same as showProgress, but with a visible tip line saying images are uploading.
        progressDialog.setTip("图片上传中，请稍候");
        progressDialog.showTip(true);
        progressDialog.show();
    }

    public static void showMessageDialog(Activity activity, String title, String message, String cancelText, String confirmText, final DialogCallback callback) {
        // There is no check for a showing message dialog: a second call opens another and
        // overwrites messageDialog, while the first still dismisses itself through its own array
        // slot.
        final MessageDialog[] shown = new MessageDialog[1];
        messageDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {


            @Override
            public void onConfirmClick() {
                // The caller's callback runs before the dialog closes; a null callback throws only
                // at click time.
                callback.onConfirmClick();

                shown[0].dismiss();
            }

            @Override
            public void onCancelClick() {
                callback.onCancelClick();
                shown[0].dismiss();
            }
        });

        shown[0] = messageDialog;
        messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                messageDialog = null;

            }
        });
        messageDialog.setTitleText(title);
        messageDialog.setMessage(message);
        messageDialog.setCancelText(cancelText);
        messageDialog.setConfirmText(confirmText);
        messageDialog.show();
    }

    public static void showStoreSwitchDialog(final Activity activity, String message) {
        // The notice is skipped when one is already showing, the company-switch fragment is
        // resumed, or isTopActivity reports the activity is not on top.
        if ((storeSwitchDialog != null && storeSwitchDialog.isShowing())) {
            return;
        }
        if (SwitchCompanyFragment.resumed)
            return;
        if (!AppInstallUtils.isTopActivity(activity, activity.getClass().getName()))
            return;
        storeSwitchDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {


            @Override
            public void onConfirmClick() {
                // Confirm, labelled 马上续费, calls openVersionOrIntroduce and then dismisses through
                // the static field.
                ActivityNavigator.openVersionOrIntroduce(activity);
                storeSwitchDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                // This listener only navigates and does not dismiss the dialog.
                ActivityNavigator.openSwitchCompany(activity);
            }
        });

        storeSwitchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                storeSwitchDialog = null;

            }
        });

        storeSwitchDialog.setFinishOnBack(false);
        // Back presses and outside touches cannot cancel it, so the cancel listener runs only on a
        // programmatic cancel.
        storeSwitchDialog.setCancelable(false);
        storeSwitchDialog.setTitleText("提示");

        storeSwitchDialog.setMessage(message);
        storeSwitchDialog.setConfirmText("马上续费");
        //若有多个公司
        UserInfo userModel = LocalStore.getUserInfo();
        // The cancel button, labelled 切换门店, appears only when the stored user has more than one
        // company; a null user or an empty list hides it.
        if (userModel != null && !ListUtils.isEmpty(userModel.companyInfoList) && userModel.companyInfoList.size() > 1) {
            storeSwitchDialog.setCancelText("切换门店");
            storeSwitchDialog.setCancelVisible(true);
        } else
            storeSwitchDialog.setCancelVisible(false);

        storeSwitchDialog.show();
    }

    public static void showOptionDialog(Activity activity, String title, String neutralVisibleText, String message, String confirmText, boolean neutralVisible, final DialogCallback callback) {
        // Returns when an option dialog is already up, so the new title, texts and callback are
        // dropped.
        if (optionDialog != null && optionDialog.isShowing()) {
            return;
        }
        optionDialog = new NeutralMessageDialog(activity, new NeutralMessageDialog.OnActionListener() {

            @Override
            public void onConfirmClick() {
                callback.onConfirmClick();
                optionDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                callback.onCancelClick();
                optionDialog.dismiss();
            }
        });

        optionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                optionDialog = null;
            }
        });
        optionDialog.setTitleText(title);
        optionDialog.setNeutralVisible(neutralVisible);
        optionDialog.setFinishOnBack(true);
        // The confirm button is labelled with neutralVisibleText and the cancel button with the
        // confirmText argument.
        optionDialog.setConfirmText(neutralVisibleText);
        optionDialog.setMessage(message);
        optionDialog.setCancelText(confirmText);
        optionDialog.show();


    }

    /**
     * Receives the button clicks of the message and option dialogs; both methods call it before
     * dismissing.
     */
    public interface DialogCallback {
        void onCancelClick();

        void onConfirmClick();
    }

    public static void showConfirmDialog(final Activity activity) {
        // Same shape as showTipDialog, but the message comes from a fixed string resource instead
        // of a parameter.
        final MessageDialog[] shown = new MessageDialog[1];
        confirmDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {


            @Override
            public void onConfirmClick() {
                shown[0].dismiss();
                AlertUtil.show(activity, "", activity.getString(com.jalvonex.supercarstore.R.string.tip_dialog_follow_up));
            }

            @Override
            public void onCancelClick() {
            }
        });

        shown[0] = confirmDialog;
        confirmDialog.setFinishOnBack(true);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                confirmDialog = null;
            }
        });


        confirmDialog.setTitleText(activity.getString(com.jalvonex.supercarstore.R.string.string_tip_title));
        confirmDialog.setMessage(activity.getString(com.jalvonex.supercarstore.R.string.string_confirm_text));
        confirmDialog.setConfirmText(activity.getString(com.jalvonex.supercarstore.R.string.string_open_setting));
        confirmDialog.show();

    }

}
