/*
 * Fetches a list of goods bill details on a background thread by posting a
 * DownloadToLocalGoodsOrServiceRequest. The result comes back as a ResponseResult wrapping
 * List<GoodsBillDetail>. The listener is given at construction and the request through
 * setDownloadRequest. The setter must be called before execute, because the worker thread reads
 * the field when it runs. A failed post yields null instead of an exception.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class DownloadGoodsTask extends BaseApiTask<List<GoodsBillDetail>> {

    /**
     * Set on the caller's thread and read by doInBackground. When it is null, a null body is
     * posted.
     */
    private DownloadToLocalGoodsOrServiceRequest downloadRequest;

    private Activity activity;


    public DownloadGoodsTask(Activity context, TaskListener<ResponseResult<List<GoodsBillDetail>>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setDownloadRequest(DownloadToLocalGoodsOrServiceRequest downloadRequest){
        this.downloadRequest = downloadRequest;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<GoodsBillDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<GoodsBillDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<GoodsBillDetail>> response = null;

        try {
            // List<GoodsBillDetail> is erased at runtime. Without this TypeToken, Gson would fill
            // the list with generic maps instead of GoodsBillDetail objects.
            Type responseType = new TypeToken<ResponseResult<List<GoodsBillDetail>>>() {
            }.getType();
            response = ApiClient.post(activity, "/goods/downloadToLocalGoods", downloadRequest, responseType);
        } catch (Exception e) {
            // Errors are only printed, so onPostExecute receives null in that case.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<GoodsBillDetail>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
