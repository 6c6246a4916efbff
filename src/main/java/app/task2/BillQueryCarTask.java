/*
 * Posts a BillRequest to the versioned car query endpoint and returns the reply as a
 * BillQueryCarResult. The caller sets the request and then runs the task. The request and the
 * stored activity are read only when doInBackground runs.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class BillQueryCarTask extends BaseApiTask<BillQueryCarResult> {
    private Activity activity;
    /**
     * This field is public, so callers can assign it directly as well as through setRequest.
     * Whatever it holds at run time is what gets posted, including null.
     */
    public BillRequest request;

    public BillQueryCarTask(Activity context, TaskListener<ResponseResult<BillQueryCarResult>> listener) {
        super(context, listener);
        this.activity = context;
    }

    public void setRequest(BillRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BillQueryCarResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BillQueryCarResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<BillQueryCarResult> result = null;
        try {
            // The TypeToken captures ResponseResult<BillQueryCarResult> whole, so Gson can build
            // the nested result type.
            Type type = new TypeToken<ResponseResult<BillQueryCarResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/car/queryV7_0_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BillQueryCarResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
