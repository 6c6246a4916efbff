/*
 * Loads member statistics when the view is created and shows the member count, the total card
 * balance and a list of statistic rows. loadStatistics hands a successful result to
 * bindStatistics, which fills the header and builds the row adapter; the card section is shown
 * only when the session's ACL set contains "106". Whether the balance is shown or masked is kept
 * in a session preference. initPreferences turns it on the first time the page opens,
 * setBalanceVisible writes it and updates the views, and the toggle icon inverts it.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import app.task2.MemberStatisticsTask;
import app.util3.MoneyUtils;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import com.jalvonex.supercarstore.model.MemberStatisticInfo;
import com.jalvonex.supercarstore.model.MemberStatisticInfoItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;

/**
 * 会员统计
 */
@SuppressLint("UseSparseArrays")
public class MemberStatisticFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = MemberStatisticFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout memberInfoLayout, memberCardLayout;
    private TextView memberCountView, balanceView, currencyView;
    private ImageView balanceToggleIcon;
    private ListView statisticsList;
    /**
     * Two-decimal balance text from the last result. setBalanceVisible shows it only in the
     * visible state, and it stays unchanged when a result carries no balance.
     */
    private String balanceText;
    /**
     * Opens the member status list for the tapped statistic row; it is attached only when the
     * result has rows.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MemberStatisticInfoItem item = (MemberStatisticInfoItem) parent.getAdapter().getItem(position);
            ActivityNavigator.openMemberStatusList(activity, item);
        }
    };

    private void bindStatistics(MemberStatisticInfo statistic) {
        if(UserSession.getAclSet().contains("106")){
            memberCardLayout.setVisibility(View.VISIBLE);
        } else {
            memberCardLayout.setVisibility(View.GONE);
        }
        memberCountView.setText(statistic.memberTotalNum);
        // memberTotalBalance must be numeric when present, since Double.valueOf parses it; an
        // empty value leaves balanceText as it was.
        if(!TextUtils.isEmpty(statistic.memberTotalBalance)){
            balanceText = MoneyUtils.formatTwoDecimals(Double.valueOf(statistic.memberTotalBalance));
        }
        // Re-applies the stored visibility, so the freshly loaded balance is shown or masked to
        // match the user's last choice.
        boolean balanceVisible = UserSession.getPrefBoolean("money_visible_key_member_card");
        setBalanceVisible(balanceVisible);

        ArrayList<MemberStatisticInfoItem> statisticList = statistic.statisticInfoResults;
        // With no rows, the list is hidden and no click listener is attached.
        if(statisticList!=null && statisticList.size()>0){
            final ArrayList<MemberStatisticInfoItem> results = statistic.statisticInfoResults;
            ViewHolderAdapter<MemberStatisticInfoItem> adapter = new ViewHolderAdapter<MemberStatisticInfoItem>(activity, results, R.layout.item_common_list_layout){
                @Override
                public void convert(ViewHolder holder, MemberStatisticInfoItem mseStatisticInfoItem, int position) {
                    TextView nameView = (TextView) holder.findView(R.id.tv_key);
                    TextView descView = (TextView) holder.findView(R.id.tv_desc);
                    TextView valueView = (TextView) holder.findView(R.id.tv_value);
                    View divider = holder.findView(R.id.divider);
                    // rowNameOption is read without a check, so each item must carry one.
                    nameView.setText(mseStatisticInfoItem.rowNameOption.desc + "");
                    String desc = mseStatisticInfoItem.description;
                    // A description is shown in parentheses, so "x" becomes "(x)"; without one the
                    // view is cleared.
                    if (!TextUtils.isEmpty(desc)) {
                        descView.setText("(" + desc + ")");
                    } else {
                        descView.setText("");
                    }
                    valueView.setText(mseStatisticInfoItem.count);
                    // The last row hides its divider.
                    if(position == results.size()-1){
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
            };
            statisticsList.setAdapter(adapter);
            statisticsList.setOnItemClickListener(itemClickListener);
        } else {
            statisticsList.setVisibility(View.GONE);
        }
    }

    private void bindViews(View contentView) {
        memberInfoLayout = (LinearLayout) contentView.findViewById(R.id.ll_member_info);
        memberCardLayout = (LinearLayout) contentView.findViewById(R.id.ll_member_card);
        memberCountView = (TextView) contentView.findViewById(R.id.tv_value);
        balanceView = (TextView) contentView.findViewById(R.id.tv_balance);
        currencyView = (TextView) contentView.findViewById(R.id.tv_currency);
        balanceToggleIcon = (ImageView) contentView.findViewById(R.id.iv_info_toggle);
        statisticsList = (ListView) contentView.findViewById(R.id.lv_content);
    }

    /**
     * The first_open_page flag in the "save_name" preferences is true until this method first
     * runs. That run clears the flag and turns the balance visibility preference on; later runs
     * leave the user's choice alone.
     */
    private void initPreferences(){
        SharedPreferences pre = activity.getSharedPreferences("save_name", activity.MODE_PRIVATE);
        Boolean first = pre.getBoolean("first_open_page", true);
        if (first) {
            pre.edit().putBoolean("first_open_page", false).commit();
            UserSession.setPrefBoolean(true, "money_visible_key_member_card");
        }
    }

    /**
     * onPreExecute does nothing, so no loading view appears. A null or failed response only shows
     * a toast, with data_error as the text for a null response.
     */
    private void loadStatistics() {
        MemberStatisticsTask task = new MemberStatisticsTask(activity, new TaskListener<ResponseResult<MemberStatisticInfo>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<MemberStatisticInfo> response) {
                String msg = activity.getString(R.string.data_error);
                boolean error = (response == null);
                if (!error) {
                    msg = response.msg;
                    error = !response.success;
                    if (!error) { // 请求成功
                        bindStatistics(response.resultObject);
                    }
                }
                if (error) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.execute();
    }

    /**
     * Writes the preference as well as the views, so the choice persists; it is called both after
     * a load and from the toggle icon.
     */
    private void setBalanceVisible(boolean visible) {
        if(visible){
            UserSession.setPrefBoolean(true, "money_visible_key_member_card");
            balanceView.setText(balanceText);
            currencyView.setText("¥");
            balanceToggleIcon.setImageResource(R.drawable.icon_cash_open);
        } else {
            UserSession.setPrefBoolean(false, "money_visible_key_member_card");
            balanceView.setText("***");
            currencyView.setText("");
            balanceToggleIcon.setImageResource(R.drawable.icon_cash_close);
        }
    }

    /**
     * Reloads the statistics; each successful response rebuilds the list adapter.
     */
    public void init(){
        loadStatistics();
    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_member_statistics;
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        bindViews(contentView);
        setListener();
        // initPreferences runs before init(), so the visibility preference is already set when the
        // first result is bound.
        initPreferences();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_member_info: // 进入会员列表
                ActivityNavigator.openMemberList(activity, false);
                break;
            case R.id.ll_member_card: // 进入会员列表
                ActivityNavigator.openMemberList(activity, false);
                break;
            case R.id.iv_info_toggle: // 切换余额显示
                // Reads the stored flag rather than a field, so the toggle flips the persisted
                // value.
                setBalanceVisible(!UserSession.getPrefBoolean("money_visible_key_member_card"));
                break;
        }
    }

    /**
     * Both member sections open the same member list, and the toggle icon flips the balance
     * visibility.
     */
    private void setListener() {
        memberInfoLayout.setOnClickListener(this);
        memberCardLayout.setOnClickListener(this);
        balanceToggleIcon.setOnClickListener(this);
    }
}
