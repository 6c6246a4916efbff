/*
 * Shows a home screen list whose rows come from a check-type list loaded in the background, with
 * each row holding a grid of fixed brand labels. initView wires the views and click handlers and
 * then starts the load. The task listener switches between the loading, list and retry views, and
 * on success hands the list to showCategories, which builds a nested adapter. Taps on the header,
 * the two type icons or any grid cell open screens through ActivityNavigator, and a tap on the
 * retry view runs the load again.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ListAllCheckTypeResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import app.task2.CheckTypeListTask;

@SuppressLint("UseSparseArrays")
public class HomeCategoryFragment extends BaseProgressFragment implements View.OnClickListener{
	private static final String TAG = HomeCategoryFragment.class.getSimpleName();
	private Activity activity;
	private ListView categoryList;

	private LinearLayout headerLayout;
	private TextView typeOneText;
	private TextView typeTwoText;

	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;
	@Override
	protected int getContentView() {
		return R.layout.fragment_home_category;
	}


	/**
	 * Fills the view fields by id; this must run before setListener and the task callbacks, which
	 * dereference these fields.
	 */
	private void findViews(View view) {
		headerLayout = (LinearLayout) view.findViewById(R.id.home_header_layout);
		typeOneText = (TextView) view.findViewById(R.id.home_type_1_icon);
		typeTwoText = (TextView) view.findViewById(R.id.home_type_2_icon);

		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		retryLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

		categoryList = (ListView) view.findViewById(R.id.list_view);
	}

	private void setListener(){
		headerLayout.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		typeOneText.setOnClickListener(this);
		typeTwoText.setOnClickListener(this);
	}

	@Override
	protected void initView(View view) {
		// activity is captured before init() starts the load, because the task, the adapters and
		// the navigator calls all use it later.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	public void init() {
		loadCheckTypes();
	}

	/**
	 * Only the views registered in setListener arrive here. Both type icons lead to the same
	 * second search screen, and the retry view restarts the whole load.
	 */
	@Override
	public void onClick(View p1) {
		int id =p1.getId();
		switch (id) {
			case R.id.empty_layout:
				init();
				break;
			case R.id.home_header_layout:
				ActivityNavigator.openAutoPartsSearch(activity);
				break;
			case R.id.home_type_1_icon:
				ActivityNavigator.openAutoPartsSearch2(activity);
				break;
			case R.id.home_type_2_icon:
				ActivityNavigator.openAutoPartsSearch2(activity);
				break;
			default:
				break;
		}

	}

	private void loadCheckTypes() {
		CheckTypeListTask task=new CheckTypeListTask(activity, new TaskListener<ResponseResult<List<ListAllCheckTypeResult>>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// Only the loading view is visible while the task runs, so a retry tap hides the
				// retry view until the next result arrives.
				loadingLayout.setVisibility(View.VISIBLE);
				categoryList.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
			}

			@Override
			public void onPostExecute(ResponseResult<List<ListAllCheckTypeResult>> result) {
				loadingLayout.setVisibility(View.GONE);

				activity.getString(R.string.network_not_available);
				boolean success = false;
				// A null result, or one whose success is false, skips this block and reaches the
				// retry branch below.
				if (result!=null && result.success) {
					categoryList.setVisibility(View.VISIBLE);
					retryLayout.setVisibility(View.GONE);
					success = true;
					List<ListAllCheckTypeResult> list = result.resultObject;
					showCategories(list);
				}

				if (!success) {
					retryLayout.setVisibility(View.VISIBLE);
					categoryList.setVisibility(View.GONE);
				}
			}
		});
		task.execute();
	}
	private void showCategories(List<ListAllCheckTypeResult> list) {

		if (list != null) {
			list.size();
		}

		// Null or empty input hides the list. The caller has already hidden the retry view on
		// success, so nothing replaces the list in that case.
		if (list != null && list.size() > 0) {

			ViewHolderAdapter<ListAllCheckTypeResult> adapter = new ViewHolderAdapter<ListAllCheckTypeResult>(activity, list, R.layout.home_category_item) {

				@Override
				public void convert(ViewHolder viewHolder, ListAllCheckTypeResult entity, int index) {

					TextView typeView = (TextView) viewHolder.findView(R.id.category_title);
					if(index%2==0){
						typeView.setText("推荐分类");
					}else{
						typeView.setText("推荐车型");
					}
					MyGridView gridView = (MyGridView) viewHolder.findView(R.id.home_grid_view);

					// Every row gets a fresh list with the same ten labels, so all grids look
					// alike apart from the row title.
					List<String> brandList = buildBrandList();
					ViewHolderAdapter<String> gridViewAdapter = new ViewHolderAdapter<String>(activity, brandList, R.layout.home_category_grid_view_brand_item) {

						@Override
						public void convert(ViewHolder viewHolder, String entity, int index) {
							ImageView iv = (ImageView) viewHolder.findView(R.id.category_app_icon);
							TextView brandTxt = (TextView) viewHolder.findView(R.id.category_title);
							// Three icons cycle by cell position. Cells 0, 3, 6 and 9 take the
							// first drawable, cells 1, 4 and 7 the second, and cells 2, 5 and 8
							// the third.
							int category = index%3;
							if(category==0){
								iv.setImageResource(R.drawable.tubiaolan);
							}else if(category==1){
								iv.setImageResource(R.drawable.tubiaolv);
							}else{
								iv.setImageResource(R.drawable.tubiaofen);
							}
							brandTxt.setText(entity);
						}

					};
					gridView.setAdapter(gridViewAdapter);

					// Every cell opens the same parts list; position and id are not passed on.
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ActivityNavigator.openAutoPartsList(activity);
						}
					});

				}

			};
			categoryList.setAdapter(adapter);
		} else {
			categoryList.setVisibility(View.GONE);
		}
	}


	/**
	 * Builds the ten-entry label list used by every grid, in display order.
	 */
	private List<String> buildBrandList() {
		List<String> brandList = new ArrayList<>();
		brandList.add("本田");
		brandList.add("丰田");
		brandList.add("日产");
		brandList.add("宝马");
		brandList.add("本田");
		brandList.add("奔驰");
		brandList.add("奥迪");
		brandList.add("雪佛兰");
		brandList.add("福特");
		brandList.add("奇瑞");
		return brandList;
	}


}
