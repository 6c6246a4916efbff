/*
 * Shows one month of attendance for the signed-in user or a chosen subordinate, as a statistics
 * header above one row per day. initView binds the views, wires the month arrows and starts two
 * async tasks: one loads the subordinate list for pickEmployee, the other runs loadAttendance.
 * loadAttendance queries with the shared userId and monthOffset fields, switches between the
 * loading, empty and content layouts, rebuilds the header from the stored result and installs a
 * new AttendanceAdapter. The month arrows and pickEmployee only change monthOffset or userId and
 * then call loadAttendance again, so every query reads the latest values of both fields.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AttendanceDetail;
import com.jalvonex.supercarstore.model.AttendanceListResult;
import com.jalvonex.supercarstore.model.AttendanceMonthInfo;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.EmployeeSelectDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import permission.UserSession;
import app.task2.AttendanceQueryTask;
import app.task2.UnderlingListTask;
import app.util3.DateUtils;

/**
 * 考勤。
 * 
 */
public class AttendanceFragment extends BaseProgressFragment implements View.OnClickListener {
	
	private static final String TAG = AttendanceFragment.class.getSimpleName();
	/**
	 * Set in initView from getActivity() and used by every task, toast, dialog and inflater here,
	 * so none of them may run before initView.
	 */
	private Activity activity;
	
	private LinearLayout loadingLayout;//加载时显示
	private LinearLayout emptyLayout;//空数据显示
	private LinearLayout contentLayout;//有数据时显示
	private ListView listView;
	/**
	 * Replaced after every successful load and set to null when a query starts; the ListView keeps
	 * its own reference, so nulling this field does not clear the rows on screen.
	 */
	private AttendanceAdapter attendanceAdapter;

    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private TextView monthText;

    /**
     * Starts as the signed-in user in init and is replaced by pickEmployee; each query sends it
     * with the year and month.
     */
    private String userId;
    /**
     * Holds the last successful query result; rebuildStatsHeader reads it instead of taking a
     * parameter.
     */
    private AttendanceListResult attendanceListResult;

    /**
     * Kept so the next rebuild can remove the previous header before adding a new one.
     */
    private View headerView;
    /**
     * Stays null until the subordinate task succeeds; pickEmployee does nothing while it is null.
     */
    private ArrayList<Employee> employees;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the item through parent.getAdapter() rather than attendanceAdapter, because
            // ListView positions count the stats header. The header is added as not selectable, so
            // positions here map to detail rows.
            Object obj = parent.getAdapter().getItem(position);
            AttendanceDetail detail = (AttendanceDetail) obj;
            String attId = detail.attendanceId;
            // Days with no attendance id only show a toast, because there is no record to open.
            if (TextUtils.isEmpty(attId)) {
                Toast.makeText(activity, "无考勤记录", Toast.LENGTH_SHORT).show();
            } else {
                ActivityNavigator.openAttendanceRecordDetail(activity, attId);
            }
        }
    };
	
	//以当前月为0，之前位负，之后为正
	private int monthOffset = 0;
	
	
	/**
	 * Only the month arrows use this fragment as their click listener; onClick tells them apart by
	 * view id.
	 */
	private void setListener(){
		prevMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
	}
	
	private void bindViews(View parent){
		loadingLayout = (LinearLayout) parent.findViewById(R.id.layout_loading);
		emptyLayout = (LinearLayout) parent.findViewById(R.id.layout_empty);
		contentLayout = (LinearLayout) parent.findViewById(R.id.ll_content);
		listView = (ListView) parent.findViewById(R.id.listview);
		
		prevMonthButton = (ImageView) parent.findViewById(R.id.iv_last_month);
		nextMonthButton = (ImageView) parent.findViewById(R.id.iv_next_month);
		monthText = (TextView) parent.findViewById(R.id.tv_month);
	}
	
	
	/**
	 * userId must be set before loadAttendance, which sends it with the query. The two tasks run
	 * independently, so the employee list may arrive before or after the attendance data.
	 */
	private void init(){
		loadEmployees();
		userId = UserSession.getCurrentUser().userId;
		loadAttendance();
		
	}
	
    /**
     * Builds prefix + content + suffix and colours and enlarges the part that content matches. For
     * example, "正常考勤：" + "5" + "天" gives a span over index 5 to 6, which covers the "5".
     */
    private void setHighlightedText(TextView textView, String prefix, String content, String suffix, String color) {
        String text = prefix + content + suffix;
        SpannableStringBuilder style = new SpannableStringBuilder(text);

        // 用正则表达式找到数字部分的索引、
        Pattern pattern = Pattern.compile(content);
        Matcher matcher = pattern.matcher(style);
        // Only the last match is kept. If nothing matches, start and end stay 0 and the spans
        // cover no characters.
        int start = 0,end = 0;
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
        // 设置数字部分的前景色(字体颜色)
        style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true argument makes 16 a dip size, so the number scales with screen density.
        style.setSpan(new AbsoluteSizeSpan(16,true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(style);
    }
	
    /**
     * Maps an empty value, or the literal text "null", to a placeholder, so a missing time never
     * shows as the word null.
     */
    private String formatTimeOrDefault(String timeText) {
        if (TextUtils.isEmpty(timeText) || "null".equals(timeText)) {
            return "--:--";
        }
        return timeText;
    }

    // ================= 头部统计：每次重新创建 header =================
    private void rebuildStatsHeader() {
        // Before any successful query there are no statistics, so the list keeps whatever header
        // it has.
        if (attendanceListResult == null) return;

        // Removing the old header first stops headers from piling up, since each reload adds a new
        // one.
        listView.removeHeaderView(headerView);

        headerView = activity.getLayoutInflater().inflate(R.layout.item_attendance_stats, null);
        TextView normal_times = (TextView) headerView.findViewById(R.id.tv_normal_times);
        TextView exception_times = (TextView) headerView.findViewById(R.id.tv_exception_times);
        TextView late_times = (TextView) headerView.findViewById(R.id.tv_late_times);
        TextView total_late_hours = (TextView) headerView.findViewById(R.id.tv_total_late_hours);
        TextView early_leave_times = (TextView) headerView.findViewById(R.id.tv_early_leave_times);
        TextView total_early_hours = (TextView) headerView.findViewById(R.id.tv_total_early_hours);

        AttendanceMonthInfo monthInfo = attendanceListResult.monthInfo;
        // Each section is filled only if the server sent it; otherwise its views keep the text
        // from the layout.
        if (monthInfo != null && monthInfo.zuoban != null) {
            setHighlightedText(normal_times, "正常考勤：", monthInfo.zuoban.normalDays, "天", "#157EFB");
            setHighlightedText(exception_times, "异常考勤：", monthInfo.zuoban.exceptionDays, "天", "#F73B3B");
            setHighlightedText(late_times, "迟到次数：", monthInfo.zuoban.lateTimes, "次", "#F73B3B");
            setHighlightedText(total_late_hours, "累计迟到：", monthInfo.zuoban.totalLateHours, "小时", "#F73B3B");
            setHighlightedText(early_leave_times, "早退次数：", monthInfo.zuoban.earlyLeave, "次", "#F73B3B");
            setHighlightedText(total_early_hours, "累计早退：", monthInfo.zuoban.totalEarlyLeaveHours, "小时", "#F73B3B");
        }

        TextView ct_days = (TextView) headerView.findViewById(R.id.tv_chuchai_days);
        TextView ct_times = (TextView) headerView.findViewById(R.id.tv_chuchai_times);
        if (monthInfo != null && monthInfo.chuchai != null) {
            setHighlightedText(ct_days, "出差天数：", monthInfo.chuchai.days, "天", "#157EFB");
            setHighlightedText(ct_times, "签到次数：", monthInfo.chuchai.attendTimes, "次", "#157EFB");
        }

        TextView wq_days = (TextView) headerView.findViewById(R.id.tv_waiqin_days);
        TextView wq_times = (TextView) headerView.findViewById(R.id.tv_waiqin_times);
        if (monthInfo != null && monthInfo.waiqin != null) {
            setHighlightedText(wq_days, "外勤天数：", monthInfo.waiqin.days, "天", "#157EFB");
            setHighlightedText(wq_times, "签到次数：", monthInfo.waiqin.attendTimes, "次", "#157EFB");
        }

        // header 不可选择
        listView.addHeaderView(headerView, null, false);
    }
	
	/** 计算要显示的 年、月（基于当前 monthOffset） */
	private int[] getYearMonth(){
		// Calendar.add rolls the year over, so in January an offset of -1 gives December of the
		// year before. The +1 turns the 0-based month into 1 to 12.
		Calendar current = Calendar.getInstance();
    	current.add(Calendar.MONTH, monthOffset);
    	int year = current.get(Calendar.YEAR);
    	int month = current.get(Calendar.MONTH) + 1;// month+1：Calendar.MONTH是从0开始的
    	int[] yearMonth = {year,month};
    	return yearMonth;
	}
	
    // ================= 取员工列表 =================
    private void loadEmployees() {
        // The result only fills employees; nothing on screen changes when this task finishes.
        new UnderlingListTask(activity, new TaskListener<ResponseResult<ArrayList<Employee>>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onPostExecute(ResponseResult<ArrayList<Employee>> result) {
                activity.getString(R.string.load_fail);
                if (result != null && result.success) {
                    employees = result.resultObject;
                    // Sorts by Employee's own ordering, so the selection dialog lists subordinates
                    // in that order.
                    Collections.sort(employees);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {}
        }).execute();
    }

    /** 标题上的姓名：从下属中选一人，列出他的考勤，标题显示他的姓名。 */
    public void pickEmployee(final TextView nameText) {
        // Returns without feedback until the subordinate list has loaded, or if loading it failed.
        if (employees == null) {
            return;
        }
        new EmployeeSelectDialog(activity, employees, new EmployeeSelectDialog.SelectListener<Employee>() {
            @Override
            public void onSelected(ArrayList<Employee> selected) {
                // Only the first selected employee is used. The month offset stays the same, so
                // the new person's attendance loads for the month already shown.
                userId = selected.get(0).userId;
                nameText.setText(selected.get(0).realName);
                loadAttendance();
            }
        }).show();
    }

    // ================= 加载所选月份的考勤并重建 header =================
    private void loadAttendance() {
        // The month label changes at once, before the query answers, so it shows the requested
        // month even if the load fails.
        int[] ym = getYearMonth();
        String year = String.valueOf(ym[0]);
        String month = String.valueOf(ym[1]);
        monthText.setText(year + "年" + month + "月");

        new AttendanceQueryTask(activity, new TaskListener<ResponseResult<AttendanceListResult>>() {

            @Override
            public void onPreExecute() {
                // Hides both the content and the empty layouts while loading, so the previous
                // month's rows and statistics are not visible during the request.
                attendanceAdapter = null;
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<AttendanceListResult> result) {
                activity.getString(R.string.load_fail);
                boolean hasData = false;
                // hasData is true only when the task succeeded and returned a result object; a
                // successful call with a null object counts as no data.
                if (result != null && result.success) {
                    attendanceListResult = result.resultObject;
                    if (attendanceListResult != null) {
                        hasData = true;

                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        // header 每次重建
                        rebuildStatsHeader();

                        // 详情列表
                        if (attendanceListResult.details != null && attendanceListResult.details.size() > 0) {
                            // The adapter keeps the result's own list, and the item click listener
                            // is set again along with it.
                            attendanceAdapter = new AttendanceAdapter(activity, attendanceListResult.details);
                            listView.setAdapter(attendanceAdapter);
                            listView.setOnItemClickListener(itemClickListener);

                            // 仅当查询当前月时默认定位到当天
                            if (monthOffset == 0) {
                                Calendar calendar = Calendar.getInstance();
                                int today = calendar.get(Calendar.DATE);
                                int max = calendar.getActualMaximum(Calendar.DATE) + 1;
                                // getActualMaximum(DATE) is this month's length, so in a 31-day
                                // month max is 32. On the 5th the list scrolls to position
                                // 32 - 5 = 27, where position 0 is the stats header.
                                listView.setSelectionFromTop(max - today, 0);
                            }
                        } else {
                            // An empty adapter still replaces the last query's rows, so a month
                            // without details shows only the header.
                            attendanceAdapter = new AttendanceAdapter(activity, new ArrayList<AttendanceDetail>());
                            listView.setAdapter(attendanceAdapter);
                        }
                    }
                }

                // contentLayout is left hidden from onPreExecute, so only the empty layout shows
                // on failure.
                if (!hasData) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {}
        }).execute(userId, year, month);
    }

	@Override
	protected int getContentView() {
		return R.layout.fragment_attendance;
	}

	@Override
	protected void initView(View parent) {
		// activity must be set before bindViews and init, because init starts tasks that use it.
		activity = getActivity();
		
		bindViews(parent);
		setListener();
		init();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Shows one AttendanceDetail per row in list order, reusing views through ViewHolder.
	 */
	private class AttendanceAdapter extends BaseAdapter{
		
		public List<AttendanceDetail> details;
		private LayoutInflater inflater;
		private Activity activity;
		
		
		public AttendanceAdapter(Activity activity, List<AttendanceDetail> records){
			this.activity = activity;
			this.details = records;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			// Throws if the list is null; the load code always passes either the result's
			// non-empty list or a new empty one.
			return details.size();
		}

		@Override
		public AttendanceDetail getItem(int position) {
			return details.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when the ListView has none to recycle. Reused rows keep the
			// old ViewHolder, so every branch below must reset what it shows.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = (LinearLayout) inflater.inflate(R.layout.item_attendance_record_in_month, null);
				holder.rowLayout = (LinearLayout)convertView.findViewById(R.id.layout_content);
				holder.dayLabel = (TextView)convertView.findViewById(R.id.tv_day);// 今天、2
				holder.dateLabel = (TextView)convertView.findViewById(R.id.tv_date);// 日、三等。
				holder.shiftLabel = (TextView)convertView.findViewById(R.id.tv_shift_label);// 坐班、外勤、出差、无考勤所对应的标签。
				holder.startTimeText = (TextView)convertView.findViewById(R.id.tv_start_time);// 上班时间。
				holder.endTimeText = (TextView)convertView.findViewById(R.id.tv_end_time);// 下班时间。
				holder.attendTimesText = (TextView)convertView.findViewById(R.id.tv_attend_times);//签到次数
				holder.lateMark = (TextView)convertView.findViewById(R.id.tv_late_mark);//迟到
				holder.earlyLeaveMark = (TextView)convertView.findViewById(R.id.tv_early_leave_mark);//早退
				holder.holidayLayout = (LinearLayout)convertView.findViewById(R.id.lin_holiday);// 节假日View。
				holder.normalLayout = (LinearLayout)convertView.findViewById(R.id.lin_normal);// 非节假日View。
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			AttendanceDetail agent = details.get(position);
			
			// DateUtils parses agent.workDay. Today's row gets the word for today and a lighter
			// colour on both labels; other rows show the day of the month.
			if(DateUtils.isTodayFromSlash(agent.workDay)){
				holder.dayLabel.setText("今天");
				holder.dayLabel.setTextColor(Color.parseColor("#AFC9E2"));
				holder.dateLabel.setTextColor(Color.parseColor("#AFC9E2"));
			}else{
				holder.dayLabel.setText(DateUtils.dayOfMonthText(agent.workDay));
				holder.dayLabel.setTextColor(Color.parseColor("#333333"));
				holder.dateLabel.setTextColor(Color.parseColor("#333333"));
			}
			holder.dateLabel.setText(DateUtils.chineseWeekdayOf(agent.workDay));// 日、一、二。
			
			// Holiday rows hide the whole normal layout, so the times and marks inside it need no
			// reset.
			if(agent.holiday){// 节假日
				holder.holidayLayout.setVisibility(View.VISIBLE);
				holder.normalLayout.setVisibility(View.GONE);
			}else{// 非节假日
				holder.holidayLayout.setVisibility(View.GONE);
				holder.normalLayout.setVisibility(View.VISIBLE);
				
				// Type "0" shows start and end times plus late and early marks. Types "1" and "2"
				// show the sign-in count instead. Each branch sets the visibility of all five text
				// views, so recycled rows keep nothing from earlier use.
				if("0".equals(agent.type)){// 普通考勤
					holder.startTimeText.setVisibility(View.VISIBLE);
					holder.endTimeText.setVisibility(View.VISIBLE);
					holder.attendTimesText.setVisibility(View.GONE);
					holder.shiftLabel.setText("坐\n班");// 坐班
					
					String startStr = agent.startWorkTime;
					// The raw value is checked before formatting, and the formatted value is
					// checked again by formatTimeOrDefault, because formatTimeOfDay may itself
					// return empty or "null".
					if(!TextUtils.isEmpty(startStr) && !"null".equals(startStr)){
						startStr = DateUtils.formatTimeOfDay(agent.startWorkTime);
						startStr = formatTimeOrDefault(startStr);
						holder.startTimeText.setText("上班时间：" + startStr);// 上班时间。
					}else{
						holder.startTimeText.setText("上班时间：" + " -- : --");// 上班时间。
					}
					
					String endStr = agent.endWorkTime;
					if(!TextUtils.isEmpty(endStr) && !"null".equals(endStr)){
						endStr = DateUtils.formatTimeOfDay(agent.endWorkTime);
						endStr = formatTimeOrDefault(endStr);
						holder.endTimeText.setText("下班时间：" + endStr);// 下班时间。
					}else{
						holder.endTimeText.setText("下班时间：" + " -- : --");// 下班时间。
					}
					// INVISIBLE rather than GONE keeps the space of a hidden mark, so the row
					// layout does not shift between days.
					holder.earlyLeaveMark.setVisibility(agent.leaveEarlyHour > 0.0 ? View.VISIBLE : View.INVISIBLE);
					holder.lateMark.setVisibility(agent.lateHour > 0.0 ? View.VISIBLE : View.INVISIBLE);
				}else if ("1".equals(agent.type)) {//外勤
					// Differs from the "2" branch only in its label text.
					holder.shiftLabel.setText("外\n勤");//外勤
					holder.startTimeText.setVisibility(View.GONE);
					holder.endTimeText.setVisibility(View.GONE);
					holder.earlyLeaveMark.setVisibility(View.GONE);
					holder.lateMark.setVisibility(View.GONE);
					holder.attendTimesText.setVisibility(View.VISIBLE);
					holder.attendTimesText.setText("签到次数：" + agent.attendTimes + "次");//签到次数
				}else if ("2".equals(agent.type)) {//出差
					holder.shiftLabel.setText("出\n差");//出差
					holder.startTimeText.setVisibility(View.GONE);
					holder.endTimeText.setVisibility(View.GONE);
					holder.earlyLeaveMark.setVisibility(View.GONE);
					holder.lateMark.setVisibility(View.GONE);
					holder.attendTimesText.setVisibility(View.VISIBLE);
					holder.attendTimesText.setText("签到次数：" + agent.attendTimes + "次");//签到次数
				}else{
					// Any other type shows a blank label and hides every detail, leaving only the
					// date columns.
					holder.shiftLabel.setText("");
					holder.startTimeText.setVisibility(View.GONE);
					holder.endTimeText.setVisibility(View.GONE);
					holder.earlyLeaveMark.setVisibility(View.GONE);
					holder.lateMark.setVisibility(View.GONE);
					holder.attendTimesText.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout rowLayout;//"layout_content"
			TextView dayLabel;//"tv_day"，"今天"、"2"......
			TextView dateLabel;//"tv_date"，"日"、"三"、"一"。。。
			TextView shiftLabel;//"tv_shift_label"，坐班/外勤/出差
			TextView startTimeText;//"tv_start_time"，上班时间：
			TextView endTimeText;//"tv_end_time"，下班时间：
			TextView attendTimesText;//"tv_attend_times"，签到次数：
			TextView lateMark;//"tv_late_mark"，迟到>0时显示
			TextView earlyLeaveMark;//"tv_early_leave_mark"，早退>0时显示
			LinearLayout holidayLayout;//"lin_holiday"，节假日的布局
			LinearLayout normalLayout;//"lin_normal"，非节假日
		}
	}

	@Override
	public void onClick(View v) {
		// monthOffset has no bound in either direction, so the user can step to any past or future
		// month; each click reloads at once.
		switch(v.getId()){
		case R.id.iv_last_month:// 上一月。
			monthOffset--;
			loadAttendance();
			break;
		case R.id.iv_next_month:// 下一月。
			monthOffset++;
			loadAttendance();
			break;
		default:break;
		}
		
	}
}
