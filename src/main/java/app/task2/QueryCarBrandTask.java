/*
 * Fetches the list of car brands from the server in the background. Each run builds a new
 * QueryCarDetailRequest with no fields set and posts it, so the caller supplies no input. The
 * reply is read as a list of CarBrand.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.QueryCarDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @Description 查询车品牌
 */
public class QueryCarBrandTask extends BaseApiTask<List<CarBrand>> {
    /**
     * The context handed to ApiClient.post.
     */
    private Activity activity;

    public QueryCarBrandTask(Activity activity, TaskListener<ResponseResult<List<CarBrand>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<CarBrand>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<CarBrand>> doInBackground(String... params) {
        super.doInBackground(params);
        // A fresh request is built on every run and left with its default field values; run-time
        // params are ignored.
        QueryCarDetailRequest request = new QueryCarDetailRequest();
        ResponseResult<List<CarBrand>> ret = null;
        try {
            // TypeToken keeps List<CarBrand> as a concrete runtime type for the parser.
            Type resultType = new TypeToken<ResponseResult<List<CarBrand>>>() {
            }.getType();
            ret = ApiClient.post(activity, "/car/queryBrand", request, resultType);
        } catch (Exception e) {

            // Printed only; the task then returns null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<CarBrand>> result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
