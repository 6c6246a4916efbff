/*
 * Lets a user change their password and then signs them out. changePassword checks the three
 * fields with validateInput, then runs ChangePasswordTask with the old, new and confirm values. On
 * success it hides the keyboard and calls logout, which starts LogoutTask and, as that task
 * begins, schedules a jump to the login screen half a second later. hasAnyInput reports whether
 * any field holds text, while validation and sending both work on trimmed text.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.ChangePasswordTask;
import app.task2.LogoutTask;
import app.util3.SoftKeyboardUtils;

@SuppressLint("UseSparseArrays")
public class ChangePasswordFragment extends BaseProgressFragment {
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();
    private Activity activity;
    private EditText mOldEt;
    private EditText mNewEt;
    private EditText mConfirmEt;

    private void findViews(View view) {
        mOldEt = (EditText) view.findViewById(R.id.old_et);
        mNewEt = (EditText) view.findViewById(R.id.new_et);
        mConfirmEt = (EditText) view.findViewById(R.id.confirm_et);
    }

    private void init() {

    }

    private void setListener() {
        mOldEt.addTextChangedListener(watcher);
        mNewEt.addTextChangedListener(watcher);
        mConfirmEt.addTextChangedListener(watcher);
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Attached to all three fields by setListener. Each callback is empty, so typing triggers no
     * extra work.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * True if any field holds text, whitespace included, since nothing here is trimmed; for
     * example, old empty, new empty and confirm " " gives true.
     */
    public boolean hasAnyInput() {
        return (!TextUtils.isEmpty(mOldEt.getText().toString())) || (!TextUtils.isEmpty(mNewEt.getText().toString())) || (!TextUtils.isEmpty(mConfirmEt.getText().toString()));
    }

    public void changePassword() {
        // Returns early when validation fails, after validateInput has shown its tip, so no task
        // runs for incomplete or mismatched input.
        if (!validateInput()) return;
        String old = mOldEt.getText().toString().trim();
        String password = mNewEt.getText().toString().trim();
        String confirm = mConfirmEt.getText().toString().trim();
        // The three trimmed values reach the task as one array in the order old, new, confirm.
        new ChangePasswordTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean success = false;
                // A null result keeps the network-error text. Otherwise the server msg is toasted
                // unless the change succeeded.
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        // Hides the keyboard before logout takes the user away from this screen.
                        SoftKeyboardUtils.hideKeyboard(mOldEt, activity);
                        logout();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

        }).execute(new String[]{old, password, confirm});
    }

    private boolean validateInput() {
        String old = mOldEt.getText().toString().trim();
        String password = mNewEt.getText().toString().trim();
        String confirm = mConfirmEt.getText().toString().trim();
        // Checks run in field order and stop at the first problem, so only one tip is shown: empty
        // old, then empty new, then empty confirm, then new and confirm differing. The comparison
        // uses trimmed text, so "abc" and "abc " match.
        if (TextUtils.isEmpty(old)) {
            Toast.makeText(activity, R.string.old_pwd_null_tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity, R.string.new_pwd_null_tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(confirm)) {
            Toast.makeText(activity, R.string.pwd_again_null_tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!confirm.equals(password)) {
            Toast.makeText(activity, R.string.pwd_not_agreed_tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void finishAfterDelay() {
        // A Handler built with no arguments posts to the looper of the thread that creates it. The
        // Runnable opens the login screen through ActivityNavigator after 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ActivityNavigator.logoutAndOpenLogin(activity);
            }
        }, 500);
    }

    public void logout() {
        LogoutTask logoutTask = new LogoutTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                // Navigation is scheduled when the logout task starts, not when it finishes, so
                // the user reaches login after the 500 ms delay whatever the logout result;
                // onPostExecute does nothing.
                finishAfterDelay();

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
            }

        }) {
        };
        logoutTask.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_change_pwd;
    }

}
