/*
 * Sends an AttendanceConfig to the attendance config endpoint and returns a ResponseResult with a
 * Void payload, so only the response wrapper carries information. The caller constructs the task
 * with an Activity and a listener, calls setRequest, then runs it. doInBackground posts whichever
 * request the field holds at that time.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AttendanceConfig;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @类名AttendanceConfigTask
 * @描述 考勤配置
 */
public class AttendanceConfigTask extends BaseApiTask<Void>{

    private Activity activity;
    private AttendanceConfig request;

    public AttendanceConfigTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Must be called before the task runs; otherwise the request field is still null when
     * doInBackground posts it.
     */
    public void setRequest(AttendanceConfig request){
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
        ResponseResult<Void> result = null;
        try {
            // The anonymous TypeToken subclass keeps the generic ResponseResult<Void> type at
            // runtime so the reply can be parsed against it.
            Type listType = new TypeToken<ResponseResult<Void>>(){}.getType();
            result = ApiClient.post(activity, "/attendance/config", request, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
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
