/*
 * Lets the user assign technicians to each service item of a dispatch bill and save the dispatch.
 * For a new dispatch, init builds one TaskBill row per service from a BillResult extra; when
 * editing, it copies the rows of a DispatchDetailResult extra. The rows live in taskBills keyed 0
 * to n-1, and both the list adapter and submit read them by index. Each row's select button opens
 * the technician picker with its position, and the public methods setTechniciansAt and
 * applyTechnicians write picker results into the rows and redraw the list. submit checks that
 * every row has technicians, copies them, saves through DispatchSaveTask and, on success, notifies
 * listeners and closes with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.DispatchSaveTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.DispatchListAct;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.Creator;
import com.jalvonex.supercarstore.model.DispatchDetailResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ReceptionBillServices;
import com.jalvonex.supercarstore.model.ReceptionGoods;
import com.jalvonex.supercarstore.model.SelectTechnicianResult;
import com.jalvonex.supercarstore.model.TaskBill;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DispatchTechnicianFragment extends BaseProgressFragment implements View.OnClickListener
{
    public static final String TAG = DispatchTechnicianFragment.class.getSimpleName();
    
    private Activity           mActivity;
    
    /**
     * 施工项列表
     */
    private ListView           technicianListView;
    /**
     * 提交
     */
    private Button             submitButton;
    
    private ServiceAdapter     serviceAdapter;
    /**
     * 单据结果
     */
    private BillResult               billResult;
    /**
     * 派工单详情
     */
    private DispatchDetailResult dispatchDetail;
    /**
     * 已选技师
     */
    private SelectTechnicianResult selectedTechnicians;
    
    /**
     * Keys are row positions starting at 0, and every path that fills the map uses consecutive
     * keys, so get(i) for any i below size() returns row i.
     */
    private ArrayMap<Integer, TaskBill> taskBills = new ArrayMap<Integer, TaskBill>();
    
    @Override
    protected int getContentView()
    {
        return R.layout.fragment_dispatch_technician;
    }
    
    @Override
    protected void initView(View parent)
    {
        mActivity = getActivity();
        findViews(parent);
        setListener();
        init();
    }
    
    private void findViews(View parent)
    {
        technicianListView = (ListView) parent.findViewById(R.id.listView);
        submitButton = (Button) parent.findViewById(R.id.submitButton);
    }
    
    private void setListener()
    {
        submitButton.setOnClickListener(this);
    }

    /**
     * 批量设置技师
     * @param result 技师列表
     */
    public void applyTechnicians(SelectTechnicianResult result){
        // Every row gets the same list object from result.selectors, not a copy, so the rows share
        // one list until submit copies it. The result is also kept for getSelectedTechnicians.
        // serviceAdapter must exist, so this call is only valid after init.
        this.selectedTechnicians = result;

        for(int i=0;i<taskBills.size();i++){
            TaskBill taskBill = taskBills.get(i);
            taskBill.technicians = result.selectors;
            taskBills.put(i,taskBill);
        }
        serviceAdapter.notifyDataSetChanged();
    }


    /**
     * 设置技师
     *
     * @param position 要设置的行号
     * @param result   组件返回的技师列表
     */
    public void setTechniciansAt(int position, SelectTechnicianResult result)
    {
        // position must be an existing row key. Each picked Creator is copied field by field into
        // a new list, so later changes to the picker result do not reach this row. The row is
        // updated in place and put back under the same key.
        TaskBill taskBill = taskBills.get(position);

        ArrayList<Creator> resultTechnicians = new ArrayList<Creator>();
        for(int i=0;i<result.selectors.size();i++){
            Creator m = result.selectors.get(i);
            Creator c = new Creator();
            c.userId = m.userId;
            c.realName = m.realName;
            c.headicon = m.headicon;
            c.isSelected = m.isSelected;
            resultTechnicians.add(c);
        }
        taskBill.technicians = resultTechnicians;

        taskBills.put(position, taskBill);
        serviceAdapter.notifyDataSetChanged();
    }
    
    /**
     * 返回已选的技师（用于组件筛选功能）
     */
    public SelectTechnicianResult getSelectedTechnicians()
    {
        // Returns only what applyTechnicians last stored, and null until it runs. Per-row changes
        // made through setTechniciansAt are not reflected here.
        return selectedTechnicians;
    }
    
    /**
     * 初始化
     */
    private void init()
    {
        billResult = (BillResult) mActivity.getIntent().getSerializableExtra("BillResult");
        dispatchDetail = (DispatchDetailResult) mActivity.getIntent().getSerializableExtra("DispatchDetailResult");
        
        // A bill with at least one service takes priority over a dispatch detail. Each service
        // becomes a row, and its billServiceId is taken from the service item.
        if (billResult != null && billResult.billServices != null && billResult.billServices.size() > 0)
        {
            // 新增派工单界面
            for (int i = 0; i < billResult.billServices.size(); i++)
            {
                TaskBill bill = new TaskBill();
                bill.billServiceItem = billResult.billServices.get(i);
                bill.billServiceId = bill.billServiceItem.billServiceId;
                taskBills.put(i, bill);
            }
        }
        else if (dispatchDetail != null)
        {
            // 编辑派工单界面
            submitButton.setText("确定");
            if (dispatchDetail.taskBills != null && dispatchDetail.taskBills.size() > 0)
            {
                for (int i = 0; i < dispatchDetail.taskBills.size(); i++)
                {
                    taskBills.put(i, dispatchDetail.taskBills.get(i));
                }
                // Each non-null row's billServiceId is set from its billServiceItem, which must
                // therefore be present on every edited row.
                for (Map.Entry<Integer, TaskBill> entry : taskBills.entrySet())
                {
                    if (entry.getValue() != null)
                    {
                        entry.getValue().billServiceItem = entry.getValue().billServiceItem;
                        entry.getValue().billServiceId = entry.getValue().billServiceItem.billServiceId;
                    }
                }
                
            }
        }
        
        // The adapter is created after the rows are filled. It reads taskBills directly, so later
        // row changes only need notifyDataSetChanged.
        serviceAdapter = new ServiceAdapter(mActivity);
        technicianListView.setAdapter(serviceAdapter);
        
    }
    
    /**
     * 施工项适配器
     */
    private class ServiceAdapter extends BaseAdapter
    {
        
        private Context        context;
        private LayoutInflater inflater;
        
        public ServiceAdapter(Context context)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount()
        {
            // The adapter holds no copy of the rows; its count and items come straight from
            // taskBills.
            return taskBills.size();
        }
        
        @Override
        public TaskBill getItem(int position)
        {
            return taskBills.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            
            // Row views are reused through the ServiceViewHolder stored as the view's tag, so only
            // new views are inflated and searched.
            ServiceViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ServiceViewHolder();
                convertView = inflater.inflate(R.layout.dispatch_detail_list_item, null);
                viewHolder.serviceNameText = (TextView) convertView.findViewById(R.id.serviceNameText);// 施工项
                viewHolder.technicianNamesText = (TextView) convertView.findViewById(R.id.technicianNamesText);// 技师
                viewHolder.noTechnicianText = (TextView) convertView.findViewById(R.id.noTechnicianText);// 暂无技师
                viewHolder.remarkText = (TextView) convertView.findViewById(R.id.remarkText);// 备注
                viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteIcon);// 删除施工项按钮
                viewHolder.technicianLayout = (LinearLayout) convertView.findViewById(R.id.technicianLayout);// 技师信息面板容器
                viewHolder.headerText = (TextView) convertView.findViewById(R.id.headerText);// 责任人
                viewHolder.selectTechnicianLayout = (LinearLayout) convertView.findViewById(R.id.selectTechnicianLayout);// 选择技师按钮
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ServiceViewHolder) convertView.getTag();
            }
            
            TaskBill taskBill = taskBills.get(position);
            ReceptionBillServices mAppointServiceItem = taskBill.billServiceItem;
            // 施工项
            if (mAppointServiceItem != null)
            {
                if (mAppointServiceItem != null)
                {
                    ReceptionGoods serviceItem = mAppointServiceItem.serviceItem;
                    if (serviceItem != null)
                    {
                        viewHolder.serviceNameText.setText(serviceItem.name);
                    }
                }
            }
            // 技师
            StringBuffer buffer = new StringBuffer();
            HashSet<String> shownNames = new HashSet<String>();
            // A new wrapper is built on each bind, but its selectors field is the row's own
            // technician list, so the picker receives the current selection by reference.
            final SelectTechnicianResult selectTechnicianResult = new SelectTechnicianResult();
            if (taskBill.technicians != null && taskBill.technicians.size() > 0)
            {
                selectTechnicianResult.selectors = taskBill.technicians;
                viewHolder.technicianLayout.setVisibility(View.VISIBLE);
                viewHolder.noTechnicianText.setVisibility(View.GONE);
                for (int i = 0; i < taskBill.technicians.size(); i++)
                {
                    Creator creator = taskBill.technicians.get(i);
                    String technicianName = creator.realName;
                    if (i == 0)
                    {
                        // A name is skipped if an equal name was already shown. So A, B, A
                        // shows as "A， B".
                        if(shownNames.add(technicianName)){
                            buffer.append(creator.realName);
                        }
                    }
                    else
                    {
                        if(shownNames.add(technicianName)){
                            buffer.append("， " + creator.realName);
                        }
                    }
                }
            }
            else
            {
                // INVISIBLE keeps the technician panel's space in the layout while the
                // no-technician text is shown.
                viewHolder.technicianLayout.setVisibility(View.INVISIBLE);
                viewHolder.noTechnicianText.setVisibility(View.VISIBLE);
            }
            // The text is set on every bind, to an empty string when there are no technicians, so
            // a reused row drops the previous row's names.
            viewHolder.technicianNamesText.setText(buffer.toString());
                        
            // 选择技师
            viewHolder.selectTechnicianLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // The listener is replaced on every bind, so a reused view opens the picker
                    // for its current position with that row's selection.
                    ActivityNavigator.openSelectTechnicians(mActivity,position,selectTechnicianResult);
                }
                
            });
            
            return convertView;
        }
        
        public class ServiceViewHolder
        {
            public TextView serviceNameText;
            public TextView noTechnicianText;
            public TextView technicianNamesText;
            public TextView remarkText;
            public ImageView deleteIcon;
            public LinearLayout technicianLayout;
            public TextView headerText;
            public LinearLayout selectTechnicianLayout;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submitButton:// 提交
                submit();
                break;
            default:
                break;
        }
    }
    
    /**
     * 提交派工单
     */
    private void submit()
    {
        // 判断每个施工项是否选择了技师
        for (int i = 0; i < taskBills.size(); i++)
        {
            // The first row without technicians stops the submit with a toast, and no request is
            // sent.
            TaskBill taskBill = taskBills.get(i);
            if (taskBill.technicians == null || taskBill.technicians.size() == 0)
            {
                Toast.makeText(mActivity, "请添加技师", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 网络请求
        if (taskBills != null && taskBills.size() != 0)
        {
            // The bill id comes from the new-dispatch bill when there is one. Otherwise the edit
            // detail supplies both the bill id and the dispatch bill id. If neither applies, the
            // ids stay unset.
            DispatchDetailResult detailResult = new DispatchDetailResult();
            if (billResult != null)
            {
                // 派工
                detailResult.billId = billResult.billId;
            }
            else if(dispatchDetail != null && dispatchDetail.bill != null)
            {
                // 编辑派工
                detailResult.billId = dispatchDetail.bill.billId;
                detailResult.dispatchBillId = dispatchDetail.dispatchBillId;
            }
            
            List<TaskBill> mTaskBills = new ArrayList<TaskBill>();
            for (int i = 0; i < taskBills.size(); i++)
            {
                TaskBill taskBill = taskBills.get(i);
                // Each row's technicians are replaced by fresh field-by-field copies, which also
                // separates rows that applyTechnicians left sharing one list. The rows themselves
                // stay the same objects as in taskBills.
                ArrayList<Creator> mTechnicians = new ArrayList<Creator>();
                for(int j=0;j<taskBill.technicians.size();j++){
                    Creator m = taskBill.technicians.get(j);
                    Creator c = new Creator();
                    c.userId = m.userId;
                    c.realName = m.realName;
                    c.headicon = m.headicon;
                    c.isSelected = m.isSelected;
                    mTechnicians.add(c);
                }
                taskBill.technicians = mTechnicians;
                mTaskBills.add(taskBill);
            }
            detailResult.taskBills = mTaskBills;
            DispatchSaveTask task = new DispatchSaveTask(mActivity, new TaskListener<ResponseResult<DispatchDetailResult>>() {
                
                @Override
                public void onProgressUpdate(String... values)
                {
                    
                }
                
                @Override
                public void onPreExecute()
                {
                    showProgressDialog();
                }
                
                @Override
                public void onPostExecute(ResponseResult<DispatchDetailResult> response)
                {
                    dismissProgressDialog();
                    String tipMessage = mActivity.getString(R.string.network_fail_tip);
                    boolean isSuccess = false;
                    
                    if (response != null)
                    {
                        tipMessage = response.msg;
                        if (response.success)
                        {
                            isSuccess = true;
                            EventMessage message = new EventMessage();
                            message.setAction(DispatchListAct.REFRESH_ACTION);
                            message.putObject("DispatchDetailResult", response.resultObject);
                            // On success the saved result is sent twice, as an EventBus message
                            // and as a broadcast, both tagged with DispatchListAct.REFRESH_ACTION,
                            // before the activity closes with RESULT_OK.
                            EventBus.getDefault().post(message);
                            Intent intent = new Intent(DispatchListAct.REFRESH_ACTION);
                            intent.putExtra("DispatchDetailResult", response.resultObject);
                            mActivity.sendBroadcast(intent);
                            mActivity.setResult(mActivity.RESULT_OK);
                            mActivity.finish();
                        }
                    }
                    if (!isSuccess)
                    {
                        // A failure keeps the screen open. The toast shows the server message, or
                        // the network tip when no response arrived.
                        Toast.makeText(mActivity, tipMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            task.setRequest(detailResult);
            task.execute();
            
        }
        else
        {
            // 显示随意添加施工项的界面
            Toast.makeText(mActivity, "请添加施工项目", Toast.LENGTH_SHORT).show();
            // This branch is reached only when taskBills is empty, since the validation loop has
            // nothing to check in that case.
            return;
        }
    }
}
