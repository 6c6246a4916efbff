/*
 * Loads one user's details by id and returns them as a ResponseResult<UserInfo>. There is no
 * request setter. The user id is the first argument given to the task, which doInBackground wraps
 * in a new UserInfo used as the post body.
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

/**
 * 获取用户信息详情
 */
public class UserDetailTask extends BaseApiTask<UserInfo> {
    private Activity activity;

    public UserDetailTask(Activity context, TaskListener<ResponseResult<UserInfo>> listener) {
        super(context, listener);
        this.activity = context;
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
    protected ResponseResult<UserInfo> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<UserInfo> result = null;
        // A UserInfo with only userId set serves as the request body; its other fields are left at
        // their defaults.
        UserInfo userInfo = new UserInfo();
        // At least one argument is required; an empty array throws here, outside the try, rather
        // than producing a null result.
        userInfo.userId = url[0];
        try {
            Type type = new TypeToken<ResponseResult<UserInfo>>() {
            }.getType();
            result = ApiClient.post(activity, "/user/queryDetailV5_0_0", userInfo, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<UserInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
