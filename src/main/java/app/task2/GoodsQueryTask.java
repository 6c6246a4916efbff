/*
 * Queries goods bill detail rows by posting a GoodsServiceRequest to the goods query endpoint. The
 * reply is parsed into a ResponseResult wrapping a CommonRowsResult of GoodsBillDetail and
 * returned, and onPostExecute hands it to the base class, which received the listener in the
 * constructor. Callers set the request first and then run the task; the varargs of doInBackground
 * go only to the base version.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class GoodsQueryTask extends BaseApiTask<CommonRowsResult<GoodsBillDetail>> {
    /**
     * Body of the query; it is left null if setRequest was skipped, and in that case the null
     * field is what gets posted.
     */
    private GoodsServiceRequest request;
    private Activity activity;

    public GoodsQueryTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<GoodsBillDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(GoodsServiceRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<GoodsBillDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<GoodsBillDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<GoodsBillDetail>> responseResult = null;
        try {
            // With two levels of generics, the anonymous TypeToken is what keeps the inner
            // CommonRowsResult<GoodsBillDetail> available at runtime despite erasure.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/goods/queryV3_4_0", request, type);
        } catch (Exception e) {
            // Errors are printed and not rethrown, so the task returns null.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<GoodsBillDetail>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
