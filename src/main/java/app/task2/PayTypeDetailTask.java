/*
 * Queries payment-type details and returns them to the listener, through the base task, as rows
 * inside a CommonRowsResult wrapped in ResponseResult. The caller sets a QueryPayTypeDetailRequest
 * first. doInBackground posts it with a TypeToken that spells out the nested generic type, so the
 * reply is described down to the QueryPayTypeDetail rows. Any exception during the post is printed
 * and the task returns null, which onPostExecute forwards unchanged to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.QueryPayTypeDetail;
import com.jalvonex.supercarstore.model.QueryPayTypeDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class PayTypeDetailTask extends BaseApiTask<CommonRowsResult<QueryPayTypeDetail>> {

    /**
     * The value given to setRequest last, before doInBackground runs, is the one that gets posted.
     */
    private QueryPayTypeDetailRequest request;

    private Activity activity;

    public PayTypeDetailTask(Activity activity,
                             TaskListener<ResponseResult<CommonRowsResult<QueryPayTypeDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryPayTypeDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<QueryPayTypeDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<QueryPayTypeDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<QueryPayTypeDetail>> listResponseResult = null;
        try {
            // The TypeToken names both CommonRowsResult and QueryPayTypeDetail; a class literal
            // would drop the row type to erasure.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<QueryPayTypeDetail>>>() {
            }.getType();
            listResponseResult = ApiClient.post(activity, "/incomeAndExpense/queryPayTypeDetail", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<QueryPayTypeDetail>> listResponseResult) {
        super.onPostExecute(listResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
