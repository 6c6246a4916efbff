/*
 * Submits an other-type stock-out in the background and returns the resulting stock-out detail.
 * Unlike most tasks here, the endpoint is not fixed: the caller sets both the path and the
 * OtherInventoryOutRequest before running, and doInBackground posts the request to that path.
 * Run-time params are not read.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.model.OtherInventoryOutRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 其他出库
 */
public class OtherInventoryOutTask extends BaseApiTask<InventoryOutDetail> {
    private Activity activity;
    /**
     * Starts empty, so setPath must be called before the task runs to choose where the request
     * goes.
     */
    private String path = "";
    private OtherInventoryOutRequest otherInventoryOutRequest;

    public OtherInventoryOutTask(Activity activity, TaskListener<ResponseResult<InventoryOutDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOtherInventoryOutRequest(OtherInventoryOutRequest otherInventoryOutReq) {
        this.otherInventoryOutRequest = otherInventoryOutReq;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<InventoryOutDetail>> listener) {
        super.setListener(listener);
    }


    @Override
    protected ResponseResult<InventoryOutDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<InventoryOutDetail> ret = null;
        try {
            Type resultType = new TypeToken<ResponseResult<InventoryOutDetail>>() {
            }.getType();
            // Path and body are read at this moment, so the last values given to setPath and
            // setOtherInventoryOutRequest before the background step are the ones used.
            ret = ApiClient.post(activity, path, otherInventoryOutRequest, resultType);
        } catch (Exception e) {

            // Errors are printed and ret stays null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<InventoryOutDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }
}
