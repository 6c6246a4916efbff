/*
 * Sends an inventory-in record to "/inventoryIn/add" and yields a response with no data payload.
 * The caller sets the request with setRequest before running the task; doInBackground then posts
 * it and returns ApiClient's parsed result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddInventoryInRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 添加入库单
 */
public class AddInventoryInTask extends BaseApiTask<Void> {

    private Activity activity;
    /**
     * Stays null until setRequest is called; doInBackground posts whatever it holds when it runs.
     */
    private AddInventoryInRequest request;

    public AddInventoryInTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(AddInventoryInRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        ResponseResult<Void> result = null;
        try {
            // The anonymous subclass captures ResponseResult<Void> including its type argument,
            // which erasure would otherwise lose during parsing.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/inventoryIn/add", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }
}
