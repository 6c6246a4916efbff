/*
 * Posts a CarCheckRequest to the endpoint that updates detection category settings and receives
 * the resulting list of CarCheckItem entries. The request is supplied through setRequest before
 * the task runs. doInBackground performs the post using the Activity passed to the constructor and
 * returns the parsed ResponseResult to the base task, or null on any exception.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarCheckRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

/**
 * @类名:CarCheckItemTask.java
 * @描述: 更新检测分类设置
 */
public class CarCheckItemTask extends BaseApiTask<List<CarCheckItem>>{
    private Activity activity;
    private CarCheckRequest request;

    public CarCheckItemTask(Activity activity, TaskListener<ResponseResult<List<CarCheckItem>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CarCheckRequest request){
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<CarCheckItem>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<CarCheckItem>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<CarCheckItem>> result = null;
        try {
            // The TypeToken subclass records List<CarCheckItem> inside ResponseResult so the reply
            // is parsed into typed items.
            Type listType = new TypeToken<ResponseResult<List<CarCheckItem>>>(){}.getType();
            result = ApiClient.post(activity, "/car/updateDetectionCategorySetting", request, listType);
        } catch (Exception e) {
            // Exceptions are only printed, so a failed update surfaces as a null result.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<CarCheckItem>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
