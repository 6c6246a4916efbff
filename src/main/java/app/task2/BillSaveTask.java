/*
 * Saves a bill, or in edit mode only its items and materials, by posting the request to one of two
 * endpoints chosen from the edit flag. setEdit and setRequest must be called before the task runs.
 * doInBackground records the chosen path in the url field, and onPostExecute reads it back to
 * report that path with the constructor's key and the device location, whether or not the request
 * succeeded.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import app.util3.CachedLocationProvider;
import app.util3.LogReporter;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillDetailRequest;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.UpdateLocationInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 保存或更新单据，编辑模式下只修改项目和材料
 */
public class BillSaveTask extends BaseApiTask<BillDetailResult> {
    private Activity activity;
    /**
     * Passed unchanged to the address log next to the endpoint path.
     */
    private String key;
    private BillDetailRequest request;
    /**
     * Written by doInBackground and read later inside onPostExecute's location callback, so it
     * stays null if that report runs without a preceding doInBackground.
     */
    private String url;
    private boolean edit;

    public BillSaveTask(Activity activity, String key, TaskListener<ResponseResult<BillDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
        this.key = key;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setRequest(BillDetailRequest request) {
        this.request = request;
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BillDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BillDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<BillDetailResult> result = null;
        // The flag defaults to false, so without setEdit(true) the full save path
        // "/bill/saveOrUpdateV7_1_0" is used; with it, only the item-and-material edit path.
        if (edit) {
            url = "/bill/editItemAndMaterialV7_7_4";
        } else {
            url = "/bill/saveOrUpdateV7_1_0";
        }
        try {
            Type type = new TypeToken<ResponseResult<BillDetailResult>>() {
            }.getType();
            result = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BillDetailResult> result) {
        super.onPostExecute(result);
        // 获取位置后上报本次请求的接口地址
        CachedLocationProvider.getLocation(activity.getApplication(), new CachedLocationProvider.LocationCallback() {
            @Override
            public void onLocated(UpdateLocationInfo info) {
                LogReporter.getInstance(activity).uploadAddressLog(url, key, info);
            }
        });
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
