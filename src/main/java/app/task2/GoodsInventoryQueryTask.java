/*
 * Posts a GoodsServiceRequest to /inventory/queryAndCreateGoodsInventory and returns a
 * ResponseResult holding a list of GoodsInventoryDetail. The caller sets the request, runs the
 * task, and gets the outcome through the listener handed to the base class. Errors are printed and
 * the task then returns null, so a null result means the call itself failed, which is distinct
 * from an empty list.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class GoodsInventoryQueryTask extends BaseApiTask<List<GoodsInventoryDetail>> {

    private GoodsServiceRequest request;
    private Activity activity;

    public GoodsInventoryQueryTask(Activity activity, TaskListener<ResponseResult<List<GoodsInventoryDetail>>> listener) {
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
    public void setListener(TaskListener<ResponseResult<List<GoodsInventoryDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<GoodsInventoryDetail>> doInBackground(String... params) {
        // The base work runs first, and its return value is ignored.
        super.doInBackground(params);
        ResponseResult<List<GoodsInventoryDetail>> result = null;
        try {
            // The TypeToken subclass keeps the nested List<GoodsInventoryDetail> argument; a raw
            // type would lose the element class.
            Type type = new TypeToken<ResponseResult<List<GoodsInventoryDetail>>>() {}.getType();
            result = ApiClient.post(activity, "/inventory/queryAndCreateGoodsInventory", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<GoodsInventoryDetail>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
