/*
 * Shows a month calendar in a dimmed, centred dialog and returns one chosen day. The constructor
 * sizes the window, then setupViews inflates the layout and wires the CalendarView's date and
 * month callbacks and the arrow and cancel buttons. Dates arrive as slash-separated year/month/day
 * strings. A click on a day outside the displayed month only pages the grid. A day inside it is
 * stored in selectedDate and checked against today: a later day is refused with a toast, any other
 * goes to the listener and the dialog closes.
 */
package com.jalvonex.supercarstore.calendar;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.jalvonex.supercarstore.R;

import app.util3.DateUtils;
import app.util3.ScreenSizeUtils;

/**
 * 日期选择弹出框
 */
public class CalendarDialog extends Dialog{
	private Context context;
	//记录选中的日期
	private String selectedDate=null;
	private DateSelectListener listener;

	/**
	 * Builds a centred dialog with the window behind dimmed to 0.4. Its width is the screen width
	 * minus ScreenSizeUtils.dpToPx(50), and its height follows the content. The listener receives the
	 * chosen date string.
	 */
	public CalendarDialog(Context context,DateSelectListener listener) {
		super(context, R.style.date_dialog);
		this.context=context;
		this.listener=listener;

		// Window attributes are set before setupViews calls setContentView, and FLAG_DIM_BEHIND
		// must be added for dimAmount to have any effect.
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);// 设置重力
		wl.dimAmount = 0.4f;

		int screenWidth = ScreenSizeUtils.getScreenWidth();
		ScreenSizeUtils.getScreenHeight();

		wl.width = screenWidth - ScreenSizeUtils.dpToPx(50);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.alpha = 1;
		window.setAttributes(wl);
		setupViews();
	}

	private void setupViews() {
		View dialogView= View.inflate(context, R.layout.calendar_dialog, null);

		//加入动画：
		dialogView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin));
		LinearLayout dialogLayout = (LinearLayout)dialogView.findViewById(R.id.dialog_layout);
		dialogLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_main_show_amin));

		final TextView yearMonth= (TextView)dialogView.findViewById(R.id.year_month);//顶部显示的年月
		final CalendarView dateList = (CalendarView)dialogView.findViewById(R.id.datelist);
		TextView cancelTime = (TextView)dialogView.findViewById(R.id.cancel_time);//取消按钮

		// The header starts at the CalendarView's own current year and month, written as year + 年
		// + month + 月.
		yearMonth.setText(dateList.getYear()+"年"+dateList.getMonth()+"月");

		setContentView(dialogView);//显示视图

		if(selectedDate!=null){//如果有选中日期就设置显示年月
			// Year is the text before the first slash and month the text between the first and
			// last slash, so the string must have the year/month/day shape or parseInt throws.
			int year = Integer.parseInt(selectedDate.substring(0, selectedDate.indexOf("/")));
			int month = Integer.parseInt(selectedDate.substring(selectedDate.indexOf("/")+1, selectedDate.lastIndexOf("/")));
			yearMonth.setText(year+"年"+month+"月");
			dateList.showYearMonth(year,month);//设置显示年月
		}

		//示例，设置标记日期
		List<String> discountDate=new ArrayList<String>();
		discountDate.add("2014-04-01");
		discountDate.add("2014-04-02");
		dateList.setMarkedDates(discountDate,0);

		//点击日期
		dateList.setOnDateClickListener(new CalendarView.OnDateClickListener() {
			@Override
			public void onDateClick(int param, int toatlday, String date) {
				// The -11 cases cover the year wrap: displayed 1 and clicked 12 gives 1 - 12 =
				// -11, so the previous month is shown, while displayed 12 and clicked 1 pages
				// forward.
				int month = Integer.parseInt(date.substring(date.indexOf("/")+1, date.lastIndexOf("/")));
				if(dateList.getMonth()-month==1||dateList.getMonth()-month==-11){
					dateList.showPreviousMonth();
				}else if(month-dateList.getMonth()==1||month-dateList.getMonth()==-11){
					dateList.showNextMonth();
				}else{
					// Only a day inside the displayed month becomes the selection.
					dateList.refreshSelection();
					selectedDate = date;
				}
				// After a paging click with nothing selected yet, the method stops here.
				if(TextUtils.isEmpty(selectedDate)) return;
				String today = DateUtils.todaySlash();
				// Today is fetched in the same slash format so the two strings can be compared; a
				// later date keeps the dialog open.
				if(DateUtils.isDateAfterSlash(selectedDate, today)){
					Toast.makeText(context, "选择日期不能大于现在日期", Toast.LENGTH_SHORT).show();
				}else{
					listener.onDateSelected(selectedDate);
					CalendarDialog.this.dismiss();
				}
			}
		});

		//注册了月份更换的监听器
		dateList.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
			@Override
			public void onMonthChange(int year, int month) {
				// Keeps the header in step whenever the grid pages, whether through the arrows or
				// a neighbouring-month click.
				yearMonth.setText(year+"年"+month+"月");
			}
		});

		//点击上个月
		ImageView lastMonth = (ImageView)dialogView.findViewById(R.id.last_month);
		lastMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateList.showPreviousMonth();
			}
		});
		//点击下个月
		ImageView nextMonth = (ImageView)dialogView.findViewById(R.id.next_month);
		nextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateList.showNextMonth();
			}
		});

		//点击取消
		cancelTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 日期选择监听器 onDateSelected将在用户选中日期时被调用
	 */
	public interface DateSelectListener{
		void onDateSelected(String date);
	}

}
