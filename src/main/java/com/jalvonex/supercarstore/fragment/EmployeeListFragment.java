/*
 * Loads the users of the Role passed in the hosting activity's Intent and shows them in a grid
 * with avatar and name. init runs RoleUsersTask with the role id; onPreExecute shows only the
 * loading layout, and onPostExecute shows the result layout when the list is non-empty and the
 * empty layout otherwise. Tapping the empty layout calls init again, so it doubles as a retry.
 * Tapping a grid item opens that user's detail by userId. The last successful response is kept for
 * getResponse.
 */
package com.jalvonex.supercarstore.fragment;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.Role;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import app.task2.RoleUsersTask;

import java.util.List;

/**
 * desc: 员工-列表Fragment.
 * 
 */
public class EmployeeListFragment extends BaseProgressFragment {
	
	private static final String TAG = EmployeeListFragment.class.getSimpleName();
	
	private Activity activity;
	
	private GridView employeeGrid;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private LinearLayout resultLayout;
	
	/**
	 * Set on every successful response, even one with an empty list; null until then.
	 */
	private ResponseResult<List<Employee>> response;
	
	private void findViews(View view) {
		loadingLayout = (LinearLayout)view.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
		resultLayout = (LinearLayout)view.findViewById(R.id.result_layout);
		employeeGrid = (GridView)view.findViewById(R.id.employee_gridview);
	}
	
	private void showEmployees(List<Employee> employees){
		if(employees != null && employees.size() > 0){
			emptyLayout.setVisibility(View.GONE);
			employeeGrid.setVisibility(View.VISIBLE);
			// A new adapter is built on each call, replacing the grid's previous one.
			ViewHolderAdapter<Employee> adapter = new ViewHolderAdapter<Employee>(activity, employees, R.layout.item_employee_list) {
				@Override
				public void convert(ViewHolder holder, Employee item,
						int position) {
					RoundedImageView headIcon = (RoundedImageView)holder.findView(R.id.head_imageview);
					TextView nameText= (TextView)holder.findView(R.id.name_text);
					nameText.setText(item.realName);
					String imageUrl = item.headicon;
					// The default portrait is set before loadImage, so it shows while the avatar
					// loads or when the URL is empty.
					headIcon.setDefaultImage(R.drawable.portrait_default);
					headIcon.loadImage(imageUrl);
					headIcon.setBackgroundResource(R.drawable.oval_photo_background);
				}
			};
			employeeGrid.setAdapter(adapter);
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
			employeeGrid.setVisibility(View.GONE);
		}
	}
	
	private void setListener() {
		employeeGrid.setOnItemClickListener(itemClickListener);
		emptyLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads the whole list from the empty state.
				init();
			}
		});
	}
	
	public void init(){
		// Without a role no request is sent and the three layouts keep their layout defaults.
		Role role = (Role)activity.getIntent().getSerializableExtra("role");
		if(role != null){
			RoleUsersTask task = new RoleUsersTask(activity, new TaskListener<ResponseResult<List<Employee>>>() {

				@Override
				public void onPreExecute() {
					resultLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onProgressUpdate(String... values) {
				}

				@Override
				public void onPostExecute(ResponseResult<List<Employee>> result) {
					String msg = activity.getString(R.string.load_fail);
					boolean success = false;
					if(result != null && result.success){
						response = result;
						// Only a non-empty list counts as success here; a successful empty list
						// falls through to the empty layout below.
						if(result.resultObject != null && result.resultObject.size() > 0){
							success = true;
							resultLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							showEmployees(result.resultObject);
						}
					}
					
					if(!success){
						resultLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
				}
			});
			task.execute(new String[]{role.roleId});
		}
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter holds the Employee list, so the item at the tapped position is that
			// employee.
			Employee item = (Employee)parent.getItemAtPosition(position);
			String userId = item.userId;
			ActivityNavigator.openUserDetailById(activity, userId);
		}
	};

	@Override
	protected void initView(View view) {
		activity = getActivity();
		
		findViews(view);
		setListener();
		
		init();
	}
	
	public ResponseResult<List<Employee>> getResponse() {
		return response;
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_employees_list;
	}
}
