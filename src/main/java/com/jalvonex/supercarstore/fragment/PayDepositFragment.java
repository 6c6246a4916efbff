/*
 * Lets the user pick prepaid deposits to put toward a payment and type how much of each to use.
 * The cap and any earlier selection arrive as activity intent extras in init. One DepositListTask
 * fetches the deposit list, and DepositAdapter draws each row with its check mark and amount box.
 * Row clicks, touches on the amount box, focus changes and text edits all update two shared
 * structures: selectedPays, the chosen deposits, and inputPrices, the amount text per deposit bill
 * id. On confirm the amounts are summed and checked, then the selection and its total are posted
 * on the EventBus and the activity finishes.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarWashSaveOrUpdateRequest;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.DepositList;
import com.jalvonex.supercarstore.model.DepositListRequest;
import com.jalvonex.supercarstore.model.DepositPayInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.DepositListTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.Logger;

/**
 * 缴费-选择定金
 */
public class PayDepositFragment extends BaseProgressFragment implements OnClickListener {
    public static final String TAG=PayDepositFragment.class.getSimpleName();
    private Activity activity;
    private ListView listView;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private Button confirmButton;
    private TextView tipView;
    /**
     * Carries an earlier selection into this screen; when its deposit list is non-null, init makes
     * selectedPays refer to that list.
     */
    PayTypeRequest payTypeRequest;
    List<DepositDetail> deposits=new ArrayList<>();  //定金列表
    private int page=0;
    private DepositAdapter depositAdapter;
    private BillDetailResult billDetail;  //外部传入的结算实体
    private CarWashSaveOrUpdateRequest carWashRequest;  //洗车单请求
    /**
     * Assigned only when a deposit is added, as couldDeduct minus the amounts of the deposits
     * chosen before it. getView uses it to prefill a newly selected row whose balance is larger
     * than it.
     */
    private String remaining="0.00";  //剩余金额 = 最多可抵扣金额 - 已用定金
    private List<DepositPayInfo> selectedPays=new ArrayList<>();  //已选定金
    /**
     * Comes from the CouldDeduct extra. When it is empty or absent, no cap applies: confirm skips
     * the total check, remaining is not recomputed, and getView prefills the full balance.
     */
    private String couldDeduct="0"; //选择定金时最多可抵扣金额

    /**
     * Maps a deposit bill id to the amount text shown for it. sumSelectedPrices treats it as the
     * source of each selected amount, and getView stores empty text here for every row it draws
     * unselected.
     */
    private HashMap inputPrices=new HashMap();
    private boolean loading=false;
    private MessageDialog tipDialog;

    /**
     * -1 means no amount box has focus; AmountTextWatcher ignores edits from any row other than
     * this one.
     */
    private int focusPosition=-1; //设置编辑框焦点的item位置

    /**
     * Views must be found before init writes the tip text and before the request callbacks toggle
     * the loading, list and empty views.
     */
    @Override
    protected void initView(View arg0) {
        activity= getActivity();
        findViews(arg0);
        setListener();
        init();
    }

    private void findViews(View v) {
        listView = (ListView) v.findViewById(R.id.lv_deposit);
        loadingView = (LinearLayout) v.findViewById(R.id.loading_view);
        emptyView = (LinearLayout) v.findViewById(R.id.empty_view);
        confirmButton=(Button)v.findViewById(R.id.btn_confirm);
        tipView=(TextView)v.findViewById(R.id.tv_canpay);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_pay_deposit;
    }

    /**
     * When PayTypeRequest carries a deposit list, that list becomes selectedPays and its prices
     * are cached, so those rows show the earlier amounts instead of a prefill. Otherwise
     * selectedPays stays the empty list from its initializer.
     */
    private void init(){
        Intent intent=activity.getIntent();
        payTypeRequest=(PayTypeRequest)intent.getSerializableExtra("PayTypeRequest");
        couldDeduct=(String)activity.getIntent().getSerializableExtra("CouldDeduct");
        billDetail=(BillDetailResult)intent.getSerializableExtra("InitBdResult"); //传过来的结算实体

        carWashRequest=(CarWashSaveOrUpdateRequest)activity.getIntent().getSerializableExtra("CarWashSaveOrUpdateRequest");
        if(payTypeRequest!=null){
            if(payTypeRequest.deposit!=null){
                selectedPays=payTypeRequest.deposit;
                cachePrices(selectedPays);
            }
        }

        if(!TextUtils.isEmpty(couldDeduct)){
            tipView.setText("最多可以抵"+"¥"+couldDeduct);
        }
        // This is the only call to requestDeposits in the class, so the list is loaded once per
        // screen.
        requestDeposits();

    }

    private void setListener(){
        confirmButton.setOnClickListener(this);
    }

    /**
     * Confirm has three outcomes. A null selection just closes the screen. An empty selection
     * posts cancel_pay_deposit. A non-empty one is summed, capped and validated before
     * set_pay_deposit is posted; if either check fails, nothing is posted and the screen stays
     * open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                if(selectedPays==null){
                    activity.finish();
                    return;
                }
                if(selectedPays.size()==0){
                    //没有选择定金
                    EventMessage em=new EventMessage();
                    em.setAction("cancel_pay_deposit");
                    EventBus.getDefault().post(em);
                    activity.finish();
                }else{
                    // sumSelectedPrices also writes each cached amount into its
                    // DepositPayInfo.price, which validateAmounts reads next, so it must run
                    // first. Example: a cap of 100 with amounts 60 and 50 sums to 110, which fails
                    // the check below.
                    String canuse = sumSelectedPrices();
                    // The total of the typed amounts may not exceed the maximum passed in with the
                    // intent, when one is given.
                    if (!TextUtils.isEmpty(couldDeduct)&&Float.valueOf(canuse)>Float.valueOf(couldDeduct)){
                        Toast.makeText(activity,"当前输入的总金额大于最多可抵扣金额",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!validateAmounts()){
                        return;
                    }

                    EventMessage em=new EventMessage();
                    em.setAction("set_pay_deposit");
                    em.putObject("DepositPayInfoLists",selectedPays);
                    em.putObject("UseBalance",canuse);
                    EventBus.getDefault().post(em);
                    activity.finish();
                }

            break;

            default:
            break;
        }
    }

    /**
     * 点击定金项之后的对号点击事件
     */
    private  class DepositClickListener implements OnClickListener{
        DepositDetail deposit;
        int position;

        public DepositClickListener(DepositDetail deposit,int position) {
            this.deposit=deposit;
            this.position=position;
        }

        /**
         * The row's tag, set to true or false by getView, tells whether this deposit is already
         * selected; a row with no tag is ignored. The remove branch leaves remaining unchanged.
         */
        @Override
        public void onClick(View v) {
            if(v.getTag()==null)
                return;
            boolean hasSelected=(boolean)v.getTag();
            if(hasSelected){
                removeDepositPay(deposit);  //移除定金
            }else{
                // The sum is taken before the new entry is added, so remaining becomes the cap
                // minus the amounts already chosen. Example: a cap of 100 with 30 already chosen
                // gives 70.
                String loaded=sumSelectedPrices();   //当前已使用金额
                addDepositPay(deposit); //添加应用定金
                if(!TextUtils.isEmpty(couldDeduct))
                    remaining=DecimalUtils.subtract2(couldDeduct,loaded);
                Logger.debug(TAG, "depositUseCount:     " + loaded + " couldUseLess:    " + remaining);
            }
            // The redraw makes getView show the new check state and prefill or clear the amount
            // box.
            depositAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 触摸 金额输入框 的监听器
     */
    private class DepositTouchListener implements OnTouchListener{
        DepositDetail deposit;
        int position;

        public DepositTouchListener(DepositDetail deposit,int position) {
            this.deposit=deposit;
            this.position=position;
        }
        /**
         * Touching the amount box of an unselected deposit selects it first. The new entry still
         * adds nothing to the sum, because its cached amount was set to empty text when its row
         * was drawn unselected, so remaining again leaves it out. Returning false leaves the touch
         * to the EditText, so it can still take focus and place the cursor.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(!isSelected(deposit)){
                //添加该消费项
                addDepositPay(deposit);
                String loaded=sumSelectedPrices();   //当前已使用金额
                if(!TextUtils.isEmpty(couldDeduct))
                    remaining=DecimalUtils.subtract2(couldDeduct,loaded);
                depositAdapter.notifyDataSetChanged();
            }
            return false;
        }
    }

    /**
     * getView attaches this watcher to an available row's amount box and removes it before that
     * row is rebound. Only afterTextChanged does any work.
     */
    private  class AmountTextWatcher implements TextWatcher{
        DepositDetail deposit;
        EditText input;
        int position;
        String text="";
        String beforeText;

        public AmountTextWatcher(EditText input,DepositDetail deposit,int position) {
            this.deposit=deposit;
            this.input=input;
            this.position=position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(s!=null){
                beforeText=s.toString();
            }else{
                beforeText="";
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //只处理当前获得焦点的输入框
            Logger.debug(TAG,"afterTextChanged s:"+s.toString()+"   position:"+position+"  focusPosition:"+focusPosition);
            // getView detaches a row's watcher before its own setText calls on that row.
            // Only edits in the row that currently holds focus are cached, so prefilled or cleared
            // values never overwrite what the user typed in another row.
            if(focusPosition!=position){
                return;
            }
            text=s.toString();

            // Text is cached only when it is non-empty and the deposit has a price. Erasing the
            // box therefore leaves the last non-empty amount in inputPrices.
            if(deposit!=null&&!TextUtils.isEmpty(deposit.price)) {
                if (!TextUtils.isEmpty(text)) {
                    inputPrices.put(deposit.depositBillId, text);
                }
            }
        }
    }

    /**
     * Opens a dialog with an unavailable deposit's reason text when the row's unavailable area is
     * tapped.
     */
    private  class UnavailableReasonClickListener implements OnClickListener{
        private String reason;
        public UnavailableReasonClickListener(String reason) {
            this.reason=reason;
        }
        @Override
        public void onClick(View v) {
            showTipDialog(reason);
        }

    }

    /**
     * On the first load it holds the same sorted list that the fragment's deposits field refers
     * to; addDeposits appends later batches to it.
     */
    private class DepositAdapter extends BaseAdapter{
        private final Context context;
        List<DepositDetail> deposits;
        public DepositAdapter(Context context,List<DepositDetail> deposits){
            this.context=context;
            this.deposits=deposits;
        }

        public void addDeposits(List<DepositDetail> deposits){
            if(this.deposits!=null)
                this.deposits.addAll(deposits);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return deposits.size();
        }

        @Override
        public Object getItem(int position) {
            return deposits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a new or recycled row in a fixed order: drop the old watcher, set check state and
         * amount text, fill the labels, then, for available deposits only, attach a fresh watcher
         * and listeners. Because the watcher is attached after the setText calls, the prefill
         * never reaches afterTextChanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DepositViewHolder viewHolder;
            if(convertView!=null)
                viewHolder=(DepositViewHolder)convertView.getTag();
            else{
                viewHolder=new DepositViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.item_deposit,null);
                viewHolder.rootLayout=(LinearLayout)convertView.findViewById(R.id.view_item_deposit);
                viewHolder.usageText=(TextView)convertView.findViewById(R.id.tv_usage);
                viewHolder.balanceText=(TextView)convertView.findViewById(R.id.tv_amount);
                viewHolder.unavailableLayout=(LinearLayout)convertView.findViewById(R.id.layout_unavailable);
                viewHolder.checkIcon=(ImageView)convertView.findViewById(R.id.iv_check_consume);
                viewHolder.validityText=(TextView)convertView.findViewById(R.id.tv_validTime);
                viewHolder.expiredText=(TextView)convertView.findViewById(R.id.tv_expired);
                viewHolder.amountInput=(EditText)convertView.findViewById(R.id.et_amount);

                convertView.setTag(viewHolder);
            }
            final DepositDetail deposit= deposits.get(position);
            // A recycled view may still carry the watcher of the deposit it showed before. Without
            // this removal, the setText calls below could be cached under that other deposit.
            if(viewHolder.amountWatcher!=null){
                viewHolder.amountInput.removeTextChangedListener(viewHolder.amountWatcher);
                viewHolder.amountWatcher=null;
            }

            if(isSelected(deposit)){
                viewHolder.checkIcon.setImageResource(R.drawable.ic_select);
                // DepositClickListener reads this tag to decide whether a click deselects or
                // selects.
                viewHolder.rootLayout.setTag(true);
                // A cached amount wins. Otherwise the box is prefilled and the prefill is cached
                // as well, so confirm sums exactly what is shown.
                String userAmount=(String)inputPrices.get(deposit.depositBillId);
                if(!TextUtils.isEmpty(userAmount)){
                    viewHolder.amountInput.setText(userAmount);
                }else{
                    // The full balance is used when there is no cap or remaining covers it;
                    // otherwise remaining is used. Example: with remaining 70, a balance of 50
                    // prefills 50 and a balance of 80 prefills 70.
                    if (!TextUtils.isEmpty(deposit.balance)&&(TextUtils.isEmpty(couldDeduct)||Float.valueOf(remaining) >= Float.valueOf(deposit.balance.trim()))){
                        viewHolder.amountInput.setText(deposit.balance.trim());
                        inputPrices.put(deposit.depositBillId,deposit.balance.trim());
                    }else{
                        viewHolder.amountInput.setText(remaining);
                        inputPrices.put(deposit.depositBillId,remaining);
                    }
                }
                viewHolder.amountInput.setHint("");
            }else{
                viewHolder.checkIcon.setImageResource(R.drawable.ic_not_select_single);
                viewHolder.rootLayout.setTag(false);
                // An unselected row shows its balance as a hint and caches empty text.
                // sumSelectedPrices skips empty text, so a deposit counts only while selected.
                viewHolder.amountInput.setHint("最多输入"+(TextUtils.isEmpty(deposit.balance)?"":deposit.balance.trim()));
                viewHolder.amountInput.setText("");
                inputPrices.put(deposit.depositBillId,"");
                viewHolder.amountInput.clearFocus();
            }

            viewHolder.usageText.setText(deposit.usage.trim());
            viewHolder.rootLayout.setVisibility(View.VISIBLE);
            // A deposit with no balance hides its whole row, yet it stays in the adapter's list.
            if(!TextUtils.isEmpty(deposit.balance))
                viewHolder.balanceText.setText("¥"+deposit.balance.trim());
            else
                viewHolder.rootLayout.setVisibility(View.GONE);
            if(deposit.isValidForever){
                viewHolder.validityText.setText("永久有效");
            }else{
                String validDate= deposit.validTime.trim();
                validDate= DateUtils.formatDotDateOnly(validDate);
                viewHolder.validityText.setText("有效至"+validDate);
            }
            // Only available deposits get the amount box, the watcher and the click, touch and
            // focus listeners. Unavailable rows are disabled and lose their click listener, so
            // they cannot be selected from the row.
            if(deposit.isAvailable){
                viewHolder.unavailableLayout.setVisibility(View.GONE);
                // Clears a listener that a recycled row may still hold from an unavailable
                // deposit.
                viewHolder.unavailableLayout.setOnClickListener(null);

                viewHolder.amountInput.setVisibility(View.VISIBLE);
                viewHolder.amountWatcher=new AmountTextWatcher(viewHolder.amountInput, deposit, position);
                viewHolder.amountInput.addTextChangedListener(viewHolder.amountWatcher);

                viewHolder.expiredText.setVisibility(View.GONE);
                viewHolder.unavailableLayout.setVisibility(View.GONE);

                viewHolder.rootLayout.setEnabled(true);
                viewHolder.rootLayout.setOnClickListener(new DepositClickListener(deposit,position));

                viewHolder.amountInput.setOnTouchListener(new DepositTouchListener(deposit,position));
                viewHolder.amountInput.setOnFocusChangeListener(new DepositFocusListener(position));
            }else{
                viewHolder.checkIcon.setImageResource(R.drawable.ic_unwork);
                viewHolder.rootLayout.setEnabled(false);
                viewHolder.rootLayout.setOnClickListener(null);
                viewHolder.amountInput.setVisibility(View.GONE);
                // Expired deposits show the expired label. Other unavailable deposits show the
                // unavailable area, which opens the reason dialog only when a reason is given.
                if(deposit.isExpired){
                    viewHolder.expiredText.setVisibility(View.VISIBLE);
                    viewHolder.expiredText.setText("已过期");
                    viewHolder.unavailableLayout.setVisibility(View.GONE);
                }else{
                    viewHolder.expiredText.setVisibility(View.GONE);
                    viewHolder.unavailableLayout.setVisibility(View.VISIBLE);
                    // Resets the listener left from a recycled row before one is set only for
                    // deposits that have a reason.
                    viewHolder.unavailableLayout.setOnClickListener(null);
                    if(!TextUtils.isEmpty(deposit.unAvailableReason)){
                        viewHolder.unavailableLayout.setOnClickListener(new UnavailableReasonClickListener(deposit.unAvailableReason.trim()));
                    }
                }
            }

            return convertView;
        }

        /**
         * Holds the cached child views of one row and the watcher attached to its amount box; it
         * is stored as the row view's tag.
         */
        private class DepositViewHolder {
            LinearLayout rootLayout;
            TextView usageText;
            TextView balanceText;
            LinearLayout unavailableLayout;
            ImageView checkIcon;
            TextView validityText;
            EditText amountInput;
            TextView expiredText;
            AmountTextWatcher amountWatcher;

        }
    }

    /**
     * Tracks which row's amount box has focus, for AmountTextWatcher's row check.
     */
    private class DepositFocusListener implements OnFocusChangeListener{
        int position;
        public DepositFocusListener(int position) {
            this.position=position;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Logger.debug(TAG,"hasFocus:"+hasFocus+"   position:"+position);
            if(hasFocus){
                focusPosition=position;

            }else{
                // A focus loss clears the position only if it still names this row. A loss that
                // arrives after another row has gained focus therefore cannot erase that row's
                // position.
                if(focusPosition==position){
                    focusPosition=-1;
                }

            }
            Logger.debug(TAG,"focusPosition:"+focusPosition);
            //给tag赋值
            v.setTag(hasFocus);


        }

    }

    /**
     * 获取定金列表
     */
    private void requestDeposits(){
        // Builds one unpaged request for deposit type 0, leaving out deposits with a zero balance.
        DepositListRequest listRequest=new DepositListRequest();
        listRequest.depositType= String.valueOf(0);
        listRequest.isShowZeroBalance=false;

        // The client id comes from the bill first, with the car-wash order as fallback. The car id
        // and bill id are added only when those objects carry them.
        if(billDetail!=null&&billDetail.client!=null&&!TextUtils.isEmpty(billDetail.client.clientId)){
            listRequest.clientId=billDetail.client.clientId;
        }else{
            if(carWashRequest!=null){
                if(carWashRequest.client!=null&&!TextUtils.isEmpty(carWashRequest.client.clientId))
                    listRequest.clientId=carWashRequest.client.clientId;
            }
        }

        if(carWashRequest!=null&&carWashRequest.car!=null){
            listRequest.carId=carWashRequest.car.carId;
        }

        if(billDetail!=null&&!TextUtils.isEmpty(billDetail.billId))
            listRequest.billId=billDetail.billId;

        listRequest.isNeedPaging=false;

        DepositListTask task=new DepositListTask(activity, new TaskListener<ResponseResult<DepositList>>() {
            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                // page rises only on success, so the loading view appears only before the first
                // successful response.
                if(page==0){
                    loadingView.setVisibility(View.VISIBLE);
                    loading=true;
                }
            }

            @Override
            public void onPostExecute(ResponseResult<DepositList> result) {
                loadingView.setVisibility(View.GONE);
                loading=false;
                // This default message is used for a null result; a non-null result replaces it
                // with its own msg.
                String toast=activity.getString(R.string.query_error);
                boolean success=false;
                if(result!=null){
                    toast=result.msg;
                    if(result.success){
                        ++page;
                        success=true;
                        String total=result.resultObject.total;
                        if(result.resultObject.rows!=null&&result.resultObject.rows!=null&&
                                result.resultObject.rows.size()>0){
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // The field now refers to the returned rows, which validateAmounts
                            // checks against later. The same list is sorted in place and handed to
                            // the adapter.
                            deposits=result.resultObject.rows;
                            updateDepositList(result.resultObject.rows);
                        }else{
                            // With no rows, a list that already holds total items gets a "no more"
                            // toast; otherwise the empty view is shown. total is parsed only when
                            // an adapter exists.
                            if(depositAdapter!=null&&depositAdapter.getCount()==Integer.valueOf(total)){
                                Toast.makeText(activity,"没有更多了",Toast.LENGTH_SHORT).show();
                            }else{
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // On failure, the list is swapped for the empty view only if nothing has loaded
                // yet, and the message toast is always shown.
                if(!success){
                    if(page==0){
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity,toast,Toast.LENGTH_SHORT).show();
                }


            }
        });
        task.setRequest(listRequest);
        task.execute();
    }

    private void updateDepositList(List<DepositDetail> deposits){
        if(deposits==null)
            return;
        // The list is sorted in place before display, so adapter positions follow the sorted
        // order.
        sortByDateDesc(deposits);
        showDeposits(deposits);
    }

    /**
     * 按日期降序
     */
    private List<DepositDetail> sortByDateDesc(List<DepositDetail> deposits){
        // Compares the text form of dateCreated with the operands swapped, which gives descending
        // string order. This equals descending date order only when the text sorts the same way as
        // the dates.
        Collections.sort(deposits, new Comparator<DepositDetail>() {
            @Override
            public int compare(DepositDetail lhs, DepositDetail rhs) {
                int result=(rhs.dateCreated.toString().compareTo(lhs.dateCreated.toString()));
                return result;
            }
        });
        return deposits;
    }

    private void showDeposits(List<DepositDetail> deposits){
        // The first non-empty batch creates the adapter; any later batch is appended to it.
        if(deposits!=null&&deposits.size()>0){
            if(depositAdapter==null){
                depositAdapter=new DepositAdapter(activity,deposits);
                listView.setAdapter(depositAdapter);
            }else{
                depositAdapter.addDeposits(deposits);
            }
        }
    }

    /**
     * 是否为已选定金
     * @param deposit
     * @return
     */
    private boolean isSelected(DepositDetail deposit){
        // Scans all of selectedPays for a matching depositBillId. Entries with an empty id, or a
        // null deposit, never match, and a null selectedPays gives false.
        boolean result=false;
        if(selectedPays!=null){
            for(DepositPayInfo pay:selectedPays){
                if(TextUtils.isEmpty(pay.depositBillId)||deposit==null||TextUtils.isEmpty(pay.depositBillId))
                    continue;
                if(pay.depositBillId.equals(deposit.depositBillId))
                    result=true;
            }
        }

        return result;
    }

    /**
     * 获取已用金额 应当在<=couldDeduct
     * @return
     */
    private String sumSelectedPrices(){
        // Starts at 0.00 and uses DecimalUtils.add2 to add the cached amount of each selected
        // deposit that has one, copying that amount into the entry's price as it goes. Entries
        // with no cached amount add nothing and keep their old price. Example: cached amounts 30
        // and 20.5 sum to 50.5.
        String result="0.00";

        for(int i=0;i<selectedPays.size();i++){
            if(selectedPays.get(i)==null){
                continue;
            }
            String usage = (String) inputPrices.get(selectedPays.get(i).depositBillId);
            if(!TextUtils.isEmpty(usage)){
                selectedPays.get(i).price=usage;
                if(selectedPays.get(i)!=null){
                    result=DecimalUtils.add2(result, selectedPays.get(i).price);
                }
            }
        }
        return result;
    }

    /**
     * 验证每项定金的使用金额 大于定金的 返回false
     * @return
     */
    private boolean validateAmounts(){
        // Reads the prices that sumSelectedPrices set. It returns true when no deposits were
        // loaded or nothing is selected. The break ends only the inner scan for the current entry,
        // so each over-balance entry shows its own toast.
        boolean result=true;
        if(deposits.size()>0&&selectedPays.size()>0){
            for (DepositPayInfo used:selectedPays) {
                // A selected amount is rejected only when both it and the matching deposit's balance
                // are present and it is larger.
                String usedAmount=used.price;
                for (DepositDetail dp:deposits) {
                    String usedId=used.depositBillId;
                    if(usedId!=null&&usedId.equals(dp.depositBillId)){
                        if(!TextUtils.isEmpty(used.price)&&!TextUtils.isEmpty(dp.balance)){
                            if(Float.valueOf(used.price)>Float.valueOf(dp.balance.trim())){
                                ToastUtils.showSampleToast(activity, "当前输入金额大于定金余额");
                                result=false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将当前使用的定金 移除
     * @param deposit
     */
    private void removeDepositPay(DepositDetail deposit){
        // Removes only the first entry whose id matches and returns at once, so the for-each loop
        // never steps on after the list has changed. The inputPrices entry is cleared later, when
        // getView redraws the row unselected.
        if(selectedPays==null)
            return;
        if(deposit!=null&&!TextUtils.isEmpty(deposit.depositBillId)){
            int k=0;
            for (DepositPayInfo pay:selectedPays) {
                if(!TextUtils.isEmpty(pay.depositBillId)&&pay.depositBillId.equals(deposit.depositBillId)){
                    selectedPays.remove(k);
                    return;
                }
                k++;
            }

        }
    }

    /**
     * Adds at most one entry per bill id, and only for a deposit with a non-empty id. The entry
     * starts with the deposit's price field; the amount actually used is taken from inputPrices
     * when the sum is taken.
     */
    private void addDepositPay(DepositDetail deposit){
        if(deposit!=null&&!TextUtils.isEmpty(deposit.depositBillId)){
            if(!isSelected(deposit)){
                DepositPayInfo pay=new DepositPayInfo();
                pay.depositBillId=deposit.depositBillId;
                pay.price=deposit.price;
                selectedPays.add(pay);
            }
        }
    }

    /**
     * Seeds inputPrices from an earlier selection, so getView shows those amounts. If two entries
     * share an id, the later one overwrites the earlier.
     */
    private void cachePrices(List<DepositPayInfo> payInfos){
        for (DepositPayInfo info:payInfos) {
            inputPrices.put(info.depositBillId,info.price);
        }
    }

    /**
     * Builds a new one-button dialog on each call and keeps it in tipDialog so both callbacks can
     * dismiss it; neither action does anything else.
     */
    private void showTipDialog(String text){
        tipDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onConfirmClick() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        tipDialog.dismiss();
                    }
                });
        tipDialog.setCancelVisible(false);
        tipDialog.setFinishOnBack(true);

        tipDialog.setTitleText("操作");
        tipDialog.setMessage(text);
        tipDialog.setConfirmText("确定");
        tipDialog.show();
    }
}
