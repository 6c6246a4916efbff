/*
 * Lists distributors by posting a ListDistributorRequest and returns a ResponseResult whose
 * payload is a CommonRowsResult of Distributor. The caller sets the request with setRequest, then
 * starts the task. doInBackground makes the single network call, and the remaining overrides just
 * call their super versions.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Distributor;
import com.jalvonex.supercarstore.model.ListDistributorRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 列出分销商
 */
public class DistributorListTask extends BaseApiTask<CommonRowsResult<Distributor>> {
    private Activity activity;
    /**
     * Listing filter, posted as given; null unless setRequest was called.
     */
    private ListDistributorRequest request;

    public DistributorListTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<Distributor>>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(ListDistributorRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<Distributor>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<Distributor>> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<CommonRowsResult<Distributor>> result = null;
        try {
            // Two levels of generics, ResponseResult and then CommonRowsResult, must survive to
            // runtime, so an anonymous TypeToken subclass is used instead of a class literal.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<Distributor>>>() {
            }.getType();
            result = ApiClient.post(activity, "/distributor/listDistributor", request, type);
        } catch (Exception e) {
            // On any exception the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<CommonRowsResult<Distributor>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
