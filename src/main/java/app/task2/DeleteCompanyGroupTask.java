/*
 * Deletes a company group on the server. The response type is Void, so the caller learns only the
 * wrapper-level outcome. The DeleteCompanyGroupRequest set beforehand is the body of the post, and
 * the execute arguments play no part in it. The other lifecycle hooks are plain pass-throughs to
 * the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteCompanyGroupRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 删除公司组
 */
public class DeleteCompanyGroupTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Body of the delete call; if it is not set before the task runs, null is what gets passed to
     * ApiClient.post.
     */
    private DeleteCompanyGroupRequest request;

    public DeleteCompanyGroupTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(DeleteCompanyGroupRequest request) {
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
    protected ResponseResult<Void> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<Void> result = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // The path is fixed; the url arguments to this method are not consulted.
            result = ApiClient.post(activity, "/companyGroup/deleteCompanyGroup", request, type);
        } catch (Exception e) {
            // A thrown exception becomes a null result.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
