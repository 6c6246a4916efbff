/*
 * Posts an AddPickingBillRequest to "/inventoryOut/add" in the background and hands back the
 * parsed ResponseResult<Void>. Callers build the task with an Activity and optionally a listener.
 * They must call setRequest before running it, because doInBackground reads only the stored field
 * and ignores its params.
 */
package com.jalvonex.supercarstore.model;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class AddPickingBillTask extends BaseApiTask<Void> {

    // 对象 -------------------------------------------------------
    private Activity context;
    /**
     * Set only through setRequest and read once when the task runs.
     */
    private AddPickingBillRequest request;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public AddPickingBillTask(Activity context){
        super(context);
        this.context = context;
    }

    public AddPickingBillTask(Activity context, TaskListener<ResponseResult<Void>> listener){
        super(context, listener);
        this.context = context;
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    public void setRequest(AddPickingBillRequest request){
        this.request = request;
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        ResponseResult<Void> result = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type ResponseResult<Void>,
            // which erasure would otherwise drop, so the reply can be parsed into it.
            Type type = new TypeToken<ResponseResult<Void>>(){}.getType();
            result = ApiClient.post(context, "/inventoryOut/add", request, type);
        } catch (Exception e) {
            // A failure is only printed and the method then returns null, so listeners must expect
            // a null result.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }


}
