/*
 * Posts a BookingSetting to "/booking/saveOrUpdateSetting" and returns a ResponseResult with no
 * data payload. The setting comes through setSetting before execution, not through params. The
 * other overrides only forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 保存或更新预约设置
 */
public class SaveBookingSettingTask extends BaseApiTask<Void> {

    /**
     * The object sent as the request body. If setSetting is never called, it stays null and that
     * null is posted.
     */
    private BookingSetting setting;

    private Activity activity;

    public SaveBookingSettingTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
        super(context, listener);
        activity = context;
    }

    /**
     * Stores the reference itself, so changes made to the setting before the task runs are
     * included in what is posted.
     */
    public void setSetting(BookingSetting setting) {
        this.setting = setting;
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
        // Stays null when anything in the try throws, so null is returned on any exception.
        ResponseResult<Void> responseData = null;
        try {
            // 获取类型
            Type sType = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            responseData = ApiClient.post(activity, "/booking/saveOrUpdateSetting", setting, sType);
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
