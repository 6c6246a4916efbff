/*
 * Shows a month calendar of reminders, with the reminders of one selected day listed below it.
 * initView finds the views, sets today to the current date, and builds the calendar adapter with a
 * date-selection callback and a page-change listener; then init loads both data sets.
 * RemindingScheduleTask fetches schedules for the whole displayed month (startTime to endTime) to
 * mark calendar days, while RemindingMainBoardListTask fetches the reminders of the single day
 * held in today. Picking a day reloads both; swiping to another month reloads only the marks.
 * changeTitle keeps the title and month range in step with today.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.RemindingDetail;
import com.jalvonex.supercarstore.model.RemindingMainBoardListRequest;
import com.jalvonex.supercarstore.model.RemindingResult;
import com.jalvonex.supercarstore.model.RemindingSchedule;
import com.jalvonex.supercarstore.model.RemindingScheduleRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.newcalendar.CustomDayView;
import com.jalvonex.supercarstore.newcalendar.RemindingMainBoardListAdapter;
import com.jalvonex.supercarstore.newcalendar.component.CalendarAttr;
import com.jalvonex.supercarstore.newcalendar.component.CalendarViewAdapter;
import com.jalvonex.supercarstore.newcalendar.interf.OnSelectDateListener;
import com.jalvonex.supercarstore.newcalendar.model.CalendarDate;
import com.jalvonex.supercarstore.newcalendar.view.Calendar;
import com.jalvonex.supercarstore.newcalendar.view.MonthPager;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.RemindingMainBoardListTask;
import app.task2.RemindingScheduleTask;
import app.util3.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemindingCalendarFragment extends ExpireTipFragment implements View.OnClickListener{
    public static final String TAG = RemindingCalendarFragment.class.getSimpleName();

    private TextView yearText, monthText;

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    /**
     * Optional filters, public so they can be set from outside; when null, neither request sends
     * remindingType or clientLevel.
     */
    public State remindingState,clientLevelState;//提醒类型
    private RemindingMainBoardListAdapter adapter;
    /**
     * Set only by changeTitle from the month of today; read only by loadCalendarList.
     */
    private String startTime,endTime;
    private Activity activity;
    private  CoordinatorLayout rootLayout;
    private MonthPager monthPager;
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();

    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener onSelectDateListener;
    /**
     * The selected day, or the seed date of the month page last swiped to.
     */
    private CalendarDate today;
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    /**
     * pageCount is zeroed by init and refreshData and incremented on each successful day-list
     * load; rowIndex keeps the row of the last selected date.
     */
    private int pageCount=0,rowIndex;

    private boolean isLoaded = false;
    private boolean isLoading = false;
    public boolean isDataLoaded(){
        return isLoaded;
    }
    /**
     * Must only be called after initView, because resetToday uses calendarAdapter.
     */
    public void setFragmentDataLoadedState() {
        resetToday();
        isLoaded = true;
    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_reminding_calendar_layout;
    }

    @Override
    protected String getFeature() {
        return "REMINDING";
    }

    @Override
    protected  void initView(View v) {
        super.initView(v);
        super.requestFeatureUsingState();
        activity = getActivity();
        // 初始化
        findViews(v);
        setListener();
        // initToday must run before init: changeTitle sets startTime and endTime for the calendar
        // request and today for the day request.
        initToday();
        initListener();
        init();
    }
    private void initListener() {
        // The listener must exist before the adapter is constructed, otherwise the adapter would
        // receive null.
        createCallBack();
        CustomDayView customDayView = new CustomDayView(activity, R.layout.custom_day_focus, false);
        calendarAdapter = new CalendarViewAdapter(
                activity, onSelectDateListener, CalendarAttr.CalendayType.MONTH,
                customDayView);
        // Needs monthPager from findViews and the adapter built just above.
        initPageChangeListener();
    }

    private void initToday() {
        today = new CalendarDate();
        changeTitle();
    }

    private void resetToday() {
        today = new CalendarDate();
        // Tells the adapter about the new current date; the title and month range are not
        // recomputed here.
        calendarAdapter.notifyDataChanged(today);
    }

    private void createCallBack() {
        onSelectDateListener = new OnSelectDateListener() {

            @Override
            public void onSelectDate(CalendarDate date, int row) {
                // The row is passed to monthPager, the title and month range follow the new date,
                // and the list adapter, if one exists yet, highlights it before both requests are
                // reloaded.
                rowIndex = row;
                today = date;
                monthPager.setRowIndex(row);
                changeTitle();
                if(adapter != null){
                    adapter.setCurrentSelectDate(today.toString());
                }
                reload();
            }

            @Override
            public void onSelectOtherMonth(int offset, int i) {
                // Only the offset is forwarded; the second argument is ignored.
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    private void setData(List<RemindingSchedule> list) {
	    // Keys are dateCreated reformatted by formatSingleDigitDate; schedules with an empty date
	    // are skipped, and when two share a date the later one in the list wins because put
	    // overwrites.
	    HashMap<String, RemindingSchedule> markData2 = new HashMap<>();
        for(int i = 0;i<list.size();i++){
            RemindingSchedule schedule = list.get(i);
            if(!TextUtils.isEmpty(schedule.dateCreated)){
                String date = DateUtils.formatSingleDigitDate(schedule.dateCreated);
                markData2.put(date, schedule);
            }
        }
    	// The whole mark map is replaced, then every date is redrawn.
    	calendarAdapter.setMarkData2(markData2);
    	calendarAdapter.updateAllDateMarkData();
    }

    private void initPageChangeListener() {
        monthPager.setAdapter(calendarAdapter);
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages by distance from centre: position 0 gives alpha 1, ±0.5 gives about
                // 0.707, ±1 gives 0.
                page.setAlpha((float) Math.sqrt(1.0F - Math.abs(position)));
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // The pager list is reused cyclically, so the position is taken modulo its size;
                // with 3 pagers, position 1000 maps to index 1.
                if (currentCalendars.get(position % currentCalendars.size()) instanceof Calendar) {
                    Calendar currentCalendar = currentCalendars.get(position%currentCalendars.size());
                    CalendarDate date = currentCalendar.getSeedDate();
                    // today becomes the page's seed date so changeTitle computes that month's
                    // range; only the calendar marks reload here, not the day list.
                    if(!date.toString().equals(today.toString())){
                        today = date;
                    }
                    changeTitle();
                    loadCalendarList();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**重新加载提醒类型，顾客类型和时间范围的数据**/
    private void reload() {
        refreshData();
    }

    private void setListener() {
    }

    private void findViews(View v){
        emptyLayout = (LinearLayout) v
                .findViewById(R.id.emptyLayout);
        rootLayout = (CoordinatorLayout) v
                .findViewById(R.id.content);
        monthPager = (MonthPager) v.findViewById(R.id.calendar_view);
        yearText = (TextView) v.findViewById(R.id.tv_year);
        monthText = (TextView) v.findViewById(R.id.tv_month);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
    }

    /**
     * Builds a one-item list whose only entry has viewType "1", used when a load yields no rows or
     * fails; unlike showData, the new adapter is not given the selected date.
     */
    private void setListData() {
        List<RemindingDetail> list = new ArrayList<RemindingDetail>();
        RemindingDetail detail = new RemindingDetail();
        detail.viewType = "1";
        list.add(detail);
        adapter = new RemindingMainBoardListAdapter(activity);
        adapter.addRemindingList(list);
        recyclerView.setAdapter(adapter);
    }
    
    private void changeTitle(){
        // The year is followed by the year character; the month is shown as a bare number.
        yearText.setText(today.getYear()+"年");
        monthText.setText(""+today.getMonth());
        // times[0] and times[1] become the month bounds, updated together with the title so the
        // calendar request always matches the displayed month.
        String[] times = DateUtils.monthRange(today.getYear(),today.getMonth());
        startTime = times[0];
        endTime = times[1];
    }

    public void init(){
        pageCount = 0;
        // With no adapter, onSelectDate skips highlighting until a day-list load creates one.
        adapter = null;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        loadCalendarList();
        loadRemindingList();
    }
    
    private void loadCalendarList(){
    	RemindingScheduleRequest request = new RemindingScheduleRequest();
        // The range runs from 00:00:00 on the start date to 23:59:59 on the end date given by monthRange.
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        // Both requests send the same state and filter values so the calendar marks and the day
        // list describe the same set of reminders.
        request.state = "0";
        if(remindingState != null){
        	request.remindingType = remindingState.getValue();
        }
        if(clientLevelState != null){
        	request.clientLevel = clientLevelState.getValue();
        }
        RemindingScheduleTask task = new RemindingScheduleTask(activity, new TaskListener<ResponseResult<List<RemindingSchedule>>>() {
            @Override
            public void onProgressUpdate(String... progress) {
            }
            
			@Override
			public void onPreExecute() {
				
			}
			@Override
			public void onPostExecute(ResponseResult<List<RemindingSchedule>> result) {
				// The empty layout is hidden on every response; a toast appears only for a
				// non-null result that did not succeed, so a null result shows nothing.
				emptyLayout.setVisibility(View.GONE);
				String errorMsg = activity.getString(R.string.usual_server_error);
				if(null != result){
					errorMsg = result.msg;
					boolean requestOk = false;
					if(result.success){
						requestOk = true;
						// A null list leaves the previous marks as they were, because setData is
						// not called; an empty one clears them.
						if(result.resultObject != null){
							setData(result.resultObject);
						}
					}
					if(!requestOk){
						Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
        task.setRequest(request);
        task.execute();
    }

    /**
     * Same loads as init, but the existing adapter is kept, so a date selection can highlight
     * immediately.
     */
    private void refreshData(){
        pageCount = 0;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        loadCalendarList();
        loadRemindingList();
    }
    
    private void loadRemindingList(){
        RemindingMainBoardListRequest request = new RemindingMainBoardListRequest();
        // The range covers the whole selected day.
        request.startTime = today.toString() + " 00:00:00";
        request.endTime = today.toString() + " 23:59:59";
        request.state = "0";
        request.start = 0;
        // Everything up to 3000 reminders is fetched in one request; no further pages are
        // requested.
        request.max = 3000;
        if(remindingState != null){
        	request.remindingType = remindingState.getValue();
        }
        if(clientLevelState != null){
        	request.clientLevel = clientLevelState.getValue();
        }
        RemindingMainBoardListTask task = new RemindingMainBoardListTask(activity, new TaskListener<ResponseResult<RemindingResult>>() {
            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPreExecute() {
                // init and refreshData, the only callers, zero pageCount first, so the dialog
                // shows for each load.
                if(pageCount == 0){
                    RemindingCalendarFragment.this.showProgressDialog();
                }
                isLoading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<RemindingResult> result) {
                // Dismissed on every response, including null and failed ones.
                RemindingCalendarFragment.this.dismissProgressDialog();
                isLoading = false;
                String errorMsg = activity.getString(R.string.usual_server_error);
                boolean requestOk = false;
                if(null != result){
                    errorMsg = result.msg;
                    if(result.success){
                        requestOk = true;
                        pageCount ++;
                        // Non-empty rows go to showData; a null resultObject or null or empty rows
                        // show the placeholder instead.
                        if(result.resultObject != null){
                            List<RemindingDetail> list = result.resultObject.rows;
                            if(list != null && list.size() > 0){
                                showData(list);
                            }else{
                                setListData();
                            }
                        }else{
                            setListData();
                        }
                    }
                }
                // A null or failed result also shows the placeholder and toasts the server
                // message, or the generic server error when the result is null.
                if(!requestOk){
                    setListData();
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * A new adapter replaces the old one on each load rather than appending, then the selected
     * date is passed to it.
     */
    private void showData(List<RemindingDetail> list){
        adapter = new RemindingMainBoardListAdapter(activity);
        adapter.addRemindingList(list);
        recyclerView.setAdapter(adapter);
        if(adapter != null){
            adapter.setCurrentSelectDate(today.toString());
        }
    }
    @Override
    public void onClick(View v) {
        // No view ids are handled, so every click falls through.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
