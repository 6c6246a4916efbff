/*
 * Multi-select employee picker shown as a centered, dimmed dialog. The constructor inflates the
 * layout and attaches the adapter in initViews, then sizes the window in setupWindow.
 * selectedPositions is the shared selection state: tapping a row toggles its position in the map
 * and redraws the list, and the confirm button turns the selected positions back into Employee
 * objects for the listener, or shows a toast if nothing is selected.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.screen.ScreenUtils;

public class EmployeeSelectDialog extends Dialog {

    private Context context;
    private LinearLayout container;
    private TextView titleView;
    private ListView listView;
    private TextView cancelButton;
    private TextView confirmButton;
    private List<Employee> employees;
    /**
     * Keys are indexes into employees; the value is always true, so only key presence counts as
     * selected.
     */
    private HashMap<Integer, Boolean> selectedPositions = new HashMap<>();
    private SelectListener<Employee> listener;

    /**
     * The adapter field is already set when initViews runs, because field initializers run before
     * the constructor body; setupWindow must follow initViews since it uses the inflated
     * container.
     */
    public EmployeeSelectDialog(Context context, List<Employee> employees, SelectListener<Employee> listener) {
        super(context, R.style.common_full_screen_dialog_translate);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.employees = employees;
        this.listener = listener;
        initViews();
        setupWindow();
    }


    /**
     * Height is judged in dp before conversion, with 70 dp per row and a 450 dp cap: 6 employees
     * give 420, so the dialog wraps its content, while 7 give 490, so the height is fixed at 450
     * dp converted to pixels.
     */
    private void setupWindow() {
        int ItemHeight = 70;
        int maxHeight = 450;
        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = employees.size() * ItemHeight > maxHeight ? ScreenUtils.dpToPx(maxHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
        setContentView(container, params);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.dimAmount = 0.6f;
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        container = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dialog_employee_select, null);
        titleView = container.findViewById(R.id.dialog_title);
        titleView.setText("请选择员工");
        listView = container.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        cancelButton = container.findViewById(R.id.confirm_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = container.findViewById(R.id.confirm_yes);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty map means no row is checked; the dialog stays open.
                if(selectedPositions.size() == 0){
                    Toast.makeText(getContext(), "请选员工", Toast.LENGTH_SHORT).show();
                }else{
                    ArrayList<Employee> selectedEmployees = new ArrayList<Employee>();
                    // The result follows the map's iteration order, not the order in which rows
                    // were tapped.
                    for(Map.Entry<Integer, Boolean> entry : selectedPositions.entrySet()){
                        selectedEmployees.add(employees.get(entry.getKey()));
                    }
                    // Without a listener the selection is dropped but the dialog still closes.
                    if(listener!=null){
                        listener.onSelected(selectedEmployees);
                    }
                    dismiss();
                }

            }
        });
    }

    /**
     * Adapter over the employees list; it also reads and changes selectedPositions when rows are
     * tapped.
     */
    public BaseAdapter adapter = new BaseAdapter() {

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

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;// 每条item的控件缓存
            // A recycled row keeps its ViewHolder in the view tag, so the child lookups happen
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                // 查找相应item的view,以便于将数据填充在找的的控件内
                convertView = LayoutInflater.from(context).inflate(R.layout.item_employee, null);
                // Fixed at 70 dp, the same row height setupWindow uses to size the dialog.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(70.0F)));
                holder.avatar = (RoundedImageView) convertView.findViewById(R.id.item_employee_headicon);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_employee_name);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_employee_check_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.avatar.setDefaultImage(R.drawable.default_head_icon);
            Employee employee = employees.get(position);
            holder.nameText.setText(employee.realName);
            // A head icon that is empty or the literal text "null" counts as missing and shows the
            // default image.
            if(!TextUtils.isEmpty(employee.headicon)&&!"null".equals(employee.headicon)){
                holder.avatar.loadImage(employee.headicon);
            }else{
                holder.avatar.setImageResource(R.drawable.default_head_icon);
            }

            // The check icon is set on every bind, since a recycled row may carry another
            // position's state.
            if(selectedPositions!=null&&selectedPositions.containsKey(position)){
                holder.checkIcon.setImageResource(R.drawable.hook_comfirm);
            }else{
                holder.checkIcon.setImageResource(R.drawable.create_order_uncheck);
            }
            // A new listener is set on every bind so it captures this row's position rather than
            // the one a recycled view was built for; notifyDataSetChanged then redraws every
            // visible row's check icon.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedPositions!=null&&selectedPositions.containsKey(position)){
                        selectedPositions.remove(position);
                    }else {
                        selectedPositions.put(position, true);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        final class ViewHolder {
            LinearLayout itemLayout;
            RoundedImageView avatar;
            TextView nameText;
            ImageView checkIcon;
        }
    };

    public interface SelectListener<T> {
        public void onSelected(ArrayList<T> selected);
    }
}
