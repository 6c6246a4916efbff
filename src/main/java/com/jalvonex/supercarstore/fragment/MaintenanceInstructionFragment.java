/*
 * Shows a car's header and its maintenance schedule, taken either from intent extras or from a
 * server query. initView stores the host activity and binds the views before init runs, because
 * every later step uses them. init fills the header through showCarInfo. It then shows the
 * instructions of a MaintenanceDetail extra, or, when that extra is absent and a
 * CarInfoDetailResult extra exists, fetches them with QueryMaintenanceInstructionsTask.
 * showInstructions merges all mileages into the mileageList field, picks highlightIndex, and fills
 * either the scrollable panel or an item-name list. About 200 ms later, scrollToHighlight passes
 * that index to the panel.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.MaintenanceData;
import com.jalvonex.supercarstore.model.MaintenanceDetail;
import com.jalvonex.supercarstore.model.MaintenanceInstruction;
import com.jalvonex.supercarstore.model.MaintenanceInstructionsDetail;
import com.jalvonex.supercarstore.model.MaintenanceRequest;
import com.jalvonex.supercarstore.model.MileageData;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.tableview.ScrollablePanel;

import adapter.MaintenanceGroupAdapter;
import recyclerholder.RecyclerViewHolder;
import recycleradapter.RecyclerAdapter;
import app.task2.QueryMaintenanceInstructionsTask;
import app.util3.DecimalUtils;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceInstructionFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = MaintenanceInstructionFragment.class.getSimpleName();
    /**
     * Set in initView from getActivity(). It is used to read the intent extras, build the
     * adapters, load the failure string and show toasts.
     */
    private Activity hostActivity;

    private RemoteImageView carImage;
    private TextView carNumberText;
    private TextView carModelText;
    private TextView mileageText;
    private ScrollablePanel panel;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private LinearLayout instructionLayout;
    private MaintenanceGroupAdapter instructionAdapter;
    /**
     * Comes from the "MaintenanceDetail" extra. When it is present, its instructions are shown
     * without any request.
     */
    private MaintenanceDetail maintenanceDetail;
    /**
     * Comes from the "CarInfoDetailResult" extra. It gives the fallback header data and the
     * request parameters.
     */
    private CarInfoDetailResult carInfoDetail;
    /**拥有的里程*/
    private List<MileageData> mileageList = new ArrayList<>();
    /**
     * Column in mileageList to scroll to. It stays 0 when no entry is both due and highlighted.
     */
    int highlightIndex = 0;

    /**
     * Must run before init, which writes to every view bound here.
     */
    private void findViews(View rootView)
    {
        carImage = (RemoteImageView)rootView.findViewById(R.id.ri_car);
        carNumberText = (TextView)rootView.findViewById(R.id.tv_car);
        carModelText = (TextView)rootView.findViewById(R.id.tv_car_model);
        mileageText = (TextView)rootView.findViewById(R.id.tv_mileage);
        panel = (ScrollablePanel)rootView.findViewById(R.id.panel);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        instructionLayout = (LinearLayout) rootView.findViewById(R.id.ll_instruction);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
    }

    private void setListener()
    {

    }

    /**
     * Builds one data row per instruction that has data, plus one mileage list shared by all
     * instructions. Each mileage is added once, in first-seen order. Item names are collected for
     * every instruction, even those without data.
     * Example: instruction A with mileages 5000 and 10000 and instruction B with 10000 and 20000
     * give the list 5000, 10000, 20000.
     * Row item names are kept only for instructions with data, so names and data rows line up;
     * all item names are kept separately for the empty list.
     */
    private void showInstructions(List<MaintenanceInstruction> maintenanceInstructions)
    {
        List<List<MaintenanceData>> listDatas = new ArrayList<>();
        List<String> itemNames = new ArrayList<>();
        List<String> allItemNames = new ArrayList<>();
        // A null or empty list leaves all three lists empty, which leads to the empty-state branch
        // below.
        if(maintenanceInstructions != null && maintenanceInstructions.size() > 0)
        {
            for(int i=0;i<maintenanceInstructions.size();i++)
            {
                allItemNames.add(maintenanceInstructions.get(i).maintenanceItemName);
                List<MaintenanceData> maintenanceDatas = maintenanceInstructions.get(i).maintenanceDatas;
                if(maintenanceDatas != null && maintenanceDatas.size() > 0)
                {
                    itemNames.add(maintenanceInstructions.get(i).maintenanceItemName);
                    listDatas.add(maintenanceDatas);
                    for(int j=0;j<maintenanceDatas.size();j++)
                    {
                        MaintenanceData maintenanceData = maintenanceDatas.get(j);
                        // A mileage is added only when no equal entry exists. A later duplicate's
                        // needHighlight flag is therefore ignored, and the first one seen is kept.
                        if(!isMileageRecorded(maintenanceData))
                        {
                            MileageData mileageData = new MileageData();
                            mileageData.mileage = maintenanceData.mileage;
                            mileageData.needHighlight = maintenanceData.needHighlight;
                            mileageList.add(mileageData);
                        }
                        // A later match overwrites an earlier one, so the last due and highlighted
                        // entry wins. The index is the entry's column in the merged mileage list.
                        if(maintenanceData.needMaintenance && maintenanceData.needHighlight)
                        {
                            for(int k=0;k<mileageList.size();k++)
                            {
                                // This search always finds a match, because the same equals test
                                // ran just above and added the mileage if it was missing. Example:
                                // with the list 5000, 10000, 20000, a due and highlighted entry at
                                // 10000 sets highlightIndex to 1.
                                if(mileageList.get(k).mileage.equals(maintenanceData.mileage))
                                {
                                    highlightIndex = k;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if(listDatas.size() > 0)
        {
            panel.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The adapter gets the shared mileageList together with itemNames and listDatas, which
            // line up index by index, and the panel is then built from it.
            instructionAdapter = new MaintenanceGroupAdapter(hostActivity);
            instructionAdapter.setMileageList(mileageList);
            instructionAdapter.setItemNames(itemNames);
            instructionAdapter.setDataList(listDatas);
            panel.c(hostActivity,instructionAdapter);
        }
        else if(listDatas.size() == 0)
        {
            // Reached when no instruction had data. The panel is hidden, and the names go into a
            // vertical RecyclerView, each bound into the row's tv_top text.
            panel.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            RecyclerAdapter itemAdapter = new RecyclerAdapter<String>(getContext(),R.layout.item_recycler_maintenance,allItemNames) {
                @Override
                public void bindItem(RecyclerViewHolder holder, String item) {
                    ((TextView) holder.getView(R.id.tv_top)).setText(item);
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity);
            recyclerView.setLayoutManager(linearLayoutManager);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(itemAdapter);
        }

        // Scroll to the highlighted entry once the views have been laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToHighlight();
            }
        },200);
    }

    private void init()
    {
        // Each extra is read on its own, and any of the three may be missing.
        maintenanceDetail = (MaintenanceDetail) hostActivity.getIntent().getSerializableExtra("MaintenanceDetail");
        carInfoDetail = (CarInfoDetailResult) hostActivity.getIntent().getSerializableExtra("CarInfoDetailResult");
        // carInfoDetail is assigned on the line above first, because showCarInfo falls back to it.
        showCarInfo((BillDetailResult)hostActivity.getIntent().getSerializableExtra("BillDetailResult"));
        // A MaintenanceDetail extra takes precedence over querying. With neither extra, nothing is
        // loaded and the views keep their layout defaults.
        if(maintenanceDetail != null)
        {
            if(maintenanceDetail.maintenanceInstructions != null && maintenanceDetail.maintenanceInstructions.size() > 0)
            {
                showInstructions(maintenanceDetail.maintenanceInstructions);
            }
            else
            {
                // When the list of instructions is empty, the instruction layout is shown in place
                // of the panel.
                instructionLayout.setVisibility(View.VISIBLE);
                panel.setVisibility(View.GONE);
            }
        }
        else if(carInfoDetail != null)
        {
            requestInstructions();
        }
    }

    /**
     * The bill's car takes precedence. carInfoDetail is used only when the bill or its car is
     * null, and with neither the header is left untouched.
     */
    private void showCarInfo(BillDetailResult billDetailResult)
    {
        if(billDetailResult != null && billDetailResult.car != null)
        {
            carNumberText.setText(billDetailResult.car.carNumber);
            carImage.showResource(R.drawable.ic_default);
            carImage.loadUrl(billDetailResult.car.imagePath);
            if(billDetailResult.car.modelDetail != null)
            {
                carModelText.setText(billDetailResult.car.modelDetail.description);
            }
            // TextUtils.isEmpty treats null and empty alike, and both show a fixed placeholder.
            // Otherwise the formatted mileage gets a "KM" suffix.
            if(!TextUtils.isEmpty(billDetailResult.car.mileage))
            {
                mileageText.setText(DecimalUtils.formatWholeString(billDetailResult.car.mileage)+"KM");
            }
            else
            {
                mileageText.setText("无");
            }
        }
        else if(carInfoDetail != null)
        {
            carNumberText.setText(carInfoDetail.carNumber);
            carImage.showResource(R.drawable.ic_default);
            carImage.loadUrl(carInfoDetail.imagePath);
            if(carInfoDetail.modelDetail != null)
            {
                carModelText.setText(carInfoDetail.modelDetail.description);
            }
            if(!TextUtils.isEmpty(carInfoDetail.mileage))
            {
                mileageText.setText(DecimalUtils.formatWholeString(carInfoDetail.mileage)+"KM");
            }
            else
            {
                mileageText.setText("无");
            }
        }
    }

    /**
     * Uses equals, so separately built values with equal content count as recorded. Each call
     * scans the whole list, so the merge in showInstructions grows quadratically with the number
     * of mileages.
     */
    private boolean isMileageRecorded(MaintenanceData maintenanceData)
    {
        boolean recorded = false;

        for(MileageData mileageData:mileageList)
        {
            if(mileageData.mileage.equals(maintenanceData.mileage))
            {
                recorded = true;
                break;
            }
        }

        return recorded;
    }

    private void requestInstructions()
    {
        // The fields come from carInfoDetail. init only calls this method when carInfoDetail is
        // non-null, so the guard always passes on that path.
        MaintenanceRequest maintenanceRequest = new MaintenanceRequest();
        if (carInfoDetail != null)
        {
            maintenanceRequest.carId = carInfoDetail.carId;
            maintenanceRequest.mileage = carInfoDetail.mileage;
            maintenanceRequest.cloudCarModelId = carInfoDetail.cloudCarModelId;
        }
        QueryMaintenanceInstructionsTask queryTask = new QueryMaintenanceInstructionsTask(hostActivity, new TaskListener<ResponseResult<MaintenanceInstructionsDetail>>() {

            @Override
            public void onPreExecute() {
                // The dialog covers the request and is dismissed first thing in onPostExecute.
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<MaintenanceInstructionsDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                // msg starts as the generic failure text and is replaced by the server message
                // whenever a result arrives. The toast appears only for a null or unsuccessful
                // result.
                String msg = hostActivity.getString(R.string.request_fail_please_try_again_later);
                if(result != null)
                {
                    msg = result.msg;
                    if(result.success)
                    {
                        success = true;
                        // A successful result with no instructions shows the instruction layout
                        // instead of the panel, with no toast.
                        if(result.resultObject != null && result.resultObject.maintenanceInstructions != null && result.resultObject.maintenanceInstructions.size() > 0)
                        {
                            List<MaintenanceInstruction> maintenanceInstructions = result.resultObject.maintenanceInstructions;
                            showInstructions(maintenanceInstructions);
                        }
                        else
                        {
                            instructionLayout.setVisibility(View.VISIBLE);
                            panel.setVisibility(View.GONE);
                        }
                    }
                }
                if(!success)
                {
                    Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queryTask.setRequest(maintenanceRequest);
        queryTask.execute();
    }

    public void scrollToHighlight()
    {
        // Before findViews has run, panel is null and nothing happens.
        if(panel != null)
        {
            panel.b(highlightIndex);
        }
    }

    @Override
    protected void initView(View rootView) {
        // hostActivity must be set first, because findViews, init and the task listener all depend
        // on it.
        hostActivity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_maintenance_instruction;
    }

    @Override
    public void onClick(View v) {

    }
}
