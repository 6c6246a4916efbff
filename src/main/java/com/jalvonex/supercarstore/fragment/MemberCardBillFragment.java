/*
 * Shows member-card records in a four-page swipeable pager: cards opened, recharged, consumed and
 * voided. A tab row above the pager highlights the current page and shows a count for each page.
 * initView gets the host activity, finds the views and wires the tab clicks. It then calls init,
 * which reads the date range from the activity's intent, builds the pages, selects tab 0 and
 * requests the totals. Tab taps and page swipes both go through selectTab, so the highlight stays
 * in step with the pager. The totals arrive asynchronously from MemberCardBillTotalTask and fill
 * the count views.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.task2.MemberCardBillTotalTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.MemberCardBillTotalResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.EvenViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener for the four tab containers; setListener registers it.
 */
public class MemberCardBillFragment extends BaseProgressFragment implements View.OnClickListener{

    public static final String TAG = MemberCardBillFragment.class.getSimpleName();

    /**
     * Count views, one per tab, filled by showTotals once the totals request succeeds.
     */
    private TextView openCardCountView;
    private TextView rechargeCountView;
    private TextView consumeCountView;
    private TextView invalidCountView;

    /**
     * Tab containers; a tap on any of them reaches onClick, which maps its id to a page index 0 to
     * 3.
     */
    private LinearLayout openCardTab;
    private LinearLayout rechargeTab;
    private LinearLayout consumeTab;
    private LinearLayout invalidTab;

    /**
     * Tab labels; init sets their text and selectTab recolors them.
     */
    private TextView openCardLabel;
    private TextView rechargeLabel;
    private TextView consumeLabel;
    private TextView invalidLabel;

    /**
     * Per-tab indicator icons; selectTab shows only the selected one and uses INVISIBLE for the
     * rest, so hidden icons keep their space and the tab row does not shift.
     */
    private ImageView openCardIcon;
    private ImageView rechargeIcon;
    private ImageView consumeIcon;
    private ImageView invalidIcon;

    private EvenViewPager viewPager;

    /**
     * Page fragments in tab order 0 to 3. The positions must match the indices used in onClick and
     * selectTab. The adapter reads this list, so it must be filled before the adapter is set on
     * the pager.
     */
    private List<Fragment> fragments;

    /**
     * Host activity, captured in initView and used for resources, the intent and the task; it is
     * null before initView runs.
     */
    private Activity activity;

    /**
     * Date-only strings from the intent extras "startTime" and "endTime"; loadTotals appends clock
     * times to them. If an extra is missing, concatenation yields text such as "null 00:00:00".
     */
    private String startTime;
    private String endTime;

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_card_bill;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_open_card_tab:
                selectTab(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_recharge_tab:
                selectTab(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_consume_tab:
                selectTab(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.ll_invalid_tab:
                selectTab(3);
                viewPager.setCurrentItem(3);
                break;

            // Clicks on any other view are ignored.
            default:
                break;
        }
    }

    /**
     * Must run before setListener and init, which dereference these fields.
     */
    private void findViews(View v) {
        this.openCardTab = (LinearLayout) v.findViewById(R.id.ll_open_card_tab);
        this.rechargeTab = (LinearLayout) v.findViewById(R.id.ll_recharge_tab);
        this.consumeTab = (LinearLayout) v.findViewById(R.id.ll_consume_tab);
        this.invalidTab = (LinearLayout) v.findViewById(R.id.ll_invalid_tab);
        this.openCardLabel = (TextView) v.findViewById(R.id.tv_open_card_tab_label);
        this.rechargeLabel = (TextView) v.findViewById(R.id.tv_recharge_tab_label);
        this.consumeLabel = (TextView) v.findViewById(R.id.tv_consume_tab_label);
        this.invalidLabel = (TextView) v.findViewById(R.id.tv_invalid_tab_label);
        this.openCardCountView = (TextView) v.findViewById(R.id.tv_open_card_tab_label_count);
        this.rechargeCountView = (TextView) v.findViewById(R.id.tv_recharge_tab_label_count);
        this.consumeCountView = (TextView) v.findViewById(R.id.tv_consume_tab_label_count);
        this.invalidCountView = (TextView) v.findViewById(R.id.tv_invalid_tab_label_count);
        this.openCardIcon = (ImageView) v.findViewById(R.id.iv_open_card_tab_icon);
        this.rechargeIcon = (ImageView) v.findViewById(R.id.iv_recharge_tab_icon);
        this.consumeIcon = (ImageView) v.findViewById(R.id.iv_consume_tab_icon);
        this.invalidIcon = (ImageView) v.findViewById(R.id.iv_invalid_tab_icon);
        // The vp_pager view in the layout must be an EvenViewPager, or this cast throws
        // ClassCastException.
        this.viewPager = (EvenViewPager)v.findViewById(R.id.vp_pager);
    }

    /**
     * Every case sets all twelve views, so the result depends only on index, not on the previous
     * selection. The selected label and count get font_black, the others front_normal. An index
     * outside 0 to 3 changes nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                this.openCardLabel.setTextColor(activity.getResources().getColor(R.color.font_black));
                this.rechargeLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.consumeLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.invalidLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.openCardCountView.setTextColor(activity.getResources().getColor(R.color.font_black));
                this.rechargeCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.consumeCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.invalidCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.openCardIcon.setVisibility(View.VISIBLE);
                this.rechargeIcon.setVisibility(View.INVISIBLE);
                this.consumeIcon.setVisibility(View.INVISIBLE);
                this.invalidIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                this.openCardLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.rechargeLabel.setTextColor(activity.getResources().getColor(R.color.font_black));
                this.consumeLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.invalidLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.openCardCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.rechargeCountView.setTextColor(activity.getResources().getColor(R.color.font_black));
                this.consumeCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.invalidCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.openCardIcon.setVisibility(View.INVISIBLE);
                this.rechargeIcon.setVisibility(View.VISIBLE);
                this.consumeIcon.setVisibility(View.INVISIBLE);
                this.invalidIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                this.openCardLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.rechargeLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.consumeLabel.setTextColor(activity.getResources().getColor(R.color.font_black));
                this.invalidLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.openCardCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.rechargeCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.consumeCountView.setTextColor(activity.getResources().getColor(R.color.font_black));
                this.invalidCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.openCardIcon.setVisibility(View.INVISIBLE);
                this.rechargeIcon.setVisibility(View.INVISIBLE);
                this.consumeIcon.setVisibility(View.VISIBLE);
                this.invalidIcon.setVisibility(View.INVISIBLE);
                break;
            case 3:
                this.openCardLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.rechargeLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.consumeLabel.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.invalidLabel.setTextColor(activity.getResources().getColor(R.color.font_black));
                this.openCardCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.rechargeCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.consumeCountView.setTextColor(activity.getResources().getColor(R.color.front_normal));
                this.invalidCountView.setTextColor(activity.getResources().getColor(R.color.font_black));
                this.openCardIcon.setVisibility(View.INVISIBLE);
                this.rechargeIcon.setVisibility(View.INVISIBLE);
                this.consumeIcon.setVisibility(View.INVISIBLE);
                this.invalidIcon.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Only onPageSelected acts: after a swipe it moves the tab highlight to the new page.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            selectTab(index);
        }
    }

    /**
     * The counts are shown only after a successful response carries a result object; until then
     * the count views keep whatever visibility they had.
     */
    private void showTotals(MemberCardBillTotalResult result) {
        this.openCardCountView.setText(result.newMemberCardNum);
        this.rechargeCountView.setText(result.rechargeNum);
        this.consumeCountView.setText(result.consumeNum);
        this.invalidCountView.setText(result.invalidNum);

        this.openCardCountView.setVisibility(View.VISIBLE);
        this.rechargeCountView.setVisibility(View.VISIBLE);
        this.consumeCountView.setVisibility(View.VISIBLE);
        this.invalidCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the page instances already held in the shared fragments list rather than creating
     * new ones; getCount follows that list's size, which is four after init.
     */
    class MemberCardPagerAdapter extends FragmentStatePagerAdapter {

        public MemberCardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * The order matters: the fragments list is filled before the adapter is attached, and
     * selectTab(0) matches the pager's initial item 0. The page listener is registered after that.
     */
    private void init() {
        this.startTime = activity.getIntent().getStringExtra("startTime");
        this.endTime = activity.getIntent().getStringExtra("endTime");
        // Forces the consume and void tabs visible so all four tabs are shown.
        this.consumeTab.setVisibility(View.VISIBLE);
        this.invalidTab.setVisibility(View.VISIBLE);
        this.openCardLabel.setText("开卡(张)");
        this.rechargeLabel.setText("充值(张)");
        this.consumeLabel.setText("消费(张)");
        this.invalidLabel.setText("作废(张)");

        fragments = new ArrayList<Fragment>();
        MemberOpenCardRecordFragment fragment5 = new MemberOpenCardRecordFragment();
        MemberRechargeRecordFragment fragment6 = new MemberRechargeRecordFragment();
        MemberRecordDetailFragment fragment7 = new MemberRecordDetailFragment();
        MemberInvalidRecordFragment fragment8 = new MemberInvalidRecordFragment();
        fragments.add(fragment5);   //开卡
        fragments.add(fragment6);   //充值
        fragments.add(fragment7);   //消费
        fragments.add(fragment8);   //作废
        // Uses the child fragment manager because the pages live inside this fragment, not
        // directly in the activity.
        MemberCardPagerAdapter adapter = new MemberCardPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(adapter);
        selectTab(0);
        this.viewPager.setOnPageChangeListener(new PageChangeListener());

        loadTotals();
    }

    /**
     * Asks for totals over whole days: the start date D becomes "D 00:00:00" and the end date E
     * becomes "E 23:59:59". The task runs asynchronously, and its listener updates the views when
     * it finishes.
     */
    private void loadTotals() {
        StatisticRequest request = new StatisticRequest();
        request.startTime = startTime+" 00:00:00";
        request.endTime = endTime+" 23:59:59";
        MemberCardBillTotalTask task = new MemberCardBillTotalTask(activity, new TaskListener<ResponseResult<MemberCardBillTotalResult>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<MemberCardBillTotalResult> result) {
                activity.getString(R.string.toast_network_error);
                // The count views change only for a non-null, successful response with a result
                // object; any other outcome leaves them as they are and shows no message.
                if (result != null && result.success) {
                    if (result.resultObject != null) {
                        showTotals(result.resultObject);
                    }
                }
            }
        });
        // The request is attached before execute so the task sends this date range.
        task.setRequest(request);
        task.execute();
    }

    private void setListener() {
        this.openCardTab.setOnClickListener(this);
        this.rechargeTab.setOnClickListener(this);
        this.consumeTab.setOnClickListener(this);
        this.invalidTab.setOnClickListener(this);
    }

    /**
     * Entry point with the inflated view: the activity must be captured first, then the views
     * found, then the listeners set, before init uses them all.
     */
    @Override
    protected void initView(View v) {
        activity = getActivity();
        findViews(v);
        setListener();
        init();
    }
}
