/*
 * Loads the detail of one dispatch order in the background from the dispatch query endpoint. The
 * caller sets a DispatchDetailRequest first; doInBackground posts it and returns the reply typed
 * as DispatchDetailResult, or null when the call throws.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DispatchDetailRequest;
import com.jalvonex.supercarstore.model.DispatchDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 查询调度单详情
 */
public class DispatchDetailTask extends BaseApiTask<DispatchDetailResult> {
    private Activity activity;
    /**
     * The only input to the request; run-time params are never read.
     */
    private DispatchDetailRequest dispatchDetailRequest;

    public DispatchDetailTask(Activity activity, TaskListener<ResponseResult<DispatchDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setDispatchDetailRequest(DispatchDetailRequest dispatchDetailRequest) {
        this.dispatchDetailRequest = dispatchDetailRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<DispatchDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<DispatchDetailResult> doInBackground(String... params) {
        // The base doInBackground is not called here; ret starts null and stays null when
        // ApiClient.post throws.
        ResponseResult<DispatchDetailResult> ret = null;
        try {
            // The TypeToken subclass captures ResponseResult<DispatchDetailResult> with its type
            // argument intact for the parser.
            Type resultType = new TypeToken<ResponseResult<DispatchDetailResult>>() {
            }.getType();
            ret = ApiClient.post(activity, "/dispatch/queryDetail", dispatchDetailRequest, resultType);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<DispatchDetailResult> result) {
        // Only delegates to the base implementation.
        super.onPostExecute(result);
    }
}
