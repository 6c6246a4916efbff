/*
 * Retrieves the list of customer remarks as ResponseResult<List<Remark>>. It takes no request
 * data: the post is made with a null body, and the execution arguments only reach the base class.
 * Any Exception during the call leaves the result null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Remark;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class ListCustomerRemarkTask extends BaseApiTask<List<Remark>> {
    private Activity activity;

    public ListCustomerRemarkTask(Activity activity, TaskListener<ResponseResult<List<Remark>>> aListener) {
        super(activity,aListener);
        this. activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<Remark>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<Remark>> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<List<Remark>> result = null;
        try {
            // Naming List<Remark> inside the token lets Gson create Remark elements; without it,
            // Gson would produce untyped maps.
            Type type = new TypeToken<ResponseResult<List<Remark>>>() {
            }.getType();
            // The body argument is null, and no setter exists to supply one.
            result = ApiClient.post(activity,"/remark/listCustomerRemark", null, type);
        } catch (Exception e) {
            // The exception is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<Remark>> listResponseResult) {
        super.onPostExecute(listResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
