/*
 * Posts a supplier deletion request to "/supplier/delete" and returns the server's ResponseResult.
 * Because the type argument is Void, no result object is expected beyond the ResponseResult
 * itself. The request must be set with setRequest before the task runs. The remaining overrides
 * only forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteSupplierRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 删除供应商
 * 
 */
public class DeleteSupplierTask extends BaseApiTask<java.lang.Void> {
  private DeleteSupplierRequest request;
  private Activity activity;

  public DeleteSupplierTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
    super(context, listener);
    this.activity = context;
  }

  /**
   * Store the request before running the task, because doInBackground reads it then. Otherwise
   * null is posted.
   */
  public void setRequest(DeleteSupplierRequest request) {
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
    super.doInBackground(params);
    ResponseResult<Void> result = null;
    try {
      // The TypeToken keeps ResponseResult<Void> intact past erasure so that ApiClient.post knows
      // the reply type.
      Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
      result = ApiClient.post(activity, "/supplier/delete", request, type);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  @Override
  protected void onPostExecute(ResponseResult<Void> response) {
    super.onPostExecute(response);
  }

  @Override
  protected void onProgressUpdate(String... values) {
    super.onProgressUpdate(values);
  }
}
