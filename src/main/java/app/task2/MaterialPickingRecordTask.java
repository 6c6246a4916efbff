/*
 * Queries material picking records by posting a MaterialGood object to
 * /material/listPickingRecord. The request type is the goods model itself, not a dedicated request
 * class, and it is set through setRequest before the task runs. The reply is parsed into
 * ResponseResult<List<MaterialPickingRecord>> and handed to onPostExecute. Like the other
 * overrides, that method only defers to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.MaterialPickingRecord;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询物料领用记录
 */
public class MaterialPickingRecordTask  extends BaseApiTask<List<MaterialPickingRecord>> {
    private Activity activity;
    /**
     * Holds a MaterialGood, so whatever fields it carries are what the endpoint receives. It is
     * null until setRequest is called.
     */
    private MaterialGood request;
    public MaterialPickingRecordTask(final Activity activity, TaskListener<ResponseResult<List<MaterialPickingRecord>>> listener) {
        super(activity,listener);
        this.activity = activity;
    }
    public void setRequest(MaterialGood request)
    {
        this.request=request;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<MaterialPickingRecord>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<MaterialPickingRecord>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<MaterialPickingRecord>> responseResult=null;
        try {
            // The anonymous subclass captures List<MaterialPickingRecord> so the records come back
            // typed.
            Type type = new TypeToken<ResponseResult<List<MaterialPickingRecord>>>(){}.getType();
            responseResult=ApiClient.post(activity, "/material/listPickingRecord",request,type);
        } catch (Exception ex) {
            // Printed and swallowed, which leaves null for onPostExecute.
            ex.printStackTrace();
        }
        return responseResult;
    }
    @Override
    protected void onPostExecute(ResponseResult<List<MaterialPickingRecord>> responseResult) {
        super.onPostExecute(responseResult);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
