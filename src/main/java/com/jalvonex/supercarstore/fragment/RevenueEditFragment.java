/*
 * Edits one revenue record, either income or expense, and saves it through a task. initView finds
 * the views, wires the click listeners and amount formatting, then runs init. init either fills
 * the form from a record passed in the activity intent or sets defaults for a new record: today's
 * date, expense, and the current user as responsible person. Category, pay type and responsible
 * person are picked on other screens and come back through the public setters, which store the
 * choice and show its name, while the date comes from an in-place picker. save validates the form,
 * builds the request from these fields and, on success, finishes the activity with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.FindRevenueDetail;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.SaveRevenueRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.task2.SaveRevenueTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.DiscountInputHelper;
import permission.LocalStore;

import java.util.Date;

public class RevenueEditFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = RevenueEditFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout expenseLayout, incomeLayout;
    private TextView incomeText, expenseText;
    private ImageView expenseImage, incomeImage;
    private EditText amountEdit;
    private LinearLayout classifyLayout, payTypeLayout, principalLayout, dateLayout;
    private TextView classifyText, payTypeText, principalText, dateText;
    private EditText remarkEdit;

    private void findViews(View view) {
        expenseLayout = view.findViewById(R.id.ll_expense);
        incomeLayout = view.findViewById(R.id.ll_income);
        incomeText = view.findViewById(R.id.tv_income);
        expenseText = view.findViewById(R.id.tv_expense);
        expenseImage = view.findViewById(R.id.iv_expense);
        incomeImage = view.findViewById(R.id.iv_income);
        amountEdit = view.findViewById(R.id.et_amount);
        classifyLayout = view.findViewById(R.id.ll_classify);
        classifyText = view.findViewById(R.id.tv_classify);
        payTypeLayout = view.findViewById(R.id.ll_pay_type);
        payTypeText = view.findViewById(R.id.tv_pay_type);
        principalLayout = view.findViewById(R.id.ll_principal);
        principalText = view.findViewById(R.id.tv_principal);
        dateLayout = view.findViewById(R.id.ll_date);
        dateText = view.findViewById(R.id.tv_date);
        remarkEdit = view.findViewById(R.id.et_remark);
    }

    /**
     * Highlights the chosen side: 1 marks income and 0 marks expense, and any other value changes
     * nothing. These codes are the reverse of revenueType, where "0" is income and "1" is expense.
     */
    private void updateTypeView(int type) {
        switch (type) {
            case 1: {
                incomeText.setTextColor(activity.getResources().getColor(R.color.madder_rose));
                expenseText.setTextColor(activity.getResources().getColor(R.color.white));
                incomeImage.setVisibility(View.VISIBLE);
                expenseImage.setVisibility(View.INVISIBLE);
            }
            break;

            case 0: {
                incomeText.setTextColor(activity.getResources().getColor(R.color.white));
                expenseText.setTextColor(activity.getResources().getColor(R.color.madder_rose));
                incomeImage.setVisibility(View.INVISIBLE);
                expenseImage.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    private FindRevenueDetail revenueDetail;
    /**
     * Sent as-is in the save request: "0" for income, "1" for expense. It defaults to expense.
     */
    private String revenueType = "1";

    /**
     * Copies a loaded record into the form and into the selection fields, so save can send the
     * same values back.
     */
    private void fillFromDetail() {
        if (revenueDetail == null) {
            return;
        }
        // An INCOME record sets revenueType "0" and highlights income, and OUTCOME sets "1" and
        // highlights expense. Any other value leaves both unchanged.
        if ("INCOME".equals(revenueDetail.revenueType)) {
            revenueType = "0";
            updateTypeView(1);
        } else if ("OUTCOME".equals(revenueDetail.revenueType)) {
            revenueType = "1";
            updateTypeView(0);
        }
        // Trailing zeros are stripped from the amount, and the cursor is moved to the end.
        amountEdit.setText(DecimalUtils.stripTrailingZeros(revenueDetail.amount));
        amountEdit.setSelection(amountEdit.length());
        if (revenueDetail.revenueSubtype != null) {
            selectedSubtype = new FindRevenueSubTypeDetail();
            selectedSubtype.revenueSubtypeId = revenueDetail.revenueSubtype.revenueSubtypeId;
            selectedSubtype.revenueSubtypeName = revenueDetail.revenueSubtype.revenueSubtypeName;
            classifyText.setText(selectedSubtype.revenueSubtypeName);
        }
        if (revenueDetail.payTypeOption != null) {
            if (payType == null) {
                payType = new PayTypeInfo();
            }
            // Pay type value 53 marks a custom pay type, whose name and id are taken from
            // customPayType instead of the option.
            if (revenueDetail.payTypeOption != null && !"53".equals(revenueDetail.payTypeOption.getValue())) {
                payType.payTypeOption = revenueDetail.payTypeOption;
                payTypeText.setText(payType.payTypeOption.getDesc());
            } else {
                if (revenueDetail.customPayType != null) {
                    payType.name = revenueDetail.customPayType.name;
                    payType.customPayTypeId = revenueDetail.customPayType.customPayTypeId;
                    payTypeText.setText(revenueDetail.customPayType.name);
                }
            }
        }
        if (revenueDetail.responsiblePerson != null) {
            responsiblePerson = new Employee();
            responsiblePerson.realName = revenueDetail.responsiblePerson.realName;
            responsiblePerson.userId = revenueDetail.responsiblePerson.userId;
            responsiblePerson.headicon = revenueDetail.responsiblePerson.headicon;
            principalText.setText(responsiblePerson.realName);
        }
        // revenueDate is split at spaces and only the first part, the date, is kept. dateString
        // gets the slash form that the picker uses, and the label gets the dot form.
        if (!TextUtils.isEmpty(revenueDetail.revenueDate)) {
            String[] results = revenueDetail.revenueDate.split(" ");
            dateString = DateUtils.formatSlashDateFromDate(results[0]);
            dateText.setText(DateUtils.formatDotDateFromDashDate(results[0]));
        }
        remarkEdit.setText(revenueDetail.remark);
    }

    /**
     * The record comes from the hosting activity's intent. Without it, the form starts as a new
     * expense dated today.
     */
    private void init() {
        revenueDetail = (FindRevenueDetail) activity
                .getIntent()
                .getSerializableExtra("FindRevenueDetail");
        incomeText.setText("收入");
        expenseText.setText("支出");
        if (revenueDetail != null) {
            fillFromDetail();
        } else {
            String dateStr = DateUtils.todayDot();
            dateString = DateUtils.todaySlash();
            dateText.setText(dateStr);
            updateTypeView(0);
            fillCurrentUser();
        }
    }

    /**
     * Slash-formatted date passed to the picker as its starting value. save reads the date label
     * instead of this field.
     */
    private String dateString;

    /**
     * A picked date after today is refused with a toast, and the dialog stays open. Otherwise both
     * date fields are updated and the dialog closes. The picker value is parsed to the minute, but
     * only its date part is kept.
     */
    private void showDatePicker() {
        final DatePickerDialog dialog = new DatePickerDialog(activity, dateString);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedValue) {
                Date selectedDate = DateUtils.parseDateMinute(selectedValue);
                String pickedDate = DateUtils.formatSlashDate(selectedDate);
                String currentDate = DateUtils.todaySlash();
                boolean after = DateUtils.isDateAfterSlash(pickedDate, currentDate);
                if (after) {
                    Toast.makeText(activity, "单据时间不能选大于今天的时间", Toast.LENGTH_SHORT).show();
                } else {
                    dateString = pickedDate;
                    String date = DateUtils.formatDotDate(selectedDate);
                    dateText.setText(date);
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private Employee responsiblePerson;

    /**
     * Defaults the responsible person to the logged-in user. With no stored user, the field stays
     * empty.
     */
    private void fillCurrentUser() {
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null) {
            responsiblePerson = new Employee();
            responsiblePerson.userId = userInfo.userId;
            responsiblePerson.realName = userInfo.realName;
            principalText.setText(responsiblePerson.realName);
        }
    }

    private FindRevenueSubTypeDetail selectedSubtype;

    private void clearSubtype() {
        selectedSubtype = null;
        classifyText.setText("");
    }

    private void setListener() {
        expenseLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        classifyLayout.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        principalLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        // Formats the amount field as the user types, limited to two decimal places.
        DiscountInputHelper discountInputHelper = new DiscountInputHelper(activity, amountEdit);
        discountInputHelper.setFormatEnabled(true);
        discountInputHelper.setDecimalPlaces(2);
        discountInputHelper.attachWatcher();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_add_cost;
    }

    @Override
    protected void initView(View content) {
        activity = getActivity();
        findViews(content);
        setListener();
        init();
    }

    /**
     * Checks amount, category and pay type in that order. The first missing value shows a toast
     * and stops without sending anything. For an existing record, its revenueId is sent as the
     * request id.
     */
    public void save() {
        SaveRevenueRequest request = new SaveRevenueRequest();
        if (revenueDetail != null) {
            request.id = revenueDetail.revenueId;
        }
        request.revenueType = revenueType;
        String amount = amountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(activity, "请输入单据金额", Toast.LENGTH_SHORT).show();
            return;
        }
        request.amount = amountEdit.getText().toString();
        if (selectedSubtype == null) {
            Toast.makeText(activity, "请选择分类", Toast.LENGTH_SHORT).show();
            return;
        }
        request.revenueSubtype = selectedSubtype.revenueSubtypeId;
        if (payType == null) {
            Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // A standard option sends its own value. A payType with no option, or with option 53,
        // falls through to the custom branch.
        if (payType.payTypeOption != null && !"53".equals(payType.payTypeOption.getValue())) {
            request.payType = payType.payTypeOption.getValue();
        } else {
            // "53" is sent together with the id of a custom pay type
            request.payType = "53";
            request.customPayTypeId = payType.customPayTypeId;
        }
        // The label holds the dot format, so it is converted to the dash form with a midnight time
        // appended.
        String date = dateText.getText().toString();
        if (!TextUtils.isEmpty(date)) {
            request.revenueDate = DateUtils.formatDashDateFromDotDate(date) + " 00:00:00";
        }
        if (responsiblePerson != null) {
            request.responsiblePersonId = responsiblePerson.userId;
        }
        request.remark = remarkEdit.getText().toString().trim();
        SaveRevenueTask task = new SaveRevenueTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                // On success the activity finishes with RESULT_OK. Otherwise the toast shows the
                // server message, or the network error string when the result is null.
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Receives the category chosen on the selection screen. The argument must be non-null, because
     * its name is read.
     */
    public void setSubtype(FindRevenueSubTypeDetail selectedSubtype) {
        this.selectedSubtype = selectedSubtype;
        classifyText.setText(this.selectedSubtype.revenueSubtypeName);
    }

    private PayTypeInfo payType;

    /**
     * Shows the option description for a standard pay type and the custom name otherwise. The
     * argument must be non-null.
     */
    public void setPayType(PayTypeInfo payType) {
        this.payType = payType;
        if (this.payType.payTypeOption != null && !"53".equals(this.payType.payTypeOption.getValue())) {
            payTypeText.setText(this.payType.payTypeOption.getDesc());
        } else {
            payTypeText.setText(this.payType.name);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Switching to expense sets revenueType "1". clearSubtype then empties the category in
            // every case, so a category must be chosen again for the new type.
            case R.id.ll_expense:
                revenueType = "1";
                if (selectedSubtype != null) {
                    if (!"INCOME".equals(selectedSubtype.revenueType)) {
                        selectedSubtype = null;
                        classifyText.setText("");
                    }
                }
                updateTypeView(0);
                clearSubtype();
                break;

            case R.id.ll_income:
                // Switching to income sets revenueType "0", and the category is likewise cleared.
                revenueType = "0";
                if (selectedSubtype != null) {
                    if (!"OUTCOME".equals(selectedSubtype.revenueType)) {
                        selectedSubtype = null;
                        classifyText.setText("");
                    }
                }
                updateTypeView(1);
                clearSubtype();
                break;

            case R.id.ll_classify:
                // The category screen receives the current selection together with revenueType.
                ActivityNavigator.openSelectRevenueItem(activity, selectedSubtype, revenueType);
                break;

            case R.id.ll_pay_type:
                ActivityNavigator.openCommonSelectPayType(activity, payType, "5");
                break;

            case R.id.ll_date:
                showDatePicker();
                break;

            case R.id.ll_principal:
                ActivityNavigator.openSelectUserList(activity, responsiblePerson, 1);
                break;
        }
    }

    /**
     * Stores the person chosen on the user list and shows their name. The person must be non-null.
     */
    public void setResponsiblePerson(Employee person) {
        this.responsiblePerson = person;
        principalText.setText(this.responsiblePerson.realName);
    }
}
