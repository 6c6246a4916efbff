/*
 * Loads scheduled reminders by posting a RemindingScheduleRequest to /reminding/schedule and
 * parsing the reply as ResponseResult<List<RemindingSchedule>>. In use, the task is constructed
 * with an Activity and a listener, setRequest is called, and then the task is run. doInBackground
 * reads only the stored request and Activity. Exceptions from the call are caught, printed and
 * replaced by a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RemindingSchedule;
import com.jalvonex.supercarstore.model.RemindingScheduleRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 提醒日程
 */
public class RemindingScheduleTask  extends BaseApiTask<List<RemindingSchedule>> {
    private Activity activity;
    /**
     * Null until setRequest is called, in which case null is passed to ApiClient.post.
     */
    private RemindingScheduleRequest request;
    public RemindingScheduleTask(final Activity activity, TaskListener<ResponseResult<List<RemindingSchedule>>> listener) {
        super(activity,listener);
        this.activity = activity;
    }
    public void setRequest(RemindingScheduleRequest request)
    {
        this.request=request;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<RemindingSchedule>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<RemindingSchedule>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<RemindingSchedule>> responseResult=null;
        try {
            // Captures List<RemindingSchedule> so the reply is parsed as typed schedule entries.
            Type type = new TypeToken<ResponseResult<List<RemindingSchedule>>>(){}.getType();
            responseResult=ApiClient.post(activity, "/reminding/schedule",request,type);
        } catch (Exception ex) {
            // Printed, and the method returns null.
            ex.printStackTrace();
        }
        return responseResult;
    }
    @Override
    protected void onPostExecute(ResponseResult<List<RemindingSchedule>> responseResult) {
        super.onPostExecute(responseResult);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
