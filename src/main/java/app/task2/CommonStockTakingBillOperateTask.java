/*
 * Runs a stock-taking operation against whatever endpoint path the caller supplies, posting the
 * stored request and expecting a response with no data payload. Both setUrl and setRequest must be
 * called before the task runs, because doInBackground reads the two fields directly and builds no
 * path of its own.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonStockTakingBillOperateRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 盘点相关操作
 */
public class CommonStockTakingBillOperateTask extends BaseApiTask<Void> {

    private Activity activity;
    private CommonStockTakingBillOperateRequest request;
    /**
     * Starts empty; the endpoint is entirely the caller's choice through setUrl.
     */
    private String url = "";

    public CommonStockTakingBillOperateTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequest(CommonStockTakingBillOperateRequest request) {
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
            // The TypeToken keeps the full generic ResponseResult<Void> type for parsing.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, url, request, type);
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
     * Only defers to the base class.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
