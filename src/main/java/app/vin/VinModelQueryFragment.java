/*
 * Validates a typed VIN, checks that the store has the car-information feature, then runs a
 * model-lookup task against the server. The task's result picks the next screen: one model opens
 * its detail, several open a list, and a failure or an empty answer shows a toast. The host can
 * shift the result panel above its bottom bar through showResultContainer.
 */
package app.vin;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.fragment.BaseProgressFragment;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import app.task2.CarModelDetailTask;
import app.util3.CarFeatureHelper;
import app.util3.DialogHelper;

/**
 * The VIN tab of the scan screen: the VIN scan frame over a result panel where the 17-character
 * VIN is entered. The query looks the car models of the VIN up and opens the one model found, or
 * the list when there are several.
 */
public class VinModelQueryFragment extends BaseProgressFragment {
    /**
     * Bound in initView; the VIN is read from here at click time.
     */
    private EditText vinInput;
    /**
     * Bound in initView, so showResultContainer needs initView to have run first.
     */
    private LinearLayout resultContainer;

    @Override
    protected int getContentView() {
        return R.layout.etop_vin_capture_frag;
    }

    @Override
    protected void initView(View view) {
        vinInput = (EditText) view.findViewById(R.id.vin_input);
        resultContainer = (LinearLayout) view.findViewById(R.id.vin_result_container);
        view.findViewById(R.id.btn_query_model).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_query_model) {
            // Trimmed and upper-cased before the length check, so " lsv…" with spaces and lower
            // case passes if 17 characters remain.
            String vin = vinInput.getText().toString().trim().toUpperCase();
            if (vin.length() != 17) {
                showToast("请输入正确的车架号");
                return;
            }
            // Without the CAR_INFORMATION feature no request is sent; a confirm dialog is shown
            // instead.
            if (!CarFeatureHelper.hasValidFeature("CAR_INFORMATION")) {
                DialogHelper.showConfirmDialog(getActivity());
                return;
            }
            queryModels(vin);
        }
    }

    private void queryModels(final String vin) {
        // The activity is taken once here so the callback, which runs after the request, uses the
        // same screen for strings and navigation.
        final Activity activity = getActivity();
        QueryCarRequest request = new QueryCarRequest();
        request.vinCode = vin;
        CarModelDetailTask task = new CarModelDetailTask(activity, new TaskListener<ResponseResult<CarModelDetailListResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
                dismissProgressDialog();
                // Starts as the generic service-failure text and is replaced by the server's
                // message whenever a result arrives, even an unsuccessful one.
                String msg = activity.getString(R.string.common_service_failed);
                if (result != null) {
                    msg = result.msg;
                    List<TotalModelDetail> models = result.resultObject == null ? null : result.resultObject.vehicleList;
                    if (result.success && models != null && !models.isEmpty()) {
                        // Exactly one model opens its detail directly; two or more pass the whole
                        // result to the list screen.
                        if (models.size() == 1) {
                            ActivityNavigator.openCarModelDetail(activity, vin, models.get(0));
                        } else {
                            ActivityNavigator.openCarModelDetailList(activity, vin, result.resultObject);
                        }
                        return;
                    }
                }
                showToast(msg);
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /** Keeps the result panel clear of the host's bottom bar (px). */
    public void showResultContainer(int bottomMargin) {
        // The cast assumes the panel sits in a FrameLayout; the margin is in pixels.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) resultContainer.getLayoutParams();
        params.bottomMargin = bottomMargin;
        resultContainer.setLayoutParams(params);
    }
}
