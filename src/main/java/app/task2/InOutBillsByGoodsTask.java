/*
 * Loads in/out bill rows for goods by posting a ListInAndOutBillsByGoodsRequest on a background
 * thread. The reply is parsed into a CommonRowsResult of InAndOutBillsByGoods inside a
 * ResponseResult. The listener arrives through the constructor and the request through
 * setListInOutBillsRequest, which must run before execution. doInBackground goes straight to the
 * post, and a caught exception turns into a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InAndOutBillsByGoods;
import com.jalvonex.supercarstore.model.ListInAndOutBillsByGoodsRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class InOutBillsByGoodsTask extends BaseApiTask<CommonRowsResult<InAndOutBillsByGoods>> {

    /**
     * Read when doInBackground runs. If the setter was never called, a null body is sent.
     */
    private ListInAndOutBillsByGoodsRequest listInOutBillsRequest;

    private Activity activity;


    public InOutBillsByGoodsTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<InAndOutBillsByGoods>>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public void setListInOutBillsRequest(ListInAndOutBillsByGoodsRequest listInOutBillsRequest) {
        this.listInOutBillsRequest = listInOutBillsRequest;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<InAndOutBillsByGoods>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<InAndOutBillsByGoods>> doInBackground(String... params) {
        ResponseResult<CommonRowsResult<InAndOutBillsByGoods>> response = null;

        try {
            // Two levels of generics must survive erasure for Gson to build InAndOutBillsByGoods
            // objects inside CommonRowsResult, and this TypeToken subclass records both.
            Type responseType = new TypeToken<ResponseResult<CommonRowsResult<InAndOutBillsByGoods>>>() {
            }.getType();
            response = ApiClient.post(activity, "/inventory/listInAndOutBillGoods", listInOutBillsRequest, responseType);
        } catch (Exception e) {
            // On failure, response keeps its initial null.
            e.printStackTrace();
        }
        return response;
    }


    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<InAndOutBillsByGoods>> result) {
        // Forwards the possibly null result to the base class unchanged.
        super.onPostExecute(result);
    }


}
