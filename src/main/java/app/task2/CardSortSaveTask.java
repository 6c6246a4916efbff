/*
 * Saves a member card category and returns the saved detail as a ResponseResult of
 * MemberCardSortDetail. It calls the edit endpoint when the request already carries a category id
 * and the add endpoint otherwise. Callers must give a MemberEditCardSortDetail to setRequest
 * before the task runs, because the choice of endpoint is made from it at the start of the
 * background step.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.MemberEditCardSortDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @see 新增或编辑卡类别
 */
public class CardSortSaveTask extends
        BaseApiTask<MemberCardSortDetail> {
    private Activity activity;

    public CardSortSaveTask(Activity activity, TaskListener<ResponseResult<MemberCardSortDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Must be non-null when the task runs. doInBackground reads its cardSortId before the try
     * block, so a null here throws NullPointerException that this method does not catch.
     */
    private MemberEditCardSortDetail request;

    public void setRequest(MemberEditCardSortDetail request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MemberCardSortDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MemberCardSortDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<MemberCardSortDetail> response = null;
        String url;
        // TextUtils.isEmpty treats null and the empty string alike. An id of "42" selects the edit
        // endpoint, while a null or empty id selects the add endpoint.
        if (!TextUtils.isEmpty(request.cardSortId)) {
            url = "/member/editCardSortV3_4_0";
        } else {
            url = "/member/addNewCardSortV3_4_0";
        }
        try {
            Type type = new TypeToken<ResponseResult<MemberCardSortDetail>>() {
            }.getType();
            // The same request object is posted to whichever endpoint was chosen. Any failure is
            // printed and yields a null result.
            response = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<MemberCardSortDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
