/*
 * Lets the user pick one fuel type from a server-loaded list in a right-slide window and returns
 * its description string. The caller's earlier choice arrives as a description; after
 * ListFuelTypeTask returns, initAdapter builds the rows and selectCurrentFuelType turns that
 * string into selectedIndex, which the row binder uses to highlight a single row. Tapping a row
 * updates both fields; confirm returns only the string under "fuelType", and clear resets both.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ListFuelTypeTask;

/**
 * 通发通用右滑页
 * 车辆燃油类型选择
 */
public class SelectFuelTypeListAct extends BaseRightSlideWindowAct implements View.OnClickListener
{
	public static final String TAG = SelectFuelTypeListAct.class.getSimpleName();
	private Activity activity;
	private TextView titleView; // 标题view
	private ListView listView; // 列表view

	private LinearLayout loadingLayout; // 加载状态View
	private LinearLayout emptyLayout; // 空状态View

	private Button clearButton; // 清空按钮
	private Button confirmButton; // 确认按钮

	private ListFuelTypeTask fuelTypeTask; // 加载车辆燃油类型数据的task
	private ViewHolderAdapter<State> adapter;

	private String selectedFuelType; // 上次选中的燃油类型。若为空则没有选中，不为空则选中当前项
	/**
	 * -1 means no row is highlighted, since positions start at 0; it must change together with
	 * selectedFuelType, as the row click and clear both do.
	 */
	private int selectedIndex = -1; // 当前选中的项序号，用来高亮选中项

	/**
	 * 设置之前选中项，以便高亮显示当前选中的燃油类型信息
	 */
	private void selectCurrentFuelType()
	{
		// Matches by description and stops at the first equal row; with no match selectedIndex
		// stays -1 while selectedFuelType keeps the caller's value, so confirm would return it
		// unchanged.
		if (selectedFuelType == null)
		{
			return;
		}
		if (adapter != null)
		{
			for (int i = 0; i < adapter.getCount(); i++)
			{
				State item = adapter.getItem(i);
				if (selectedFuelType.equals(item.getDesc()))
				{
					selectedIndex = i;
					break;
				}
			}
			// Redraws so the row found above shows the highlight colour and tag.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取车辆燃油类型数据
	 */
	private void loadFuelTypes()
	{
		fuelTypeTask = new ListFuelTypeTask(activity, new TaskListener<ResponseResult<List<State>>>()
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
			public void onPostExecute(ResponseResult<List<State>> result)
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
						// An empty or null list counts as success but shows the empty view instead
						// of rows, with no toast.
						if (result.resultObject != null && result.resultObject.size() > 0)
						{
							listView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							initAdapter(result.resultObject);
						}
						else
						{ // 服务端返回的数据为空
							listView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// The toast shows the server's msg, or the request-failed string when no result
				// came back.
				if (!success)
				{
					emptyLayout.setVisibility(View.VISIBLE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		fuelTypeTask.execute();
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
		titleView = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.lv_list);

		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.include_empty);
		clearButton = (Button) findViewById(R.id.btn_right_clear);
		confirmButton = (Button) findViewById(R.id.btn_right_confirm);
	}

	/**
	 * 初始化车辆燃油类型适配器
	 */
	private void initAdapter(List<State> fuelTypes)
	{
		adapter = new ViewHolderAdapter<State>(activity, fuelTypes, com.jalvonex.supercarstore.R.layout.select_fuel_type_item)
		{
			@Override
			public void convert(ViewHolder holder, final State item, final int position)
			{
				LinearLayout ll_root = (LinearLayout) holder.findView(com.jalvonex.supercarstore.R.id.ll_root_2);
				TextView tv_fuel_type = (TextView) holder.findView(R.id.tv_name);
				ImageView iv_select_tag = (ImageView) holder.findView(R.id.iv_select_tag);
				tv_fuel_type.setText(item.getDesc());
				// Only the row whose position equals selectedIndex is drawn in the highlight
				// colour with its tag visible; every other row is reset, which matters because
				// rows are recycled.
				if (selectedIndex == position)
				{
					tv_fuel_type.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_147DFA));
					iv_select_tag.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_fuel_type.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_32393f));
					iv_select_tag.setVisibility(View.INVISIBLE);
				}
				ll_root.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Both fields are set so the highlight and the confirmed string agree;
						// notifyDataSetChanged redraws the previous row without its highlight.
						selectedIndex = position;
						selectedFuelType = item.getDesc();
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(adapter);
		// Runs after the adapter is built so getCount and getItem see the new list.
		selectCurrentFuelType();
	}

	/**
	 * 读取Activity传过来的参数
	 */
	private void readIntentExtras()
	{
		// The extra must be a String for this cast; when it is absent selectedFuelType is null and
		// nothing is highlighted.
		selectedFuelType = (String) activity.getIntent().getSerializableExtra("fuelType");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_right_confirm:
			Intent intent = new Intent();
			// Null after clear, which tells the caller no fuel type is chosen.
			intent.putExtra("fuelType", selectedFuelType);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.btn_right_clear:
			selectedFuelType = null;
			selectedIndex = -1;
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
		setContentView(com.jalvonex.supercarstore.R.layout.select_fuel_type_act);
		super.onCreate(savedInstanceState);
		activity = this;
		readIntentExtras();
		findViews();
		setListeners();
		reloadData();
	}

	/**
	 * 加载数据
	 */
	public void reloadData()
	{
		// Dropping the adapter first means clear skips notifyDataSetChanged until the new list
		// arrives and initAdapter builds a fresh one.
		adapter = null;
		loadFuelTypes();
	}

	@Override
	public float getWidthRatio()
	{
		return 0.8f;
	}
}
