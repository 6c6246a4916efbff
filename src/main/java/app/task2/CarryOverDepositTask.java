/*
 * Posts a deposit carry-over request to "/deposit/carryOver"; the response carries no data
 * payload. Call setRequest before running, since doInBackground posts whatever request is stored
 * at that moment and returns the parsed result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarryOverDepositRequset;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CarryOverDepositTask extends BaseApiTask<Void> {
    /**
     * Used as the context argument for ApiClient.post.
     */
    private Activity activity;
    private CarryOverDepositRequset request;

    public CarryOverDepositTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CarryOverDepositRequset request) {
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
            // A TypeToken subclass is needed so the generic ResponseResult<Void> type survives
            // erasure for parsing.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/deposit/carryOver", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    /**
     * Adds nothing beyond the base progress handling.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
