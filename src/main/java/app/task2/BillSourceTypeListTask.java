/*
 * Fetches the bill source types that match a BillListSourceTypeRequest. They come back as rows
 * inside a CommonRowsResult. The caller sets the request and then runs the task. The background
 * step posts it with ApiClient, and onPostExecute hands the result unchanged to the base class.
 * Exceptions raised while posting or decoding are caught and printed, which leaves the result
 * null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillListSourceTypeRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class BillSourceTypeListTask extends BaseApiTask<CommonRowsResult<SourceTypeInfo>> {

    /**
     * Read only in doInBackground, so replacing it after the task has started does not affect that
     * run.
     */
    private BillListSourceTypeRequest request;
    private Activity activity;

    public BillSourceTypeListTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<SourceTypeInfo>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BillListSourceTypeRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<SourceTypeInfo>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<SourceTypeInfo>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<SourceTypeInfo>> responseResult = null;
        try {
            // Capturing the two-level generic type lets each row decode as SourceTypeInfo rather
            // than as a generic map.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<SourceTypeInfo>>>() {
            }.getType();
            String url = "/bill/listSourceType";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<SourceTypeInfo>> result) {
        // The result is null whenever the post threw. It is forwarded without inspection.
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
