/*
 * Queries the line items of a suggested parts inventory-in document. It posts the
 * QuerySuggestInventoryInDetailRequest set through setRequest and expects a list of
 * SuggestInventoryInDetail wrapped in ResponseResult. Because the payload is a List, the task's
 * type parameter and the Gson token both carry List<SuggestInventoryInDetail>. setRequest must be
 * called before the task runs. Any Exception yields null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QuerySuggestInventoryInDetailRequest;
import com.jalvonex.supercarstore.model.SuggestInventoryInDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @Description (推荐配件入库单明细)
 */
public class SuggestInventoryInDetailTask extends BaseApiTask<List<SuggestInventoryInDetail>> {
    /**
     * The query body, held by reference. It is null until setRequest is called, and it is posted
     * unchanged.
     */
    private QuerySuggestInventoryInDetailRequest request;
    private Activity activity;

    public SuggestInventoryInDetailTask(Activity activity, TaskListener<ResponseResult<List<SuggestInventoryInDetail>>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setRequest(QuerySuggestInventoryInDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<SuggestInventoryInDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<SuggestInventoryInDetail>> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<List<SuggestInventoryInDetail>> result = null;
        try {
            // The list element type has to appear in the token. Without it, Gson would fill the
            // list with untyped maps instead of SuggestInventoryInDetail objects.
            Type type = new TypeToken<ResponseResult<List<SuggestInventoryInDetail>>>() {
            }.getType();
            result = ApiClient.post(activity, "/inventoryIn/querySuggestInventoryInDetail", request, type);
        } catch (Exception e) {
            // The exception is printed, result stays null, and that null is what the method
            // returns.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<SuggestInventoryInDetail>> listResponseResult) {
        super.onPostExecute(listResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
