/*
 * Posts a StatisticRequest to "/incomeAndExpense/revenueTotal" and returns the reply typed as
 * ResponseResult<RevenueTotalResult>. The request must be set through setRequest before the task
 * runs. doInBackground then sends it with the Activity captured by the constructor. The other
 * lifecycle overrides simply delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RevenueTotalResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**查询营业额统计
 * 
 */
public class QueryRevenueTotalTask extends BaseApiTask<RevenueTotalResult> {

  /**
   * Read only inside doInBackground. It is posted as null if setRequest was not called.
   */
  private StatisticRequest request;
  private Activity activity;

  public QueryRevenueTotalTask(Activity activity,
      TaskListener<ResponseResult<RevenueTotalResult>> listener) {
    super(activity, listener);
    this.activity = activity;
  }

  /**
   * Set before starting the task, because the background step reads the field when it runs.
   */
  public void setRequest(StatisticRequest request) {
    this.request = request;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public void setListener(TaskListener<ResponseResult<RevenueTotalResult>> listener) {
    super.setListener(listener);
  }

  @Override
  protected ResponseResult<RevenueTotalResult> doInBackground(String... params) {
    super.doInBackground(params);
    ResponseResult<RevenueTotalResult> result = null;
    try {
      // The TypeToken keeps the RevenueTotalResult type argument that erasure would drop, so
      // ApiClient.post gets the exact reply type.
      Type type = new TypeToken<ResponseResult<RevenueTotalResult>>() {
      }.getType();
      result = ApiClient.post(activity, "/incomeAndExpense/revenueTotal", request, type);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  @Override
  protected void onPostExecute(ResponseResult<RevenueTotalResult> response) {
    super.onPostExecute(response);
  }

  @Override
  protected void onProgressUpdate(String... values) {
    super.onProgressUpdate(values);
  }
}
