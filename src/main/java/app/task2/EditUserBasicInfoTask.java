/*
 * Saves edited basic user information. It posts the UserInfo stored by setUserInfo and reads back
 * a ResponseResult<UserInfo>, so one type serves as both request and response payload. Callers set
 * the UserInfo before running the task. The uris arguments are handed only to the base class. Any
 * Exception becomes a null return.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class EditUserBasicInfoTask extends BaseApiTask<UserInfo> {

    /**
     * Body of the edit, held by reference. It is null until setUserInfo is called.
     */
    private UserInfo userInfo;
    private Activity activity;

    public EditUserBasicInfoTask(Activity activity, TaskListener<ResponseResult<UserInfo>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<UserInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<UserInfo> doInBackground(String... uris) {
        super.doInBackground(uris);
        try {
            // Captures ResponseResult<UserInfo> as a full generic type so Gson builds a UserInfo
            // for the payload.
            Type type = new TypeToken<ResponseResult<UserInfo>>() {
            }.getType();
            return ApiClient.post(activity, "/v2_0_12/user/editBasicInfo", userInfo, type);
        } catch (Exception e) {
            // There is no retry or rethrow; the caller only sees null.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseResult<UserInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... types) {
        super.onProgressUpdate(types);
    }
}
