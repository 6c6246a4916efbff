/*
 * Posts to /goods/listManufactoryType with no body and parses the reply as
 * ResponseResult<List<State>>. No request object is needed, so using it takes only construction
 * with an activity and listener, then running it. doInBackground calls the superclass version,
 * then posts. Exceptions are printed and produce a null result. The remaining overrides simply
 * forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class ManufactoryTypeListTask extends BaseApiTask<List<State>> {

    private Activity activity;

    public ManufactoryTypeListTask(Activity activity, TaskListener<ResponseResult<List<State>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<State>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<State>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<State>> result = null;
        try {
            // TypeToken keeps List<State> inside the wrapper so each element is parsed as a State.
            Type responseType = new TypeToken<ResponseResult<List<State>>>() {}.getType();
            // The body argument is null because this endpoint is called without request data.
            result = ApiClient.post(activity, "/goods/listManufactoryType", null, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<State>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
