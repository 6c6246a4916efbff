/*
 * Shows the child companies returned by CompanyChildrenTask as a single-choice list in a
 * right-slide window and returns the chosen Company. The caller may pass a Company in the
 * "selectCompany" extra; once the list loads, the row with the same companyId is ticked. A row tap
 * stores both its index and its Company, and reset clears both. Confirm sends selectedCompany back
 * under the same "selectCompany" key with RESULT_OK. Passing isFromCarManager as true only changes
 * the title.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.NothingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import org.android.tools.Toast.ToastUtils;

import app.task2.CompanyChildrenTask;

/**
 * 消费清单门店筛选
 */
public class SelectCompanyConsumptionListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectCompanyConsumptionListAct.class.getSimpleName();

    private TextView titleText;
    private ListView companyListView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private Button resetButton;
    private Button confirmButton;

    private Activity activity;
    private ViewHolderAdapter<Company> companyAdapter;
    /**
     * Starts as the Company passed in by the caller and is what confirm returns, so without any
     * tap the incoming company is sent back unchanged.
     */
    private Company selectedCompany;
    /**
     * Index of the ticked row, or -1 for none; it is set either by a tap or by matching companyId
     * after loading.
     */
    private int selectedIndex = -1;

    private void findViews() {
        titleText = findViewById(R.id.titleText);
        companyListView = findViewById(R.id.companyListView);
        loadingLayout = findViewById(R.id.loadingLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        resetButton = findViewById(R.id.resetButton);
        confirmButton = findViewById(R.id.confirmButton);
    }

    private void showCompanies(List<Company> companies) {
        companyAdapter = new ViewHolderAdapter<Company>(activity, companies, R.layout.template_filter_company_no_checkbox) {
            @Override
            public void convert(ViewHolder helper, final Company company, final int position) {
                LinearLayout selectCompanyBackLayout = (LinearLayout) helper.findView(R.id.companyLayout);
                TextView companyName = (TextView) helper.findView(R.id.companyName);
                ImageView yesImg = (ImageView) helper.findView(R.id.selectedImg);
                companyName.setText(company.companyName);
                // Only the row at selectedIndex shows its tick; INVISIBLE keeps the tick's space
                // in the other rows.
                if (selectedIndex == position) {
                    yesImg.setVisibility(View.VISIBLE);
                } else {
                    yesImg.setVisibility(View.INVISIBLE);
                }
                selectCompanyBackLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        selectedCompany = company;
                        // Calls the adapter's own notifyDataSetChanged so every visible row is
                        // redrawn and the tick moves to the tapped row.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        companyListView.setAdapter(companyAdapter);
        // The incoming company can only be matched once the adapter holds the loaded list, so
        // highlighting runs right after setAdapter.
        highlightSelectedCompany();
    }

    private void loadSelectedCompany() {
        Intent intent = activity.getIntent();
        boolean isFromCarManager = activity.getIntent().getBooleanExtra("isFromCarManager", false);
        // May be null when the caller passes no company; then no row is pre-ticked.
        selectedCompany = (Company) intent.getSerializableExtra("selectCompany");
        if (isFromCarManager) {
            titleText.setText("所属门店");
        }
        // The title and incoming selection are read before loading starts, so
        // highlightSelectedCompany already has the incoming company when the response arrives.
        loadCompanies();
    }

    private void highlightSelectedCompany() {
        if (selectedCompany != null && companyAdapter != null) {
            // Scans rows in order and stops at the first whose companyId equals the incoming one;
            // for example, a match at the fourth row sets selectedIndex to 3. With no match,
            // selectedIndex keeps its value.
            for (int i = 0; i < companyAdapter.getCount(); i++) {
                Company company = companyAdapter.getItem(i);
                if (company.companyId.equals(selectedCompany.companyId)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // The adapter is notified even when nothing matched, so the ticks are redrawn from the
        // current selectedIndex.
        if (companyAdapter != null) {
            companyAdapter.notifyDataSetChanged();
        }
    }

    private void loadCompanies() {
        NothingRequest request = new NothingRequest();
        CompanyChildrenTask companyChildrenTask = new CompanyChildrenTask(activity, new TaskListener<ResponseResult<List<Company>>>() {
            @Override
            public void onPreExecute() {
                // Only the loading layout is shown here; the empty layout is not hidden first.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<Company>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String msg = activity.getString(R.string.netException);
                // A null result keeps isSuccess false, so the toast shows the netException string;
                // otherwise the server's message is shown on failure.
                if (result != null) {
                    msg = result.msg;
                    isSuccess = result.success;
                    if (isSuccess) {
                        // A successful but empty list creates no adapter and shows the empty
                        // layout instead of a toast.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            showCompanies(result.resultObject);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);//提示错误信息
                }
            }
        });
        companyChildrenTask.setRequest(request);
        companyChildrenTask.execute();
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 确定
            case R.id.confirmButton:
                Intent intent = new Intent();
                // selectedCompany may be null, for example after reset, in which case the extra
                // carries null.
                intent.putExtra("selectCompany", selectedCompany);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            // 重置
            case R.id.resetButton:
                selectedIndex = -1;
                selectedCompany = null;
                // The adapter exists only after a successful, non-empty load, so a reset before
                // that just clears the fields.
                if (companyAdapter != null) {
                    companyAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public float getWidthRatio() {
        return 0.8f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filter_company);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindClickListeners();
        loadSelectedCompany();
    }
}
