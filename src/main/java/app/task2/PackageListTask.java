/*
 * Lists packages in a rows wrapper by posting a PackageListRequest to /package/listV5_6_0. The
 * reply type nests three levels: ResponseResult of CommonRowsResult of Package. That same nesting
 * must appear in the class's type argument, the listener, the TypeToken and onPostExecute for them
 * to agree. setRequest supplies the body before execution.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Package;
import com.jalvonex.supercarstore.model.PackageListRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class PackageListTask extends BaseApiTask<CommonRowsResult<Package>> {
    private Activity activity;
    /**
     * Null until setRequest is called.
     */
    private PackageListRequest request;

    public PackageListTask(final Activity activity, TaskListener<ResponseResult<CommonRowsResult<Package>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(PackageListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<Package>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<Package>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<Package>> responseResult = null;
        try {
            // The three-level generic is captured by the anonymous subclass, because a class
            // literal cannot express CommonRowsResult<Package>.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<Package>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/package/listV5_6_0", request, type);
        } catch (Exception ex) {
            // A failed call is printed and gives a null result.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<Package>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
