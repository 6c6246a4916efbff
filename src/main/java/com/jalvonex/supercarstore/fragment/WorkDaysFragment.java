/*
 * Shows one WorkDays record passed in the activity's intent: its name, start and end times, and a
 * grid of its employees. initView binds the views and attaches the grid click listener. It then
 * calls init, which reads the "workDays" extra and renders it through showWorkDays. Tapping an
 * employee opens that user's detail by userId, and openEditor hands the same record to the
 * work-time editor.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.WorkDays;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.List;

public class WorkDaysFragment extends BaseProgressFragment {
    private static final String TAG = WorkDaysFragment.class.getSimpleName();
    private Activity activity;
    private TextView nameText;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout emptyLayout;
    private GridView employeeGrid;
    private EmployeeAdapter adapter;
    /**
     * Record read by init; openEditor passes it on unchanged.
     */
    private WorkDays workDays;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition returns the adapter's getItem, which is the Employee at that grid
            // position.
            Employee employee = (Employee) parent.getItemAtPosition(position);
            String userId = employee.userId;
            ActivityNavigator.openUserDetailById(activity, userId);
        }
    };

    /**
     * Fills the header texts with fixed prefixes. It then shows the grid when there are employees,
     * or the empty layout when the list is null or empty.
     */
    private  void showWorkDays(WorkDays workDays) {
        nameText.setText(workDays.name);
        startTimeText.setText("上班时间 " + workDays.startWorkTime);
        endTimeText.setText("下班时间 " + workDays.endWorkTime);
        List<Employee> employees = workDays.users;
        if (employees != null && employees.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            employeeGrid.setVisibility(View.VISIBLE);
            // A new adapter is created on each call rather than updating the previous one.
            adapter = new EmployeeAdapter(activity, employees);
            employeeGrid.setAdapter(adapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            employeeGrid.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_workdays;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        nameText = (TextView) view.findViewById(R.id.tv_title2);
        startTimeText = (TextView) view.findViewById(R.id.tv_starttime);
        endTimeText = (TextView) view.findViewById(R.id.tv_endtime);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_nodatalayout);
        employeeGrid = (GridView) view.findViewById(R.id.gridview);
    }

    private void init() {
        // The record arrives serialized in the intent under "workDays", not from the network.
        workDays = (WorkDays) activity.getIntent().getSerializableExtra("workDays");
        showWorkDays(workDays);
    }

    private void setListener() {
        employeeGrid.setOnItemClickListener(itemClickListener);
    }

    public void openEditor() {
        ActivityNavigator.openAttendanceEditWorkTime(activity, workDays);

    }

    /**
     * Grid adapter over the employee list it is given; item ids are simply positions.
     */
    private class EmployeeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Employee> employees;

        public EmployeeAdapter(Activity activity, List<Employee> employees) {
            this.employees = employees;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return employees.size();
        }

        @Override
        public Object getItem(int position) {
            return employees.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmployeeHolder viewHolder;
            // Reuses recycled cells: a new cell is inflated once with its child views cached in an
            // EmployeeHolder tag, and later binds read them back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_employee,
                        parent, false);
                viewHolder = new EmployeeHolder();
                viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
                viewHolder.avatarImage = (RoundedImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EmployeeHolder) convertView.getTag();
            }
            Employee employee = employees.get(position);
            viewHolder.nameText.setText(employee.realName);
            String headIcon = employee.headicon;
            // Default image, avatar URL and background are all reset on every bind, since the cell
            // may have been recycled from another employee.
            viewHolder.avatarImage.setDefaultImage(R.drawable.user_head_icon);
            viewHolder.avatarImage.setImageUrl(headIcon);
            viewHolder.avatarImage.setBackgroundResource(R.drawable.mycar_brand_default_big);
            return convertView;
        }

        private class EmployeeHolder {
            LinearLayout itemLayout;
            RoundedImageView avatarImage;
            TextView nameText;
        }
    }

}
