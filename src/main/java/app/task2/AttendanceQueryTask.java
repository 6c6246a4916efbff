/*
 * Sends an attendance lookup to /attendance/queryByMonth and returns the parsed
 * ResponseResult<AttendanceListResult>. The caller passes user id, year and month as string
 * arguments 0, 1 and 2 of the background call. doInBackground packs them into an AttendanceRequest
 * and posts it through ApiClient, using the stored Activity. The result then goes to
 * onPostExecute. The other lifecycle overrides only defer to BaseApiTask, which also receives the
 * listener.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AttendanceListResult;
import com.jalvonex.supercarstore.model.AttendanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 查询指定年份、月份的考勤列表
 */
public class AttendanceQueryTask extends BaseApiTask<AttendanceListResult> {
    private Activity activity;

    public AttendanceQueryTask(final Activity activity, TaskListener<ResponseResult<AttendanceListResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    public void setListener(TaskListener<ResponseResult<AttendanceListResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<AttendanceListResult> doInBackground(String... params) {
        // The base-class background step runs before the arguments are read.
        super.doInBackground(params);
        AttendanceRequest request=new AttendanceRequest();
        // Fewer than three params throws ArrayIndexOutOfBoundsException here, outside the try, so
        // the catch below does not handle it. For example, a call that passes only userId and year
        // fails at params[2].
        request.userId=params[0];
        request.year=params[1];
        request.month=params[2];
        ResponseResult<AttendanceListResult> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<AttendanceListResult>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/attendance/queryByMonth", request, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<AttendanceListResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
