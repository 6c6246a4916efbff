/*
 * Shows the details of one deposit record passed in through the host activity's intent. initView
 * stores the activity, binds every text and layout view, then calls readIntentData. readIntentData
 * reads the DepositDetail, the type string and the balance flag, fills the texts, shows or hides
 * sections by type, and finally starts an asynchronous request for the related bill. The bill
 * result is only stored in a field and exposed through getBillDetail; this fragment does not
 * render it. Views must be bound before they are filled, so the call order in initView matters.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.MainBoardTask;
import app.util3.DateUtils;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeOption;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

/**
 * 存取额详情页
 **/
public class DepositDetailFragment extends BaseProgressFragment
{
  public static final String TAG = DepositDetailFragment.class.getSimpleName();
  /**
   * Deserialized from the intent extra "DepositDetail". When it is absent, fillViews leaves every
   * view untouched and loadBillDetail sends no request.
   */
  private DepositDetail depositDetail;
  /**
   * Read from the "DepositType" extra. Only "0", "1" and "2" change section visibility; any other
   * non-empty value only affects the balance row.
   */
  private String depositType;   // 存款类型："0"收款，"1"退款，"2"
  /**
   * Read from the "IsShowBalance" extra and false when the extra is missing. It is applied only
   * when a deposit type is present.
   */
  private boolean showBalance;  // 是否显示占用金额
  /**
   * Set only after a successful MainBoardTask response with a non-null payload; it stays null
   * until then and after a failed request.
   */
  private BillDetailResult billDetail;

  /**
   * Host activity captured in initView. It is used for the intent extras, as the task context and
   * for toasts, so it must be set before readIntentData runs.
   */
  private Activity activity;
  private TextView balanceText;
  private TextView depositBillCodeText;
  private TextView deductionText;
  private TextView depositDateText;
  private TextView sourceBillCodeText;
  private TextView usageText;
  private TextView validTimeText;
  private TextView billCodeText;
  private TextView clientNameText;
  private TextView clientPhoneText;
  private TextView priceText;
  private TextView companyNameText;
  private TextView dateCreatedText;
  private TextView payTypeText;
  private TextView realNameText;
  private TextView remarkText;
  private TextView amountLabel;
  private TextView storeLabel;
  private LinearLayout balanceLayout;// 占用金额Layout
  private LinearLayout amountLayout;// 退款／收款／调整金额layout
  private LinearLayout refundOnlyLayout;
  private LinearLayout dateLayout;// 退款／收款日期layout
  private LinearLayout refundDateLayout;
  private LinearLayout depositOnlyLayout;
  private LinearLayout depositStoreLayout;
  private LinearLayout depositExtraLayout;
  private LinearLayout depositRemarkLayout;
  private LinearLayout depositTailLayout;


  private void fillViews()
  {
    // Without a detail, all views keep their layout defaults; readIntentData still runs the layout
    // toggling and the bill load afterwards.
    if(depositDetail==null){
      return;
    }
    // Amounts are shown by prefixing a yen sign to the field's string form. For example, a balance
    // of 120.5 shows as ¥120.5.
    balanceText.setText("¥"+depositDetail.balance);
    depositBillCodeText.setText(depositDetail.depositBillCode);
    deductionText.setText("¥"+depositDetail.deductionAmount);
    // The deposit date is formatted only when present, so an empty value keeps whatever text the
    // layout already had.
    if(!TextUtils.isEmpty(depositDetail.depositDate)) {
      String depositDate = DateUtils.formatDotDateOnly(depositDetail.depositDate);
      depositDateText.setText(depositDate);
    }
    sourceBillCodeText.setText(depositDetail.sourceDepositBillCode);
    usageText.setText(depositDetail.usage);
    // A permanently valid deposit shows a fixed "valid forever" text instead of a formatted expiry
    // date.
    if(depositDetail.isValidForever){
      validTimeText.setText("永久有效");
    }else {
      String validTime = DateUtils.formatDotDateOnly(depositDetail.validTime);
      validTimeText.setText(validTime);
    }
    billCodeText.setText(depositDetail.billCode);
    clientNameText.setText(depositDetail.clientName);
    clientPhoneText.setText(depositDetail.clientPhone);
    priceText.setText("¥"+depositDetail.price);
    companyNameText.setText(depositDetail.companyName);
    String dateCreated = DateUtils.formatDotDateTimeWithSpace(depositDetail.dateCreated);
    dateCreatedText.setText(dateCreated);
    // The standard option's description is used unless the option is null or its value is "53". In
    // those cases the custom pay type's name is used instead, and if that is also null the text is
    // left unchanged.
    PayTypeOption payTypeOption = depositDetail.payTypeOption;
    if(payTypeOption!=null&& !"53".equals(payTypeOption.value)){
      payTypeText.setText(depositDetail.payTypeOption.desc);
    }else {
      PayTypeInfo customPayType = depositDetail.customPayType;
      if(customPayType!=null){
        payTypeText.setText(customPayType.name);
      }
    }
    realNameText.setText(depositDetail.realName);
    remarkText.setText(depositDetail.remark);
  }

  private void findViews(View fragmentView)
  {
    balanceText = (TextView)fragmentView.findViewById(R.id.textview_balance_deposit_amount_occuped);
    depositBillCodeText = (TextView)fragmentView.findViewById(R.id.textview_deposit_bill_code);
    deductionText = (TextView)fragmentView.findViewById(R.id.textview_deduction_amount);
    depositDateText = (TextView)fragmentView.findViewById(R.id.textview_deposit_date);
    sourceBillCodeText = (TextView)fragmentView.findViewById(R.id.textview_source_deposit_bill_code);
    usageText = (TextView)fragmentView.findViewById(R.id.textview_usage);
    validTimeText = (TextView)fragmentView.findViewById(R.id.textview_valid_time);
    billCodeText = (TextView)fragmentView.findViewById(R.id.textview_bill_code);
    clientNameText = (TextView)fragmentView.findViewById(R.id.textview_client_name);
    clientPhoneText = (TextView)fragmentView.findViewById(R.id.textview_client_phone);
    priceText = (TextView)fragmentView.findViewById(R.id.textview_amount);
    companyNameText = (TextView)fragmentView.findViewById(R.id.textview_company_name);
    dateCreatedText = (TextView)fragmentView.findViewById(R.id.textview_date_created);
    payTypeText = (TextView)fragmentView.findViewById(R.id.textview_pay_type);
    realNameText = (TextView)fragmentView.findViewById(R.id.textview_real_name);
    remarkText = (TextView)fragmentView.findViewById(R.id.textview_remark);
    amountLabel = (TextView)fragmentView.findViewById(R.id.textview_amount_label);
    storeLabel = (TextView)fragmentView.findViewById(R.id.textview_company_name_label);
    balanceLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_balance_deposit_occuped);
    amountLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_amount);
    refundOnlyLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_amount_refund);
    dateLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_date);
    refundDateLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_date_refund);
    depositOnlyLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_deposit_bill_code);
    depositStoreLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_company);
    depositExtraLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_deduction_amount);
    depositRemarkLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_remark);
    depositTailLayout = (LinearLayout)fragmentView.findViewById(R.id.layout_deposit_bill_code_below_remark);
  }

  /**
   * The load runs last and only needs depositDetail, which is read first. Filling comes before
   * toggling, and the two touch separate views, so their order does not overwrite anything.
   */
  private void readIntentData(){
    depositDetail = (DepositDetail)activity.getIntent().getSerializableExtra("DepositDetail");
    depositType = activity.getIntent().getStringExtra("DepositType");
    showBalance = activity.getIntent().getBooleanExtra("IsShowBalance",false);
    // 填充内容
    fillViews();
    // 根据存款类型设置显示／隐藏布局
    applyDepositType(depositType);
    // 加载详情(相关单据)
    loadBillDetail();
  }

  /**
   * The balance row follows showBalance for any non-empty type. Type "0" shows the collection rows
   * and sets collection labels. Type "1" shows the refund-only amount and date rows, hides the
   * deposit-specific rows and sets refund labels. Type "2" shows the amount and refund date rows
   * only, and leaves both labels as they were.
   */
  private void applyDepositType(String type) {
    // An empty or missing type skips all toggling, including the balance row.
    if(TextUtils.isEmpty(type)){
      return;
    }
    if(showBalance){
      balanceLayout.setVisibility(View.VISIBLE);
    }else{
      balanceLayout.setVisibility(View.GONE);
    }
    if("0".equals(type)){
      amountLayout.setVisibility(View.VISIBLE);
      refundOnlyLayout.setVisibility(View.GONE);
      dateLayout.setVisibility(View.VISIBLE);
      refundDateLayout.setVisibility(View.GONE);
      depositOnlyLayout.setVisibility(View.VISIBLE);
      depositStoreLayout.setVisibility(View.VISIBLE);
      depositExtraLayout.setVisibility(View.VISIBLE);
      depositRemarkLayout.setVisibility(View.VISIBLE);
      depositTailLayout.setVisibility(View.VISIBLE);
      amountLabel.setText("收款金额");
      storeLabel.setText("收款门店");
    }else if("1".equals(type)){
      amountLayout.setVisibility(View.VISIBLE);
      refundOnlyLayout.setVisibility(View.VISIBLE);
      dateLayout.setVisibility(View.VISIBLE);
      refundDateLayout.setVisibility(View.VISIBLE);
      depositOnlyLayout.setVisibility(View.GONE);
      depositStoreLayout.setVisibility(View.GONE);
      depositExtraLayout.setVisibility(View.GONE);
      depositRemarkLayout.setVisibility(View.GONE);
      depositTailLayout.setVisibility(View.GONE);
      amountLabel.setText("退款金额");
      storeLabel.setText("退款门店");
    }else if("2".equals(type)){
      amountLayout.setVisibility(View.VISIBLE);
      refundOnlyLayout.setVisibility(View.GONE);
      dateLayout.setVisibility(View.GONE);
      refundDateLayout.setVisibility(View.VISIBLE);
      depositOnlyLayout.setVisibility(View.GONE);
      depositStoreLayout.setVisibility(View.GONE);
      depositExtraLayout.setVisibility(View.GONE);
      depositRemarkLayout.setVisibility(View.GONE);
      depositTailLayout.setVisibility(View.GONE);
    }
  }

  @Override
  protected int getContentView()
  {
    return R.layout.fragment_deposit_detail;
  }

  /**
   * Returns null until loadBillDetail has completed with a successful, non-empty response.
   */
  public BillDetailResult getBillDetail()
  {
    return billDetail;
  }

  public DepositDetail getDepositDetail()
  {
    return depositDetail;
  }

  /**
   * The activity is assigned first because readIntentData reads the intent from it, and the task
   * later uses it as context.
   */
  @Override
  protected void initView(View fragmentView)
  {
    activity = getActivity();
    findViews(fragmentView);
    readIntentData();
  }

  /**
   * Sends a request only when both the detail and its billId exist. Otherwise nothing happens and
   * billDetail keeps its previous value.
   */
  public void loadBillDetail()
  {
    BillMainBoardRequest request = new BillMainBoardRequest();
    if(depositDetail!=null&&depositDetail.billId!=null){
      request.billId = depositDetail.billId;
      MainBoardTask mainBoardTask = new MainBoardTask(activity, new TaskListener<ResponseResult<BillDetailResult>>()
      {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseResult<BillDetailResult> result)
        {
          // The defaults assume failure with a network error message, so a null result shows that
          // message as a toast.
          boolean isSuccess = false;
          String message = activity.getString(R.string.network_connect_fail);
          if (result != null) {
            // With a non-null result, the server's message replaces the default even on success,
            // but it is shown only when success is false.
            message = result.msg;
            isSuccess = result.success;
            // A success flag with a null payload leaves billDetail unchanged and shows no toast.
            if (isSuccess && result.resultObject!=null) {
              DepositDetailFragment.this.billDetail = result.resultObject;
            }
          }
          if (!isSuccess) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onProgressUpdate(String... values)
        {

        }
      });
      mainBoardTask.setRequest(request);
      mainBoardTask.execute();
    }
  }

}
