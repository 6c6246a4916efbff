/*
 * Lists ImAccount entries by posting the ListMyImAccountRequest set through setRequest. The reply
 * is parsed into a ResponseResult holding a List of ImAccount. Failures are printed and yield
 * null, so the caller has to handle a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ImAccount;
import com.jalvonex.supercarstore.model.ListMyImAccountRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class ListImAccountsTask extends BaseApiTask<List<ImAccount>> {
    private Activity activity;
    /**
     * Null until setRequest runs; it is posted as it stands when the background step starts.
     */
    private ListMyImAccountRequest request;
    public ListImAccountsTask(Activity activity, TaskListener<ResponseResult<List<ImAccount>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ListMyImAccountRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<ImAccount>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<ImAccount>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<ImAccount>> result = null;
        try {
            // The nested generic type is captured whole. Without it, erasure would leave a raw
            // List whose elements the parser would not build as ImAccount.
            Type type = new TypeToken<ResponseResult<List<ImAccount>>>() {}.getType();
            result = ApiClient.post(activity, "/neteasyim/listIMAccounts", request, type);

        } catch (Exception e) {
            // Exceptions are swallowed here, so the method returns null for them.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<ImAccount>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
