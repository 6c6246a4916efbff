/*
 * Loads inventory goods rows by posting an InventoryRequest and parsing the reply as
 * ResponseResult<CommonRowsResult<InventoryGoodsItem>>. The path is a field that defaults to the
 * inventory goods list path and can be replaced with setPath, so the same request and reply types
 * can serve another endpoint. Both setPath and setRequest must be called before the task runs,
 * because doInBackground reads both fields when it executes.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 盘点产品
 */
public class InventoryGoodsListTask extends BaseApiTask<CommonRowsResult<InventoryGoodsItem>>{
    
    private Activity activity;
    private InventoryRequest request;
    /**
     * This is the default endpoint; any path set later must accept the same request and return the
     * same row type.
     */
    private String path = "/inventory/listGoodsInventory";
    
    public InventoryGoodsListTask(Activity activity,TaskListener<ResponseResult<CommonRowsResult<InventoryGoodsItem>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }
    
    public void setPath(String path){
        this.path = path;
    }
    
    public void setRequest(InventoryRequest request){
        this.request = request;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<InventoryGoodsItem>>> listener) {
        super.setListener(listener);
    }
    @Override
    protected ResponseResult<CommonRowsResult<InventoryGoodsItem>> doInBackground(String... params) {
        // Posts directly without calling the base doInBackground first.
        ResponseResult<CommonRowsResult<InventoryGoodsItem>> result = null;
        try {
            Type listType = new TypeToken<ResponseResult<CommonRowsResult<InventoryGoodsItem>>>(){}.getType();
            result = ApiClient.post(activity, path, request, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<InventoryGoodsItem>> result) {
        super.onPostExecute(result);
    }
}
