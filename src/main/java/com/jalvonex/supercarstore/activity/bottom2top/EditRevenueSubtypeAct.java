/*
 * Lets the user add or edit a revenue subtype: a name, an optional remark and, for some companies,
 * a share flag. A subtype passed in the launching intent switches the screen to edit mode and
 * prefills the fields. onCreate finds the views, binds the clicks, then loads the intent data. The
 * share toggle state lives in isShare. Tapping save builds an EditRevenueSubtypeRequest and runs
 * it as a background task. On success it posts an EventBus message and closes the window. On
 * failure it shows the server message, or a generic retry message.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EditRevenueSubtypeRequest;
import com.jalvonex.supercarstore.model.EditRevenueSubtypeResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import permission.LocalStore;

import app.task2.EditRevenueSubtypeTask;

import app.util3.DialogHelper;
import app.util3.SoftKeyboardUtils;

public class EditRevenueSubtypeAct extends BaseBottom2TopWindowAct implements
        View.OnClickListener {
    public final static String TAG = EditRevenueSubtypeAct.class.getSimpleName();

    private Activity activity;

    private ImageView backButton;
    private TextView titleText;
    private TextView saveButton;
    private EditText nameInput;
    private EditText remarkInput;
    private LinearLayout shareLayout;
    private ImageView shareIcon;

    /**
     * Null means a new subtype is being created. When set, it supplies the id, name, remark and
     * starting share flag.
     */
    private FindRevenueSubTypeDetail detail;
    private String revenueType;
    /**
     * Holds the value sent as the request's isShare. refreshShareState sets its starting value and
     * each tap on shareLayout flips it.
     */
    private boolean isShare;

    private void findViews() {
        backButton = (ImageView) this.findViewById(R.id.back);
        titleText = (TextView) this.findViewById(R.id.title_text);
        saveButton = (TextView) this.findViewById(R.id.saveButton);
        nameInput = (EditText) findViewById(R.id.nameInput);
        remarkInput = (EditText) findViewById(R.id.remarkInput);
        shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
        shareIcon = (ImageView) findViewById(R.id.shareIcon);
    }

    private void initData() {
        detail = (FindRevenueSubTypeDetail) activity.getIntent().getSerializableExtra("FindRevenueSubTypeDetail");
        revenueType = activity.getIntent().getStringExtra("revenueType");
        if (detail != null) {
            nameInput.setText(detail.revenueSubtypeName);
            // Moves the cursor to the end of the prefilled name so typing appends to it.
            nameInput.setSelection(nameInput.length());
            titleText.setText("编辑类别");
            remarkInput.setText(detail.remark);
        } else {
            titleText.setText("新增类别");
        }
        // Must run after detail is read, because the starting share state comes from detail.
        refreshShareState();
    }

    private void submit() {
        EditRevenueSubtypeRequest editRevenueSubtypeRequest = new EditRevenueSubtypeRequest();
        // Only an edit carries an id, so a request for a new subtype has none.
        if (detail != null) {
            editRevenueSubtypeRequest.id = detail.revenueSubtypeId;
        }
        if (!TextUtils.isEmpty(revenueType)) {
            editRevenueSubtypeRequest.revenueType = revenueType;
        }
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, "请输入名称", Toast.LENGTH_SHORT).show();
            return;
        }
        editRevenueSubtypeRequest.isShare = isShare;
        editRevenueSubtypeRequest.name = name;
        // The remark is set only when it is non-blank after trimming, and the trimmed text is what
        // gets sent. For example, "  a " becomes "a", while "   " leaves remark unset.
        if (!TextUtils.isEmpty(remarkInput.getText().toString().trim())) {
            editRevenueSubtypeRequest.remark = remarkInput.getText().toString().trim();
        }
        EditRevenueSubtypeTask task = new EditRevenueSubtypeTask(activity, new TaskListener<ResponseResult<EditRevenueSubtypeResult>>() {

            @Override
            public void onPreExecute() {
                DialogHelper.showProgress(activity);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<EditRevenueSubtypeResult> result) {
                DialogHelper.dismissProgress(activity);
                // The generic retry text is shown when no result came back. A non-null result
                // replaces it with the server's own message.
                String msg = activity.getString(R.string.request_error_retry);
                boolean dealed = false;
                if (result != null) {
                    msg = result.msg;
                    // On success the "edit_revenue_sub_type" event is posted so other screens can
                    // refresh, and the window closes without a toast.
                    if (result.success) {
                        dealed = true;
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("edit_revenue_sub_type");
                        EventBus.getDefault().post(eventMessage);
                        activity.finish();
                    }
                }
                if (!dealed) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(editRevenueSubtypeRequest);
        task.execute();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    private void refreshShareState() {
        Company curCompany = LocalStore.getUserInfo().curCompany;
        // The share row shows only when the current company is both a chain company and its
        // central company. With no current company, the layout's own visibility is kept.
        if (curCompany != null) {
            if (curCompany.isChainCompany && curCompany.isCentralCompany) {
                shareLayout.setVisibility(View.VISIBLE);
            } else {
                shareLayout.setVisibility(View.GONE);
            }
        }
        // The share state always comes from detail, so a new subtype starts unshared with the
        // closed icon.
        if (detail != null && detail.isShare) {
            isShare = true;
            shareIcon.setImageResource(R.drawable.ico_open_right);
        } else {
            isShare = false;
            shareIcon.setImageResource(R.drawable.ico_close_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                SoftKeyboardUtils.hideKeyboard(nameInput, activity);
                activity.finish();
                break;
            case R.id.shareLayout:
                // Keeps the flag and its icon in step: open icon for shared, closed icon for not
                // shared.
                if (isShare) {
                    isShare = false;
                    shareIcon.setImageResource(R.drawable.ico_close_right);
                } else {
                    isShare = true;
                    shareIcon.setImageResource(R.drawable.ico_open_right);
                }
                break;
            case R.id.saveButton:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_revenue_subtype);//需要放在super.onCreate(savedInstanceState)前面
        super.onCreate(savedInstanceState);

        this.activity = this;
        // The views must be found first, because bindListeners and initData both use those fields.
        findViews();
        bindListeners();
        initData();
    }
}
