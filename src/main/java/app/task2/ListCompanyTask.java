/*
 * Lists companies by posting a ListCompanyRequest on a background thread and parsing the reply
 * into a CommonRowsResult of Company inside a ResponseResult. The listener is handed to
 * BaseApiTask at construction. The request must be set with setListCompanyRequest before the task
 * executes, since doInBackground reads the field only then. Any exception during the post is
 * caught, printed, and turned into a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ListCompanyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ListCompanyTask extends BaseApiTask<CommonRowsResult<Company>> {

    /**
     * Holds the filter sent to the server. If no setter call happens, it stays null and a null
     * body is posted.
     */
    private ListCompanyRequest listCompanyRequest;

    private Activity activity;


    public ListCompanyTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<Company>>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setListCompanyRequest(ListCompanyRequest listCompanyRequest){
        this.listCompanyRequest = listCompanyRequest;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<Company>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<Company>> doInBackground(String... params) {
        // The base implementation runs first and its return value is dropped.
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<Company>> response = null;

        try {
            // Both CommonRowsResult and Company must survive erasure for Gson to build typed rows,
            // and the TypeToken subclass records them.
            Type responseType = new TypeToken<ResponseResult<CommonRowsResult<Company>>>() {
            }.getType();
            response = ApiClient.post(activity, "/company/listCompanyV7_2_1", listCompanyRequest, responseType);
        } catch (Exception e) {
            // Failure leaves response null, and that null goes to onPostExecute.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<Company>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
