/*
 * Runs a right-side slide-in window where the user edits filters for a list of picked materials:
 * plate number, bill code, bill state, a created-date range and a check-date range. A previous
 * filter can arrive in the intent extra "FilterSelectPickedMaterialListInfo"; initData copies it
 * into the widgets through fillFields. The state is chosen from a popup list and kept in
 * selectedState. Each date is chosen in a picker dialog, and a type code from 1 to 4 picks which
 * text view it fills. Confirm reads the widgets back through buildFilterInfo, returns the result
 * under the same extra key with RESULT_OK and finishes. Reset clears the widgets and selectedState
 * without leaving the window.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FilterSelectPickedMaterialListInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.ClearEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import org.android.tools.screen.ScreenUtils;

import app.util3.DateUtils;

/**
 * 已领料列表筛选
 */
public class FilterSelectPickedMaterialListAct extends BaseRightSlideWindowAct implements View.OnClickListener {

    public static final String TAG = FilterSelectPickedMaterialListAct.class.getSimpleName();
    private Activity activity;
    /**
     * Rebuilt each time the state popup opens; the popup's item click reads the chosen State from
     * it by list position.
     */
    private ViewHolderAdapter<State> stateAdapter;
    /**
     * A null value means no state was chosen, and buildFilterInfo then leaves billState
     * unassigned. fillFields and the popup set it; resetFields clears it.
     */
    private State selectedState;

    /*基本信息*/
    private ClearEditText carNumberEdit;// 车牌
    private ClearEditText billCodeEdit;// 接车单号

    private LinearLayout stateLayout;// 状态
    private TextView stateText;

    /**
     * Start and end of the created-date range; each text view holds a formatted date, or is empty
     * when unset.
     */
    private LinearLayout createdStartLayout;// 开单时间
    private TextView createdStartText;
    private LinearLayout createdEndLayout;//开单时间
    private TextView createdEndText;
    /**
     * Start and end of the check-date range, handled the same way as the created dates.
     */
    private LinearLayout checkDateStartLayout;// 出场时间
    private TextView checkDateStartText;
    private LinearLayout checkDateEndLayout;// 出场时间
    private TextView checkDateEndText;
    private Button resetButton;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews, setListeners and initData run, because they
        // look up and use views from it.
        setContentView(R.layout.act_filter_selectpickedmateriallist);
        super.onCreate(savedInstanceState);
        activity = this;
        // Registered here and unregistered in onDestroy so that onEventMainThread only receives
        // messages while the window exists.
        EventBus.getDefault().register(this);
        findViews();
        setListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Override
    public float getWidthRatio() {
        // Supplies 0.7 as the share of the screen width asked for by the base slide-window class.
        return 0.7f;
    }

    private void findViews() {
        carNumberEdit = (ClearEditText) findViewById(R.id.et_carnumber);
        billCodeEdit = (ClearEditText) findViewById(R.id.et_carcarbillcode);

        stateLayout = (LinearLayout) findViewById(R.id.ll_state);
        stateText = (TextView) findViewById(R.id.tv_state);

        createdStartLayout = (LinearLayout) findViewById(R.id.ll_createdstart);
        createdStartText = (TextView) findViewById(R.id.tv_createdstart);
        createdEndLayout = (LinearLayout) findViewById(R.id.ll_createdend);
        createdEndText = (TextView) findViewById(R.id.tv_createdend);
        checkDateStartLayout = (LinearLayout) findViewById(R.id.ll_checkdatestart);
        checkDateStartText = (TextView) findViewById(R.id.tv_checkdatestart);
        checkDateEndLayout = (LinearLayout) findViewById(R.id.ll_checkdateend);
        checkDateEndText = (TextView) findViewById(R.id.tv_checkdateend);


        resetButton = (Button) findViewById(R.id.btn_reset);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

    }

    private void initData() {

        // On a first open the extra is absent and info is null, so only the hints are set and the
        // widgets keep their layout defaults.
        FilterSelectPickedMaterialListInfo info = (FilterSelectPickedMaterialListInfo) activity
                .getIntent().getSerializableExtra("FilterSelectPickedMaterialListInfo");
        carNumberEdit.getEditText().setHint("搜索车牌号");
        billCodeEdit.getEditText().setHint("搜索接车单号");

        if (info != null) {
            fillFields(info);
        }
    }

    private void fillFields(FilterSelectPickedMaterialListInfo info) {

        // 基本信息
        carNumberEdit.getEditText().setText(info.carNumber);
        // Moves the caret to the end of the restored plate text so that new typing appends to it.
        carNumberEdit.getEditText().setSelection(carNumberEdit.getEditText().length());

        billCodeEdit.getEditText().setText(info.billCode);

        // The state is restored only when present; otherwise selectedState stays as it was, null
        // on a fresh window.
        if (info.billState != null) {
            selectedState = info.billState;
            stateText.setText(info.billState.getDesc());
        }

        // Empty dates are skipped, so those text views keep their current content.
        if (!TextUtils.isEmpty(info.createdStartTime))
        {
        	createdStartText.setText(info.createdStartTime);
        }
        if (!TextUtils.isEmpty(info.createdEndTime))
        {
        	createdEndText.setText(info.createdEndTime);
        }
        if(!TextUtils.isEmpty(info.checkDateStartTime)){
            checkDateStartText.setText(info.checkDateStartTime);
        }

        if(!TextUtils.isEmpty(info.checkDateEndTime)){
            checkDateEndText.setText(info.checkDateEndTime);
        }
    }

    /**
     * Counterpart of fillFields: builds a new info object from what the widgets show right now.
     */
    private FilterSelectPickedMaterialListInfo buildFilterInfo() {

        FilterSelectPickedMaterialListInfo info = new FilterSelectPickedMaterialListInfo();

        // 基本信息相关
        String carNumberFilter = carNumberEdit.getEditText().getText().toString()
                .trim();
        String billCodeFilter = billCodeEdit.getEditText().getText().toString();
        info.carNumber = carNumberFilter;
        info.billCode = billCodeFilter;

        String createdStartContent = createdStartText.getText().toString();
        String createdEndContent = createdEndText.getText().toString();
        String checkDateStartContent = checkDateStartText.getText().toString();
        String checkDateEndContent = checkDateEndText.getText().toString();

        // An empty date text leaves the matching field of the new info unassigned, so an unset
        // bound is not sent as an empty string.
        if (!TextUtils.isEmpty(createdStartContent))
        {
        	info.createdStartTime = createdStartContent;
        }
        
        if (!TextUtils.isEmpty(createdEndContent))
        {
        	info.createdEndTime = createdEndContent;
        }

        if(!TextUtils.isEmpty(checkDateStartContent)){
            info.checkDateStartTime = checkDateStartContent;
        }

        if(!TextUtils.isEmpty(checkDateEndContent)){
            info.checkDateEndTime = checkDateEndContent;
        }
        // Picking the first popup entry, code "-1", still sets a State, so it is carried into the
        // result rather than left unset.
        if(selectedState!=null) {
            info.billState = selectedState;
        }
        return info;
    }

    /**
     * Only clears the widgets and selectedState; the cleared filter is sent back only if the user
     * then presses confirm.
     */
    private void resetFields() {

        // 基本信息相关
        carNumberEdit.getEditText().setText("");
        billCodeEdit.getEditText().setText("");

        selectedState = null;
        stateText.setText("");
        createdStartText.setText("");
        createdEndText.setText("");
        checkDateStartText.setText("");
        checkDateEndText.setText("");
    }

    private void setListeners() {

        // The two buttons and the five tappable rows all go to onClick, which tells them apart by
        // view id.
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        stateLayout.setOnClickListener(this);
        checkDateEndLayout.setOnClickListener(this);
        createdStartLayout.setOnClickListener(this);
        createdEndLayout.setOnClickListener(this);
        checkDateStartLayout.setOnClickListener(this);
    }

    @SuppressWarnings({"deprecation"})
    private void showStatePopup(View anchor) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(
                R.layout.popup_list, null);
        // 创建一个PopuWidow对象
        int popWindowWidth = ScreenUtils.getInstance().dip2px(148.0F);
        final PopupWindow popupWindow = new PopupWindow(popupWindowView,
                popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindowView.measure(0, 0);
        popupWindowView.getMeasuredHeight();

        int[] location = new int[2];

        // Focus lets the popup root receive key events, so the back-key listener below can dismiss
        // it and consume the key.
        popupWindow.setFocusable(true);
        // 按返回键关闭弹窗
        popupWindowView.setFocusableInTouchMode(true);
        popupWindowView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        // 触摸弹窗时关闭弹窗
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return false;
                }
                return false;
            }
        });

        // Fixed order: all (-1), in service (0), awaiting settlement (2), picked up (1). The codes
        // are not in numeric order, but selection goes by list position through getItem, so
        // position 2 yields code "2".
        List<State> states = new ArrayList<>();
        State stateAll = new State("-1", "全部");
        State state0 = new State("0", "服务中");
        State state2 = new State("2", "待结账");
        State state1 = new State("1", "已提车");
        states.add(stateAll);
        states.add(state0);
        states.add(state2);
        states.add(state1);

        ListView stateListView = (ListView) popupWindowView.findViewById(R.id.lv_popup_list);
        stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Guard for a click that arrives while no adapter is set.
                if (stateAdapter == null) {
                    return;
                }

                selectedState = stateAdapter.getItem(position);
                stateText.setText(selectedState.getDesc());
                popupWindow.dismiss();
            }
        });
        // The adapter is set before the popup is shown, so it exists by the time any row can be
        // tapped.
        stateAdapter = new ViewHolderAdapter<State>(activity, states, R.layout.item_popup_normal_mid_list) {
            @Override
            public void convert(ViewHolder holder, State item, int position) {
                TextView contentView = (TextView) holder.findView(R.id.tv_title);
                View dividerView = holder.findView(R.id.divider);

                contentView.setText(item.getDesc());
                // The divider shows only on the first row, the "all" entry, and is hidden on the
                // other three.
                if (position == 0) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
            }
        };
        stateListView.setAdapter(stateAdapter);

        // 控制显示的位置
        anchor.getLocationOnScreen(location);
        // The popup opens directly below the state row, with no offset.
        popupWindow.showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // The four date rows map to type codes 1 to 4, which showDateInputDialog uses both to read
        // the initial date and to write the picked one.
        int id = view.getId();
        switch (id) {
            case R.id.ll_state:
                showStatePopup(stateLayout);
                break;
            case R.id.ll_createdstart:
                showDateInputDialog(1);
                break;
            case R.id.ll_createdend:
                showDateInputDialog(2);
                break;
            case R.id.ll_checkdatestart:
                showDateInputDialog(3);
                break;
            case R.id.ll_checkdateend:
                showDateInputDialog(4);
                break;
            case R.id.btn_reset: {
                resetFields();
                break;
            }
            case R.id.btn_confirm: {

                // The result uses the same extra key as the input, so the caller can pass it back
                // when it opens this window again and the choices are restored.
                FilterSelectPickedMaterialListInfo filterInfo = buildFilterInfo();
                Intent data = new Intent();
                data.putExtra("FilterSelectPickedMaterialListInfo", filterInfo);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 事件处理中心
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();
    }

    /**
     * 日期输入框
     */
    private void showDateInputDialog(final int type) {
        // Codes: 1 created start, 2 created end, 3 check start, 4 check end. Any other value
        // leaves date empty and makes onPicked write nothing.
        final DatePickerDialog dialog;
        String date = "";

        if (1 == type) {
            date = createdStartText.getText().toString();
        } else if (2 == type) {
            date = createdEndText.getText().toString();
        } else if (3 == type) {
            date = checkDateStartText.getText().toString();
        } else if (4 == type) {
            date = checkDateEndText.getText().toString();
        }
        // The current text of the chosen view becomes the dialog's initial date; it is empty when
        // that bound is unset.
        dialog = new DatePickerDialog(activity, date);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String inputText) {
                // The picked text is parsed to milliseconds and formatted again, so the view shows
                // DateUtils' format; buildFilterInfo later copies that string unchanged.
                long startDate = DateUtils.parseDate(inputText);
                String dateStr = DateUtils.formatDate(startDate);
                if (1 == type) {
                    createdStartText.setText(dateStr);
                }  else if (2 == type) {
                        createdEndText.setText(dateStr);
                } else if (3 == type) {
                    checkDateStartText.setText(dateStr);
                } else if (4 == type) {
                    checkDateEndText.setText(dateStr);
                }

                // The dialog is dismissed after a pick as well as on cancel, and a cancel leaves
                // the text view untouched.
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
