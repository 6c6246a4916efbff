/*
 * Saves a MaterialBill by posting it to either an add endpoint or an edit endpoint, and returns
 * the saved bill from the reply. The endpoint is chosen inside doInBackground from the bill's
 * materialBillId. The caller calls setMaterialBill before running the task.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/** 领料单编辑、新增*/
public class MaterialBillTask extends BaseApiTask<MaterialBill> {
    private Activity mActivity;
    private MaterialBill materialBill;
    public MaterialBillTask(Activity context, TaskListener<ResponseResult<MaterialBill>> listener) {
        super(context, listener);
        this.mActivity = context;
    }

    /**
     * The same object is posted as the request body and decides which endpoint is used.
     */
    public void setMaterialBill(MaterialBill materialBill) {
        this.materialBill = materialBill;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MaterialBill>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MaterialBill> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<MaterialBill> result = null;
        // Edit is the default, so a null bill goes to the edit endpoint with a null body.
        String url = "/material/editV7_1_0";
        // TextUtils.isEmpty is true for both null and zero-length values, so an id that is null or
        // "" selects add. Any id with at least one character keeps edit.
        if(materialBill!=null&& TextUtils.isEmpty(materialBill.materialBillId)){
            url = "/material/addV7_1_0";
        }
        try {
            // The TypeToken keeps the MaterialBill type argument so that the reply deserializes
            // into that class.
            Type type = new TypeToken<ResponseResult<MaterialBill>>() {
            }.getType();
            result = ApiClient.post(mActivity, url, materialBill, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<MaterialBill> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
