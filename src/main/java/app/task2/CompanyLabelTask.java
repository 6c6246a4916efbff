/*
 * Fetches the company label list from /user/listCompanyLabel and returns it as
 * ResponseResult<List<State>>. There is no request object or setter: the body is always null, and
 * the string params are only forwarded to BaseApiTask. Callers construct the task with an Activity
 * and a listener and then run it. Every other override simply defers to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 公司标签
 */
public class CompanyLabelTask extends BaseApiTask<List<State>> {
    private Activity activity;
    public CompanyLabelTask(final Activity activity, TaskListener<ResponseResult<List<State>>> listener) {
        super(activity,listener);
        this.activity=activity;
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
        ResponseResult<List<State>> responseResult=null;
        try {
            Type type = new TypeToken<ResponseResult<List<State>>>(){}.getType();
            // Null is passed explicitly as the request, so this task sends no body parameters to
            // this endpoint.
            responseResult=ApiClient.post(activity,"/user/listCompanyLabel",null,type);
        } catch (Exception ex) {
            // Errors are printed and leave the result null.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<State>> responseResult) {
        super.onPostExecute(responseResult);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
