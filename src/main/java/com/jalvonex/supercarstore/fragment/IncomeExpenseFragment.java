/*
 * Shows an income and expense summary for a date range and pay type, and lets each row open a
 * matching detail list. initView stores the host activity, binds the views and calls init. init
 * reads startTime, endTime and PayTypeDetail from the activity's intent and sends one board
 * request. On success, showBoard writes the three totals and builds one row for each income detail
 * and each expense detail. Every screen a row opens receives the same dates and pay type held in
 * the fields.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.IncomeAndExpenseMainBoardRequest;
import com.jalvonex.supercarstore.model.IncomeAndExpenseMainBoardResult;
import com.jalvonex.supercarstore.model.IncomeOrExpenseDetail;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.task2.IncomeAndExpenseMainBoardTask;
import app.util3.DecimalUtils;

/**
 * initView and init fill the fields once; showBoard and the row click handlers then read them.
 */
public class IncomeExpenseFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = IncomeExpenseFragment.class.getSimpleName();
    private Activity activity;
    /**
     * These are day strings from the intent. requestBoard appends times of day to them, while the
     * click handlers pass them on unchanged.
     */
    private String startTime, endTime;
    /**
     * The selected pay type from the intent. requestBoard dereferences it with no null check, so
     * the intent must carry it.
     */
    private PayTypeDetail payTypeDetail;
    private TextView incomeTotalView,expenseTotalView,balanceView;
    private LinearLayout incomeLayout,expenseLayout;

    private void findViews(View view){
        balanceView=(TextView)view.findViewById(R.id.tvBalance);
        incomeTotalView=(TextView)view.findViewById(R.id.tvIncomeTotal);
        expenseTotalView=(TextView)view.findViewById(R.id.tvExpenseTotal);
        incomeLayout=(LinearLayout)view.findViewById(R.id.income_layout);
        expenseLayout=(LinearLayout)view.findViewById(R.id.expense_layout);
    }

    private void setListener(){

    }

    /**
     * Runs from the request callback. Totals go through DecimalUtils.stripTrailingZeros before
     * display. The income and expense sections are built the same way: old rows are cleared, one
     * list_item8 row is inflated per detail, and each row gets a click handler that picks a screen
     * from its statisticTypeOption value.
     */
    private void showBoard(IncomeAndExpenseMainBoardResult result){
        balanceView.setText(DecimalUtils.stripTrailingZeros(result.balanceTotal));
        incomeTotalView.setText(DecimalUtils.stripTrailingZeros(result.incomeTotal));
        expenseTotalView.setText(DecimalUtils.stripTrailingZeros(result.expenseTotal));
        // A null or empty income list leaves this layout untouched, so rows from an earlier call,
        // or the layout's own children, stay in place.
        if(result.incomeDetail!=null && result.incomeDetail.size()>0){
            incomeLayout.removeAllViews();
            for(int i=0;i<result.incomeDetail.size();i++){
                // detail and statisticType are final so the click handler below can capture this
                // row's own values.
                final IncomeOrExpenseDetail detail=result.incomeDetail.get(i);
                View view=LayoutInflater.from(activity).inflate(R.layout.list_item8,null);
                TextView typeText=(TextView)view.findViewById(R.id.tvBillType);
                TextView totalText=(TextView)view.findViewById(R.id.tvTotal);
                View divider=view.findViewById(com.netease.nim.uikit.R.id.divider);
                view.findViewById(R.id.splitline);
                // Only the last row hides its divider; earlier rows keep whatever visibility
                // list_item8 gives it.
                if(i==result.incomeDetail.size()-1){
                    divider.setVisibility(View.GONE);
                }
                final State statisticType=detail.statisticTypeOption;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row with no type has no label set and does nothing when clicked.
                        if(statisticType==null){
                            return;
                        }
                        // Any value not matched in this chain makes the click do nothing.
                        if("0".equals(statisticType.getValue())){//营业收入
                            ActivityNavigator.openBusinessIncome(activity,startTime,endTime,statisticType.getValue(),payTypeDetail);
                        }else if("2".equals(statisticType.getValue())){//其他收入
                            // For value 2, the row's own revenueSubtypeId chooses which subtype to
                            // list, and the literal "2" is passed as the kind.
                            ActivityNavigator.openOtherIncomeOrExpenses(activity,startTime,endTime,detail.revenueSubtypeId,"2",payTypeDetail);
                        }else if("3".equals(statisticType.getValue())){//还款记录
                            ActivityNavigator.openListRepaidBills(activity,startTime,endTime,payTypeDetail);
                        }else if("1".equals(statisticType.getValue())){//会员消费
                            ActivityNavigator.openListMemberIncome(activity,startTime,endTime,statisticType.getValue(),payTypeDetail);
                        }else if("9".equals(statisticType.getValue())){//客户账户充值记录
                            ActivityNavigator.openListPartnerAccountRecord(activity,startTime,endTime,"1","3",statisticType.getValue(),payTypeDetail);
                        }else if("13".equals(statisticType.getValue())){//销售预存款充值
                            ActivityNavigator.openDepositList(activity,"0",startTime,endTime,payTypeDetail);
                        }else if("14".equals(statisticType.getValue())){//会员账户预存款充值
                            ActivityNavigator.openListReceiptAndPaymentRecord(activity,startTime,endTime,"1",payTypeDetail);
                        }
                    }
                });
                // Value 2 rows are labelled with the detail's subtype name. Other typed rows use
                // the type's description. Untyped rows keep the layout's default text.
                if(statisticType!=null && "2".equals(statisticType.getValue())){
                    typeText.setText(detail.revenueSubtypeName);
                }else if(statisticType!=null){
                    typeText.setText(statisticType.getDesc());
                }
                totalText.setText(DecimalUtils.stripTrailingZeros(detail.total));
                incomeLayout.addView(view);
            }
        }
        // Expense rows follow the income rows, with value 8 as the subtype-backed type in place of
        // 2.
        if(result.expenseDetail!=null && result.expenseDetail.size()>0){
            expenseLayout.removeAllViews();
            for(int i=0;i<result.expenseDetail.size();i++){
                final IncomeOrExpenseDetail detail=result.expenseDetail.get(i);
                View view=LayoutInflater.from(activity).inflate(R.layout.list_item8,null);
                TextView typeText=(TextView)view.findViewById(R.id.tvBillType);
                TextView totalText=(TextView)view.findViewById(R.id.tvTotal);
                View divider=view.findViewById(com.netease.nim.uikit.R.id.divider);
                View splitLine=view.findViewById(R.id.splitline);
                final State statisticType=detail.statisticTypeOption;
                // Here both separators are set on every row. The last row shows the split line and
                // hides the divider; every other row shows the divider and hides the split line.
                if(i==result.expenseDetail.size()-1){
                    divider.setVisibility(View.GONE);
                    splitLine.setVisibility(View.VISIBLE);
                }else{
                    divider.setVisibility(View.VISIBLE);
                    splitLine.setVisibility(View.GONE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(statisticType==null){
                            return;
                        }
                        if("4".equals(statisticType.getValue())){//费用
                            ActivityNavigator.openListMoneyAdjustmentExpense(activity,startTime,endTime,statisticType.getValue(),payTypeDetail);
                        }else if("5".equals(statisticType.getValue())){//库存采购
                            ActivityNavigator.openInventoryPurchase(activity,startTime,endTime,statisticType.getValue(),payTypeDetail);
                        }else if("6".equals(statisticType.getValue())){//采购运费，客户退货
                            // Values 6 and 7 both open this same screen and differ only in the
                            // value passed.
                            ActivityNavigator.openPurchaseShippingAndCustomerReturn(activity,startTime,endTime,statisticType.getValue(),payTypeDetail);
                        }else if("8".equals(statisticType.getValue())){//其他支出
                            ActivityNavigator.openOtherIncomeOrExpenses(activity,startTime,endTime,detail.revenueSubtypeId,"8",payTypeDetail);
                        }else if("7".equals(statisticType.getValue())){//供货商还款支付记录
                            ActivityNavigator.openPurchaseShippingAndCustomerReturn(activity,startTime,endTime,statisticType.getValue(),payTypeDetail);
                        }else if("10".equals(statisticType.getValue())){//供应商账户预存款支付记录
                            // Values 10 and 11 open the same partner account list with the third
                            // argument "2". They differ only in the second argument, "0" versus
                            // "1".
                            ActivityNavigator.openListPartnerAccountRecord(activity,startTime,endTime,"0","2",statisticType.getValue(),payTypeDetail);
                        }else if("11".equals(statisticType.getValue())){//供应商账户预存款取款记录
                            ActivityNavigator.openListPartnerAccountRecord(activity,startTime,endTime,"1","2",statisticType.getValue(),payTypeDetail);
                        }else if("15".equals(statisticType.getValue())){//会员账户预存款记录
                            ActivityNavigator.openListReceiptAndPaymentRecord(activity,startTime,endTime,"0",payTypeDetail);
                        }
                    }
                });
                // Same labelling rule as for income, keyed on value 8 instead of 2.
                if(statisticType!=null && "8".equals(statisticType.getValue())){
                    typeText.setText(detail.revenueSubtypeName);
                }else if(statisticType!=null){
                    typeText.setText(statisticType.getDesc());
                }
                totalText.setText(DecimalUtils.stripTrailingZeros(detail.total));
                expenseLayout.addView(view);
            }
        }
    }

    private void init(){
        startTime =activity.getIntent().getStringExtra("startTime");
        endTime=activity.getIntent().getStringExtra("endTime");
        payTypeDetail=(PayTypeDetail)activity.getIntent().getSerializableExtra("PayTypeDetail");
        requestBoard();
    }

    /**
     * Builds the board request from the fields and runs it as a task, with the progress dialog
     * shown for the length of the call.
     */
    private void requestBoard() {
        IncomeAndExpenseMainBoardRequest request=new IncomeAndExpenseMainBoardRequest();
        // The intent carries day strings, so the range is widened to run from the first second of
        // startTime to the last second of endTime.
        request.startTime = startTime +" 00:00:00";
        request.endTime = endTime +" 23:59:59";
        request.needPayTypeDetail=true;
        // A standard pay type is sent as payType unless its value is "53". In that case, or when
        // no option is set, customPayTypeId is sent if a custom type exists. With neither, the
        // request has no pay type filter.
        if(payTypeDetail.payTypeOption!=null && !"53".equals(payTypeDetail.payTypeOption.getValue())){
            request.payType=payTypeDetail.payTypeOption.getValue();
        }else{
            if(payTypeDetail.customPayType!=null){
                request.customPayTypeId=payTypeDetail.customPayType.customPayTypeId;
            }
        }
        IncomeAndExpenseMainBoardTask task=new IncomeAndExpenseMainBoardTask(activity, new TaskListener<ResponseResult<IncomeAndExpenseMainBoardResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }
            @Override
            public void onProgressUpdate(String... values) {

            }
            @Override
            public void onPostExecute(ResponseResult<IncomeAndExpenseMainBoardResult> result) {
                dismissProgressDialog();
                // The message defaults to the network error text, so a null response toasts that
                // text. A failed response toasts the server's msg. A success with a null
                // resultObject shows nothing and toasts nothing.
                boolean isSuccess = false;
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    isSuccess = result.success;
                    if (isSuccess && result.resultObject != null) {
                        showBoard(result.resultObject);
                    }
                }
                if(!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View rootView) {
        // activity must be set first because init and every later callback read it.
        activity=getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_income_and_expenditure_detail;
    }

    @Override
    public void onClick(View view) {

    }
}
