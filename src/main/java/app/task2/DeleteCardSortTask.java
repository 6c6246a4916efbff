/*
 * Deletes a member card sort by its id. doInBackground wraps the first string argument in a new
 * MemberCardSortRequest and posts it, expecting a ResponseResult with no payload. The id comes
 * from the execution arguments, so no setter has to be called beforehand. Any Exception in the
 * call is printed and gives null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberCardSortRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class DeleteCardSortTask extends BaseApiTask<Void> {

    private Activity activity;

    public DeleteCardSortTask(Activity activity, TaskListener<ResponseResult<Void>> aListener) {
        super(activity,aListener);
        this. activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... ids) {
        super.doInBackground(ids);
        MemberCardSortRequest cardSort = new MemberCardSortRequest();
        // Only the first argument is read and any extra ones are ignored. This read sits outside
        // the try, so running with no arguments throws ArrayIndexOutOfBoundsException instead of
        // returning null.
        cardSort.cardSortId = ids[0];
        ResponseResult<Void> result = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // A new request object is built on each run and posted with the Void result type.
            result = ApiClient.post(activity,"/member/deleteCardSort", cardSort, type);
        } catch (Exception e) {
            // The exception is printed and the null result is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> voidResponseResult) {
        super.onPostExecute(voidResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
