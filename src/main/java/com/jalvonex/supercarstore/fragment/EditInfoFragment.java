/*
 * Lets the user change their password and then signs them out. A tap on the change row opens
 * ChangePasswordDialog, and its confirm passes the three entered strings to submitChange. That
 * runs ChangePasswordTask behind a progress dialog. On success it dismisses the dialog and calls
 * submitRequest, which starts LogoutTask and, as soon as that task begins, schedules the move to
 * the login screen. Every callback uses the activity captured in initView, so initView must run
 * before any click.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ChangePasswordDialog;

import app.task2.ChangePasswordTask;
import app.task2.LogoutTask;

public class EditInfoFragment extends BaseProgressFragment implements OnClickListener{
    private static final String TAG = EditInfoFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout changeButton;// 修改密码
    private ChangePasswordDialog editDialog;
    private void init() {
    }

    private void findViews(View contentView) {
        changeButton = (LinearLayout) contentView.findViewById(R.id.lay_personal_setting_two);
    }
    /**
     * Calls logoutAndOpenLogin 500 ms after this method runs, through a handler on the calling
     * thread. Because it is started from onPreExecute, the navigation does not wait for the logout
     * result.
     */
    private void finishAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityNavigator.logoutAndOpenLogin(activity);
            }
        }, 500);
    }
    private void setListener() {
        changeButton.setOnClickListener(this);
    }
    /**
     * 注销
     */
    public void submitRequest(){
        // onPostExecute ignores the result, so a logout success or failure does not change what
        // the user sees.
        LogoutTask logoutTask = new LogoutTask(activity,
                new TaskListener<ResponseResult<Void>>() {
                    @Override
                    public void onPreExecute() {
                        finishAfterDelay();
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<Void> result) {
                    }
                });
        logoutTask.execute();
    }

    /**
     * 修改密码
     */
    public void submitChange(String oldPwd,String newPwd,String againPwd){
        ChangePasswordTask changePasswordTask = new ChangePasswordTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                // isSucceed starts false and msg starts as the generic error text, so a null
                // result still shows an error toast. Only a result with success true skips the
                // second toast.
                boolean isSucceed = false;
                String msg = activity.getString(R.string.loading_error_data);
                if (result != null) {
                    msg = result.msg;
                    isSucceed = result.success;
                    if (isSucceed) {
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        editDialog.dismiss();
                        // A successful change is followed by the logout request, which takes the
                        // app back to the login screen.
                        submitRequest();
                    }
                }
                if (! isSucceed) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        changePasswordTask.execute(oldPwd,newPwd,againPwd);
    }
    @Override
    protected void initView(View contentView) {
        // activity is stored before setListener because the click handler and the task callbacks
        // build their dialogs and toasts from it.
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_mine_edit_info;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_personal_setting_two:
                // Each tap creates a new dialog and keeps it in editDialog, so the success
                // callback can dismiss the dialog that issued the request.
                editDialog = new ChangePasswordDialog(activity,
                        new ChangePasswordDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(String oldPwd, String newPwd,
                                                  String againPwd) {
                                submitChange(oldPwd, newPwd, againPwd);
                            }
                        });
                editDialog.show();
                break;

            default:
                break;
        }
    }
}
