/*
 * Fetches the default detection categories and any unrepaired ones for a car. The caller sets a
 * CarCheckRequest with setRequest, and the background step posts it. The reply is returned as a
 * list of InitCheckItemResult wrapped in ResponseResult. The listener given to the constructor is
 * passed to the base class unchanged.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckRequest;
import com.jalvonex.supercarstore.model.InitCheckItemResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

/**
 * @see 查询默认及未修复的检测类别
 */
public class CheckItemListTask extends BaseApiTask<List<InitCheckItemResult>> {
    /**
     * Set through setRequest before the task runs and posted as is as the request body.
     */
    private CarCheckRequest request;
    private Activity activity;

    public CheckItemListTask(Activity activity, TaskListener<ResponseResult<List<InitCheckItemResult>>> listener) {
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
    public void setListener(TaskListener<ResponseResult<List<InitCheckItemResult>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<InitCheckItemResult>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<InitCheckItemResult>> response = null;
        try {
            // The TypeToken keeps the nested List<InitCheckItemResult> inside ResponseResult, so
            // Gson knows the element class of the list as well as the outer wrapper.
            Type type = new TypeToken<ResponseResult<List<InitCheckItemResult>>>() {
            }.getType();
            response = ApiClient.post(activity, "/car/listDefaultAndUnrepairedDetectionCategoryV5_4_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the post or the decoding threw, so code receiving the result has to allow for
        // null.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<InitCheckItemResult>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
