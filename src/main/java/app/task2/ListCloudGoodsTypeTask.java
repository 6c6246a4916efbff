/*
 * Fetches the list of cloud goods types from the server in the background, typed as a list of
 * State entries. No request object or parameter is involved: the task posts with a null body and
 * returns the parsed reply, or null if the call throws.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @Description 云商品类型列表
 */
public class ListCloudGoodsTypeTask extends BaseApiTask<List<State>> {
    /**
     * Passed to ApiClient.post as the context for the call.
     */
    private Activity activity;

    public ListCloudGoodsTypeTask(Activity activity, TaskListener<ResponseResult<List<State>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<State>>> listener) {
        super.setListener(listener);
    }


    @Override
    protected ResponseResult<List<State>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<State>> ret = null;
        try {
            Type resultType = new TypeToken<ResponseResult<List<State>>>() {
            }.getType();
            // The body argument is null on every run, so every call sends the same request.
            ret = ApiClient.post(activity, "/cloudGoods/listCloudGoodsType", null, resultType);
        } catch (Exception e) {

            // Printed and swallowed; ret remains null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<State>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

}
