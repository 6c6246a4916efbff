/*
 * Posts a CloudGoodsInfo to "/cloudGoods/queryImages" and returns the reply typed as a
 * ResponseResult holding an ArrayList of strings. The caller sets the CloudGoodsInfo through
 * setRequest before starting the task. doInBackground makes the one post call, and the other
 * overrides leave BaseApiTask's behaviour unchanged.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.net.ApiClient;

public class QueryCloudGoodsImagesTask extends BaseApiTask<ArrayList<String>>{
    private Activity activity;
    /**
     * A CloudGoodsInfo object serves as the request body here. It is null if setRequest is
     * skipped.
     */
    private CloudGoodsInfo request;

    public QueryCloudGoodsImagesTask(Activity context, TaskListener<ResponseResult<ArrayList<String>>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Call before running the task, since doInBackground reads the field then.
     */
    public void setRequest(CloudGoodsInfo request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<String>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<String>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ArrayList<String>> data = null;
        try {
            // The TypeToken captures ResponseResult<ArrayList<String>> in full, which a class
            // literal cannot express because of erasure.
            Type type = new TypeToken<ResponseResult<ArrayList<String>>>(){}.getType();
            data = ApiClient.post(activity, "/cloudGoods/queryImages"
                    , request, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<String>> data){
        super.onPostExecute(data);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
