/*
 * Posts a QueryByKeyRequest to the versioned car list endpoint and returns the reply typed as a
 * CarListItem. The caller stores the request with setRequest and then runs the task. The
 * background step reads the request and the activity at that moment, so setting the request again
 * after the task starts may or may not change what is posted.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 描述:车辆列表-V4_0_0
 *
 */

public class CarListTask extends BaseApiTask<CarListItem> {

    /**
     * This is the context handed to ApiClient during the background step.
     */
    private Activity activity;
    private QueryByKeyRequest request;

    public CarListTask(Activity context, TaskListener<ResponseResult<CarListItem>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * No copy is made here: the object stored is the one posted, in whatever state it has when
     * doInBackground runs.
     */
    public void setRequest(QueryByKeyRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarListItem>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarListItem> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CarListItem> result = null;
        try {
            // The TypeToken keeps the CarListItem type argument so that deserialization yields the
            // right class.
            Type type = new TypeToken<ResponseResult<CarListItem>>() {
            }.getType();
            result = ApiClient.post(activity, "/car/listV4_0_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarListItem> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
