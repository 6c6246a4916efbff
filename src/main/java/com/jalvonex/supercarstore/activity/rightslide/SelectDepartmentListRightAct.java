/*
 * Lets the user pick departments and sub-departments of one company from a two-level expandable
 * list in a right-slide window, and returns the picks to the caller. onCreate finds the views,
 * reads the earlier selection and company id from the launching intent, then starts
 * DepartmentListTask; the adapter is attached only after the task returns a non-empty list. The
 * id-keyed selectedDepartments map is shared by the adapter's checkbox listeners, updateSelection,
 * the clear button and buildResult, and tapping an item drops its selected parent or children.
 * Confirm packs the map into a SelectJobOrDepartmentListResult together with the incoming
 * position.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.Department;
import com.jalvonex.supercarstore.model.DepartmentOrJobRequest;
import com.jalvonex.supercarstore.model.SelectJobOrDepartmentListResult;
import com.jalvonex.supercarstore.model.SubDepartment;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.DepartmentListTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类描述：部门菜单右滑选择窗口 
 */
public class SelectDepartmentListRightAct extends BaseRightSlideWindowAct implements View.OnClickListener
{
	public static final String TAG = SelectDepartmentListRightAct.class.getSimpleName();
	private Activity activity;
	private ExpandableListView departmentListView;

	private LinearLayout loadingLayout; // 加载状态View
	private LinearLayout emptyLayout; // 空状态View

	private Button clearButton; // 清空按钮
	private Button confirmButton; // 确认按钮

	private DepartmentExpandableAdapter adapter;
	/**
	 * 已选中的部门，key为部门id
	 */
	private Map<String, Department> selectedDepartments = new HashMap<String, Department>();
	private List<Department> departments = new ArrayList<Department>(); // 部门数据
	private String companyId;
	/**
	 * Returned unchanged under "position" in the result intent, so the caller gets back the value
	 * it passed, or 0 when it passed none.
	 */
	private int position;

	/**
	 * 读取Activity传过来的参数
	 */
	private void readIntentExtras()
	{
		// Seeds the selection with what the caller sent; a missing extra or an empty
		// departmentList leaves the map empty, and a missing companyId leaves the request's
		// companyId null.
		SelectJobOrDepartmentListResult temp = (SelectJobOrDepartmentListResult) activity.getIntent().getSerializableExtra("SelectJobOrDepartmentListResult");
		position = activity.getIntent().getIntExtra("position", 0);
		companyId = activity.getIntent().getStringExtra("companyId");
		if (temp != null)
		{
			if (temp.departmentList != null && temp.departmentList.size() > 0)
			{
				for (Department department : temp.departmentList)
				{
					selectedDepartments.put(department.id, department);
				}
			}
		}

	}

	/**
	 * 更新选中数据：选中部门时移除其下级，选中子部门时移除其上级
	 * @param department 点击的部门，可为null
	 * @param subDepartment 点击的子部门
	 */
	private void updateSelection(Department department, SubDepartment subDepartment)
	{
		// Keys are gathered first and removed after the loop, because calling
		// selectedDepartments.remove while the entry-set iterator is still walking the map would
		// throw ConcurrentModificationException.
		List<String> needRemoveKey = new ArrayList<String>(); // 将要移除的key
		if (department != null) // 点击了group层级
		{
			// 遍历选中列表，移除当前部门的下级
			Iterator iter = selectedDepartments.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				Department department1 = (Department) entry.getValue();
				// Matches children of the tapped group: if group "A" is tapped while "A1" and "A2"
				// with parentId "A" are selected, both are queued for removal, then "A" itself is
				// put below.
				if (department.id.equals(department1.parentId))
				{
					needRemoveKey.add(department1.id);
					continue;
				}
			}
			if (needRemoveKey.size() > 0)
			{
				for (int i = 0; i < needRemoveKey.size(); i++)
				{
					String key = needRemoveKey.get(i);
					selectedDepartments.remove(key);
				}
			}
			// The put comes after the removals, so the tapped group is never one of the removed
			// keys.
			selectedDepartments.put(department.id, department);
		}
		else if (subDepartment != null)
		{ // 点击了child层级
			// 遍历选中列表，移除当前子部门的上级
			Iterator iter = selectedDepartments.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				Department department1 = (Department) entry.getValue();
				// Matches the tapped child's parent; since the map is keyed by id, at most one
				// entry can match here.
				if (subDepartment.parentId.equals(department1.id))
				{
					needRemoveKey.add(department1.id);
					continue;
				}
			}
			if (needRemoveKey.size() > 0)
			{
				for (int i = 0; i < needRemoveKey.size(); i++)
				{
					String key = needRemoveKey.get(i);
					selectedDepartments.remove(key);
				}
			}
			// Copies the sub-department into a new Department with only id, name and parentId set,
			// so the map holds one type and buildResult returns children beside top-level
			// departments.
			Department temp = new Department();
			temp.id = subDepartment.id;
			temp.name = subDepartment.name;
			temp.parentId = subDepartment.parentId;
			selectedDepartments.put(temp.id, temp);
		}
	}

	/**
	 * 为view添加listener
	 */
	private void setListeners()
	{
		confirmButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	/**
	 * 寻找根据id找到找到view
	 */
	private void findViews()
	{
		departmentListView = (ExpandableListView) findViewById(R.id.lv_list);

		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.include_empty);
		clearButton = (Button) findViewById(R.id.btn_right_clear);
		confirmButton = (Button) findViewById(R.id.btn_right_confirm);
	}

	/**
	 * 初始化Adapter
	 * */
	private void initAdapter()
	{
		adapter = new DepartmentExpandableAdapter();
		departmentListView.setAdapter(adapter);
	}

	/**
	 * Copies the map values into the result's departmentList in HashMap iteration order, not the
	 * order shown on screen; with nothing selected the list is left as the constructor made it.
	 */
	private SelectJobOrDepartmentListResult buildResult()
	{
		SelectJobOrDepartmentListResult temp = new SelectJobOrDepartmentListResult();
		if (selectedDepartments != null && selectedDepartments.size() > 0)
		{
			// 遍历选中的列表，获取选中的部门
			Iterator iter = selectedDepartments.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				Department department = (Department) entry.getValue();
				temp.departmentList.add(department);
			}
		}
		return temp;
	}

	/**
	 * 部门列表Adapter
	 */
	private class DepartmentExpandableAdapter extends BaseExpandableListAdapter
	{
		@Override
		public SubDepartment getChild(int groupPosition, int childPosition)
		{
			// Returns null when the group has no sub-department list, which matches
			// getChildrenCount returning 0 for that group.
			if (departments != null && departments.get(groupPosition) != null && departments.get(groupPosition).subDepartment != null)
			{
				return departments.get(groupPosition).subDepartment.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Ids are plain positions, which fits hasStableIds returning false.
			return childPosition;
		}

		@Override
		public Department getGroup(int groupPosition)
		{
			if (departments != null)
			{
				return departments.get(groupPosition);
			}
			return null;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			final ChildViewHolder childViewHolder;
			if (convertView == null)
			{
				childViewHolder = new ChildViewHolder();
				// The holder is stored in the view's tag so a recycled row skips inflating and the
				// findViewById lookups.
				convertView = LayoutInflater.from(activity).inflate(com.jalvonex.supercarstore.R.layout.select_job_list_right_child_item, null);
				childViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_root);
				childViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				childViewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_select_ornot);
				convertView.setTag(childViewHolder);
			}
			else
			{
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}
			// Reads the list directly instead of through getChild; the list only asks for child
			// rows when getChildrenCount gave a nonzero count, which requires subDepartment to be
			// non-null.
			final SubDepartment item = departments.get(groupPosition).subDepartment.get(childPosition);
			childViewHolder.nameView.setText(item.name);
			if (selectedDepartments.containsKey(item.id))
			{
				childViewHolder.checkBox.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
			}
			else
			{
				childViewHolder.checkBox.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
			}
			// The listener is set again on every bind because a recycled row still carries the
			// listener of the item it showed before; item is final so the closure keeps this row's
			// sub-department.
			childViewHolder.checkBox.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A checked box only unchecks itself; an unchecked one goes through
					// updateSelection, which also unchecks the parent group. notifyDataSetChanged
					// redraws every row so the parent's checkbox image changes too.
					if (selectedDepartments.containsKey(item.id))
					{
						selectedDepartments.remove(item.id);
					}
					else
					{
						updateSelection(null, item);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			if (departments != null && departments.get(groupPosition) != null && departments.get(groupPosition).subDepartment != null)
			{
				return departments.get(groupPosition).subDepartment.size();
			}
			return 0;
		}

		@Override
		public int getGroupCount()
		{
			if (departments != null)
			{
				return departments.size();
			}
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupViewHolder groupViewHolder;
			if (convertView == null)
			{
				groupViewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(activity).inflate(com.jalvonex.supercarstore.R.layout.select_job_list_right_parent_item, null);
				groupViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_root);
				groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				groupViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
				groupViewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_select_ornot);
				convertView.setTag(groupViewHolder);
			}
			else
			{
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			// getGroup returns null only when departments is null; in that case the row is
			// returned without binding any data.
			final Department item = getGroup(groupPosition);
			if (item == null)
			{
				return convertView;
			}
			groupViewHolder.nameView.setText(item.name);
			// The arrow image follows the expanded state because the default group indicator is
			// removed in loadDepartments.
			if (isExpanded)
			{
				groupViewHolder.arrowView.setImageResource(com.jalvonex.supercarstore.R.drawable.arrow_down2);
			}
			else
			{
				groupViewHolder.arrowView.setImageResource(com.jalvonex.supercarstore.R.drawable.arrow_right2);
			}
			if (selectedDepartments.containsKey(item.id))
			{
				groupViewHolder.checkBox.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
			}
			else
			{
				groupViewHolder.checkBox.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
			}
			groupViewHolder.checkBox.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (selectedDepartments.containsKey(item.id))
					{
						selectedDepartments.remove(item.id);
					}
					else
					{
						updateSelection(item, null);
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Child rows are not selectable, so picking a child happens only through its checkbox
			// image listener.
			return false;
		}

		public class GroupViewHolder
		{
			LinearLayout layout;
			TextView nameView;
			ImageView arrowView;
			ImageView checkBox;
		}

		public class ChildViewHolder
		{
			LinearLayout layout;
			TextView nameView;
			ImageView checkBox;
		}
	}

	/**
	 * 从服务器加载部门列表
	 */
	private void loadDepartments()
	{
		// Removes the built-in expand arrow, since the group layout draws its own arrow image.
		departmentListView.setGroupIndicator(null); // 去掉默认的指示器箭头
		DepartmentOrJobRequest request = new DepartmentOrJobRequest();
		request.companyId = companyId;
		DepartmentListTask task = new DepartmentListTask(activity, new TaskListener<ResponseResult<List<Department>>>()
		{

			@Override
			public void onPreExecute()
			{
				loadingLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}

			@Override
			public void onProgressUpdate(String... values)
			{
			}

			@Override
			public void onPostExecute(ResponseResult<List<Department>> result)
			{
				loadingLayout.setVisibility(View.GONE);
				boolean success = false;
				String msg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				if (result != null)
				{
					msg = result.msg;
					if (result.success)
					{
						success = true;
						if (result.resultObject != null && result.resultObject.size() > 0)
						{
							// Replaces the department list and builds a fresh adapter on each
							// successful load, so the selection map survives while the rows are
							// rebuilt.
							SelectDepartmentListRightAct.this.departments = result.resultObject;
							initAdapter();
						}
						else
						{ // 服务端返回的数据为空
							emptyLayout.setVisibility(View.VISIBLE);
							departmentListView.setVisibility(View.GONE);
						}
					}
				}
				// On failure the toast shows the server's msg when a result came back, or the
				// common request-failed string when the result was null.
				if (!success)
				{
					emptyLayout.setVisibility(View.VISIBLE);
					departmentListView.setVisibility(View.VISIBLE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();

	}

	@Override
	public void onClick(View v)
	{

		// Confirm returns the result and closes the window; clear empties the map and redraws,
		// keeping the window open. The adapter is null until departments have loaded, hence the
		// check.
		switch (v.getId())
		{
		case R.id.btn_right_confirm:
			Intent intent = new Intent();
			intent.putExtra("SelectJobOrDepartmentListResult", buildResult());
			intent.putExtra("position", position);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.btn_right_clear:
			selectedDepartments.clear();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// readIntentExtras must run before loadDepartments so companyId is already set when the
		// request is built, and findViews must run before setListeners and before the task's
		// callbacks touch the layouts.
		setContentView(com.jalvonex.supercarstore.R.layout.select_department_list_right_act);
		super.onCreate(savedInstanceState);
		this.activity = this;
		findViews();
		setListeners();
		readIntentExtras();
		loadDepartments();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public float getWidthRatio()
	{
		// Width ratio reported to BaseRightSlideWindowAct; this window uses 0.7 where the
		// fuel-type window uses 0.8.
		return 0.7f;
	}
}
