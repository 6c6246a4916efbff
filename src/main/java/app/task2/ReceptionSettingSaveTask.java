/*
 * Saves reception settings. A SettingDetailResult object set through setRequest is posted as the
 * body to the save-or-update endpoint, and the reply is read as ResponseResult<Void>. The request
 * must be set before execution, since doInBackground reads it when posting.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 修改接待设置
 */
public class ReceptionSettingSaveTask extends BaseApiTask<Void> {

    private Activity activity;
    /**
     * Typed as SettingDetailResult and sent as the outgoing body; null is posted if setRequest was
     * never called.
     */
    private SettingDetailResult request;

    public ReceptionSettingSaveTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(SettingDetailResult request) {
        this.request = request;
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
        ResponseResult<Void> response = null;
        try {
            // With Void as the payload type, no data object is declared for the reply, only the
            // ResponseResult wrapper.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            response = (ResponseResult<Void>) ApiClient
                    .post(activity, "/systemSetting/saveOrUpdateReceptionSetting", request, type);
        } catch (Exception e) {
            // A failed save is printed and swallowed, so the caller gets null.
            e.printStackTrace();
        }
        return response;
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
