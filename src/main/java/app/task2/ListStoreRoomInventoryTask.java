/*
 * Posts an InventoryRequest to "/inventory/listStoreRoomInventory" and returns the reply as
 * ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>>. Set the request with setRequest
 * before execution. Here doInBackground skips the superclass call that the other overrides make,
 * and onProgressUpdate is inherited unchanged.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.StoreRoomInventoryDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 根据仓库查询库存详情
 */
public class ListStoreRoomInventoryTask extends BaseApiTask<CommonRowsResult<StoreRoomInventoryDetail>> {

    /**
     * Request body; null if setRequest was never called.
     */
    private InventoryRequest request;

    private Activity activity;

    public ListStoreRoomInventoryTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(InventoryRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>> doInBackground(String... params) {
        // No super.doInBackground(params) call comes first, so params are not used at all. The
        // value stays null if the try throws.
        ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>> responseData = null;
        // The TypeToken keeps the row type StoreRoomInventoryDetail inside the nested generic
        // type.
        try {
            // 获取类型
            Type sType = new TypeToken<ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>>>() {
            }.getType();
            responseData = ApiClient.post(activity, "/inventory/listStoreRoomInventory", request, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    /**
     * Only forwards the result to the superclass; this class has no onProgressUpdate override.
     */
    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>> result) {
        super.onPostExecute(result);
    }

}
