/*
 * Fetches the attendance configuration on a background thread and returns it as a
 * ResponseResult<AttendanceConfig>. No request object is needed, so the task holds only the
 * activity, and the listener goes to the constructor. Errors are caught and produce a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AttendanceConfig;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class QueryAttendanceConfigTask extends BaseApiTask<AttendanceConfig> {


    /**
     * The only state the task keeps, passed to ApiClient.post on each run.
     */
    private Activity activity;


    public QueryAttendanceConfigTask(Activity context, TaskListener<ResponseResult<AttendanceConfig>> listener) {
        super(context, listener);
        this.activity = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<AttendanceConfig>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<AttendanceConfig> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<AttendanceConfig> response = null;

        try {
            Type responseType = new TypeToken<ResponseResult<AttendanceConfig>>() {
            }.getType();
            // The query takes no request object, so null is passed as the body argument.
            response = ApiClient.post(activity, "/attendance/queryConfig", null, responseType);
        } catch (Exception e) {
            // Failures end up here, and response keeps its initial null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<AttendanceConfig> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
