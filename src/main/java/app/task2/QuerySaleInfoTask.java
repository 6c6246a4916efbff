/*
 * Posts a QuerySaleInfoRequest to "/cloudGoods/querySaleInfo" and returns a ResponseResult
 * wrapping CommonRowsResult<SaleInfo>. The caller sets the request before running the task,
 * because doInBackground reads it at run time and sends it with the stored Activity. The remaining
 * overrides add nothing beyond the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.QuerySaleInfoRequest;
import com.jalvonex.supercarstore.model.SaleInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

// 查询商品销量信息
public class QuerySaleInfoTask extends BaseApiTask<CommonRowsResult<SaleInfo>> {
  /**
   * Null until setRequest is called. If the task runs before that, null is what gets posted.
   */
  private QuerySaleInfoRequest request;
  private Activity activity;

  /**
   * Must be called before the task runs. Its position above the constructor has no effect on
   * behaviour.
   */
  public void setRequest(QuerySaleInfoRequest request) {
    this.request = request;
  }

  public QuerySaleInfoTask(Activity context,
      TaskListener<ResponseResult<CommonRowsResult<SaleInfo>>> listener) {
    super(context, listener);
    this.activity = context;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public void setListener(TaskListener<ResponseResult<CommonRowsResult<SaleInfo>>> listener) {
    super.setListener(listener);
  }


  @Override
  protected ResponseResult<CommonRowsResult<SaleInfo>> doInBackground(String... params) {
    super.doInBackground(params);
    ResponseResult<CommonRowsResult<SaleInfo>> data = null;
    try {
      // The nested generic type ResponseResult<CommonRowsResult<SaleInfo>> can only be passed
      // intact through a TypeToken, because a class literal loses the type arguments.
      Type type = new TypeToken<ResponseResult<CommonRowsResult<SaleInfo>>>() {}.getType();
      data = ApiClient.post(activity, "/cloudGoods/querySaleInfo", request, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  @Override
  protected void onPostExecute(ResponseResult<CommonRowsResult<SaleInfo>> data) {
    super.onPostExecute(data);
  }

  @Override
  protected void onProgressUpdate(String... values) {
    super.onProgressUpdate(values);
  }
}
