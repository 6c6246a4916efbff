/*
 * Loads the default vehicle detection categories by posting a CarCheckRequest to
 * "/car/listDefaultDetectionCategoryV5_4_0". The reply is parsed into a list of
 * DetectionCategoryItem. Supply the request through setRequest before execute; doInBackground then
 * makes the call. The parsed result, or null on failure, is passed through onPostExecute to the
 * base task.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckRequest;
import com.jalvonex.supercarstore.model.DetectionCategoryItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询默认检测分类
 */
public class ListDefaultDetectionCategoryTask extends BaseApiTask<List<DetectionCategoryItem>> {

    private Activity activity;
    /**
     * Holds the request until doInBackground reads it. It remains null if setRequest is never
     * called, and that null is what gets posted.
     */
    private CarCheckRequest request;

    public ListDefaultDetectionCategoryTask(Activity activity, TaskListener<ResponseResult<List<DetectionCategoryItem>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CarCheckRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<DetectionCategoryItem>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<DetectionCategoryItem>> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<List<DetectionCategoryItem>> result=null;
        String url= "/car/listDefaultDetectionCategoryV5_4_0";
        try{
            // Without this captured type, Gson could not see the DetectionCategoryItem element
            // type of the list.
            Type receiveType = new TypeToken<ResponseResult<List<DetectionCategoryItem>>>() {
            }.getType();
            result = ApiClient.post(activity, url, request, receiveType);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ResponseResult<List<DetectionCategoryItem>> listResponseResult) {
        super.onPostExecute(listResponseResult);

    }
}
