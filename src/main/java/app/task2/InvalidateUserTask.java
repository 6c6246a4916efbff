/*
 * Builds a UserInfo holding only the user id from the first execute argument and posts it to
 * "/user/invalid". The reply is a ResponseResult with Void data. There is no setter, so the id
 * travels through params alone.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 将用户设为无效
 */
public class InvalidateUserTask extends BaseApiTask<Void> {

    private Activity activity;

    public InvalidateUserTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
        super(context, listener);
        activity = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        // Only userId is filled in; every other UserInfo field keeps the default that class gives
        // it.
        UserInfo userInfo = new UserInfo();
        // An empty params array throws here, before the try block, so that case is not turned into
        // a null result.
        userInfo.userId = params[0];
        // Stays null if the post fails, because the exception is printed and swallowed.
        ResponseResult<Void> responseData = null;
        try {
            // 响应数据类型
            Type sType = new TypeToken<ResponseResult<Void>>() {}.getType();
            responseData = ApiClient.post(activity, "/user/invalid", userInfo, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
