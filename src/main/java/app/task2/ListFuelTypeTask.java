/*
 * Fetches from "/car/listFuelType" with no request body and returns the reply as
 * ResponseResult<List<State>>. Nothing needs to be set before execution. params are passed to the
 * superclass but never read here.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

/**
 * @desc 查询燃油类型
 */
public class ListFuelTypeTask extends BaseApiTask<List<State>> {

    private Activity activity;

    public ListFuelTypeTask(Activity context, TaskListener<ResponseResult<List<State>>> listener) {
        super(context, listener);
        activity = context;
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
        // Remains the result whenever the call throws; the stack trace is only printed.
        ResponseResult<List<State>> responseData = null;
        try {
            // The nested List<State> is why a TypeToken is needed, since a class literal cannot
            // express the element type.
            Type sType = new TypeToken<ResponseResult<List<State>>>() {
            }.getType();
            // The body argument is null, so this call sends no request object.
            responseData = ApiClient.post(activity, "/car/listFuelType", null, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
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
