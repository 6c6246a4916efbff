/*
 * Loads the list of recommended mall goods and passes it to the listener through the base task.
 * doInBackground builds no request; it posts null with a TypeToken describing a list of
 * MallRecommendGoodsList and returns the parsed result. If the call throws, the exception is
 * printed and the result is null instead. The remaining overrides only call their base versions.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MallRecommendGoodsList;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class RecommendGoodsTask extends BaseApiTask<List<MallRecommendGoodsList>> {

    /**
     * Needed as the first argument to ApiClient.post; the same activity is also given to the base
     * class.
     */
    private Activity activity;

    public RecommendGoodsTask(Activity activity,
                              TaskListener<ResponseResult<List<MallRecommendGoodsList>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<MallRecommendGoodsList>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<MallRecommendGoodsList>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<MallRecommendGoodsList>> goodsDetailResponseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<List<MallRecommendGoodsList>>>() {
            }.getType();
            // null is passed as the request object, and the execute parameters are only handed to
            // the base doInBackground.
            goodsDetailResponseResult = ApiClient.post(activity, "/store/recommend/listRecommend", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodsDetailResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<MallRecommendGoodsList>> listResponseResult) {
        super.onPostExecute(listResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
