/*
 * Queries one company-supplier debt detail. The caller supplies a
 * QueryCompanySupplierDebtDetailRequest through setRequest, doInBackground posts it to
 * /companySupplierDebt/queryDetail, and onPostExecute returns the parsed
 * ResponseResult<CompanySupplierDebtDetail> to the base class. The listener passed to the
 * constructor is forwarded to the base and can be replaced through setListener. A thrown exception
 * is printed, and the task then returns null instead of a result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CompanySupplierDebtDetail;
import com.jalvonex.supercarstore.model.QueryCompanySupplierDebtDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CompanySupplierDebtDetailTask extends BaseApiTask<CompanySupplierDebtDetail> {

    private QueryCompanySupplierDebtDetailRequest request;
    private Activity activity;

    public CompanySupplierDebtDetailTask(Activity activity, TaskListener<ResponseResult<CompanySupplierDebtDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryCompanySupplierDebtDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CompanySupplierDebtDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CompanySupplierDebtDetail> doInBackground(String... params) {
        // The base doInBackground runs before the request is sent, and its return value is
        // discarded.
        super.doInBackground(params);
        ResponseResult<CompanySupplierDebtDetail> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<CompanySupplierDebtDetail>>() {}.getType();
            responseResult = ApiClient.post(activity, "/companySupplierDebt/queryDetail", request, type);
        } catch (Exception e) {
            // The exception is swallowed here, so callers see a failure only as a null result and
            // never as an exception.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CompanySupplierDebtDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
