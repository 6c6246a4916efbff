/*
 * Shows the sub-categories of one goods category in a list and lets the user edit or delete them
 * through a long-press menu. The category comes in as the serializable intent extra
 * "goodsCategory". renderSubCategories stores it in the category field, and loadCategories and
 * saveSubCategory later read that field's id, name and cloud id. Each delete or save runs a
 * background task. On success it reloads the full category list, broadcasts it over EventBus,
 * finds the current category again by id and re-renders from that fresh copy.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsCategoryDetail;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import de.greenrobot.event.EventBus;
import app.task2.DeleteGoodsCategoryTask;
import app.task2.GoodsCategoryListTask;
import app.task2.SaveGoodsCategoryTask;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 商品管理，细类Fragment
 */
public class GoodsSubCategoryFragment extends BaseProgressFragment{
	private static final String TAG = GoodsSubCategoryFragment.class.getSimpleName();
	
	//注释:00 成员变量
	private Activity activity;
	/**
	 * listLayout, loadingLayout and emptyLayout are switched by renderSubCategories and the task
	 * callbacks to show the list, progress or empty state.
	 */
	private LinearLayout listLayout;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ListView listView;
	private TextView titleText;
	/**
	 * The category currently shown; every renderSubCategories call replaces it, including with
	 * null when a reload no longer finds a matching id.
	 */
	private GoodsCategory category;
	/**
	 * Kept as a field so the selection listener created in showActionMenu can dismiss the dialog
	 * that owns it.
	 */
	private StateSelectDialog actionDialog;
	//注释:20 重构父类函数
	@Override
	protected int getContentView() {
		return R.layout.fragment_goods_sub_category;
	}
	//注释:30 初始化
	@Override
	protected void initView(View parentView) {
		activity = getActivity();
		findViews(parentView);
		setListener();
		// init runs last because renderSubCategories writes to the views that findViews looks up.
		init();
	}
	/** 读取传入的大类并显示其细类 */
	private void init(){
		// Reads the host activity's intent each time, so every call starts again from the category
		// passed at launch.
		GoodsCategory goodsCategory = (GoodsCategory) activity.getIntent().getSerializableExtra("goodsCategory");
		renderSubCategories(goodsCategory);
	}
	//注释:40 内部方法
	private void findViews(View parentView){
		listLayout = (LinearLayout)parentView.findViewById(R.id.list_layout);
		loadingLayout = (LinearLayout)parentView.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout)parentView.findViewById(R.id.empty_layout);
		listView = (ListView)parentView.findViewById(R.id.list_view);
		titleText = (TextView)parentView.findViewById(R.id.title_text);
	}
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The adapter item at the pressed row is the GoodsSubCategory that the action menu
			// will edit or delete.
			GoodsSubCategory type = (GoodsSubCategory) parent.getAdapter().getItem(position);
			showActionMenu(type);
			// Returning true marks the long press as handled.
			return true;
		}
		
	};
	private void renderSubCategories(GoodsCategory goodsCategory){
		category = goodsCategory;
		// A null category and a null or empty subCategories list both end in the empty layout;
		// only a non-empty list builds a new adapter and attaches the long-press listener.
		if(category != null){
			final ArrayList<GoodsSubCategory> types = category.subCategories;
			if(types != null && types.size() > 0){
				listLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				ViewHolderAdapter<GoodsSubCategory> adapter = new ViewHolderAdapter<GoodsSubCategory>(activity, types, R.layout.list_item_second_category) {
					
					@Override
					public void convert(ViewHolder holder, GoodsSubCategory item, int position) {
						ImageView iconImage = (ImageView) holder.findView(R.id.type_image);
						TextView nameText = (TextView)holder.findView(R.id.name_text);
						ImageView cloudImage = (ImageView) holder.findView(R.id.cloud_image);
						
						// A non-empty cloudCategoryid shows the cloud icon on the row; the same
						// field hides the edit action in showActionMenu.
						if(!TextUtils.isEmpty(item.cloudCategoryid)){
							cloudImage.setVisibility(View.VISIBLE);
						}else{
							cloudImage.setVisibility(View.GONE);
						}
						nameText.setText(item.name);
						// The type icon is hidden on every row.
						iconImage.setVisibility(View.GONE);
					}
				};
				listView.setAdapter(adapter);
				listView.setOnItemLongClickListener(longClickListener);
			}else{
				emptyLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
			}
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}
	}
	private void loadCategories(){
		GoodsCategoryListTask task = new GoodsCategoryListTask(activity, new TaskListener<ResponseResult<ArrayList<GoodsCategory>>>(){

			@Override
			public void onPreExecute() {
				// Hides both the list and the empty state while the reload runs, leaving only the
				// loading layout visible.
				listLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressUpdate(String... progress) {
				
			}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<GoodsCategory>> result) {
				loadingLayout.setVisibility(View.GONE);
				boolean success = false;
				// Defaults to the generic load-error text for a null result; any non-null result
				// replaces it with result.msg, even on success.
				String message = activity.getString(R.string.data_load_error);
				if(result != null){
					message = result.msg;
					if(result.success){
						success = true;
						//广播，更新大类数据
						EventMessage msg = new EventMessage();
						msg.setAction("refresh_goods_category_action");
						msg.putObject("goodsCategoryList", result.resultObject);
						EventBus.getDefault().post(msg);
						List<GoodsCategory> types = result.resultObject;
						GoodsCategory exitCategory = null;
						if(types != null && types.size() > 0){
							for(GoodsCategory type : types){
								// Matches on the categoryId of the category field, and the first
								// match wins. Example: with ids A and B loaded and B shown,
								// exitCategory becomes B's new copy. If nothing matches,
								// exitCategory stays null, so the empty layout is shown and
								// category is set to null.
								if(category.categoryId.equals(type.categoryId)){
									exitCategory = type;
									break;
								}
							}
						}
						renderSubCategories(exitCategory);
					}
				}
				// Any failure, including a null result, toasts the message and forces the empty
				// layout.
				if(!success){
					ToastUtils.showSampleToast(activity, message);
					emptyLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}
			}
			
		});
		task.execute();
	}
	/** 注册监听 */
	private void setListener(){
		emptyLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Tapping the empty state redraws from the intent's original category, not from
				// the result of the last reload.
				init();
			}
			
		});
	}
	/**
	 * Deletes by sending the sub-category id as the categoryId of a GoodsCategoryDetail; on
	 * success the whole list is reloaded rather than the row being removed locally.
	 */
	private void requestDeleteCategory(final String subId){
		GoodsCategoryDetail categoryDetail = new GoodsCategoryDetail();
		categoryDetail.categoryId = subId;
		DeleteGoodsCategoryTask task = new DeleteGoodsCategoryTask(activity, new TaskListener<ResponseResult<Void>>(){

			@Override
			public void onPreExecute() {
				// The progress dialog covers the request and is dismissed first thing in
				// onPostExecute.
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... progress) {
				
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean success = false;
				String message = activity.getString(R.string.data_load_error);
				if(result != null){
					message = result.msg;
					if(result.success){
						success = true;
						loadCategories();
					}
				}
				if(!success){
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		task.setCategory(categoryDetail);
		task.execute();
	}
	private void showDeleteDialog(final GoodsSubCategory subType){
		// Confirming deletes the captured subType by its id; cancelling does nothing.
		ConfirmDialog<Void> dialog = new ConfirmDialog<>(getActivity(), null, new ConfirmDialog.ConfirmListener<Void>(){

			@Override
			public void onConfirm(Void... t) {
				requestDeleteCategory(subType.categoryId);
			}

			@Override
			public void onCancelClick() {
				
			}
			
		}, new Void[0]);
		dialog.setMessage("删除"+subType.name+"?");
		dialog.show();
	}
	/** 操作菜单 */
	private void showActionMenu(final GoodsSubCategory subType){
		ArrayList<State> states = new ArrayList<State>();
		// Edit (value "0") is offered only when there is no cloudCategoryid; delete (value "1") is
		// always offered. onStateSelected branches on these two values.
		if(TextUtils.isEmpty(subType.cloudCategoryid)){
			State editState = new State();
			editState.value = "0";
			editState.desc = "编辑";
			states.add(editState);
		}
		
		State state = new State();
		state.value = "1";
		state.desc = "删除";
		states.add(state);
		
		actionDialog = new StateSelectDialog(activity, states, new StateSelectListener() {

			@Override
			public void onStateSelected(State state) {
				// A null selection returns early and leaves the dialog open.
				if(state == null){
					return;
				}
				if (state.getValue().equals("1")) {
					showDeleteDialog(subType);
				} else if(state.getValue().equals("0")){
					CommonEditTextDetail detail = new CommonEditTextDetail();
					detail.title = "编辑细类";
					detail.content = subType.name;
					// The edit screen receives a new GoodsSubCategory carrying only the id and
					// name, not the list item itself.
					GoodsSubCategory subCategory = new GoodsSubCategory();
					subCategory.categoryId = subType.categoryId;
					subCategory.name = subType.name;
					ActivityNavigator.openCommonEditText(activity, detail, false, null, null, null, subCategory);
				}
				// Dismissed after either action has been started.
				actionDialog.dismiss();
			}
		});
		actionDialog.setHeader("请选择");
		actionDialog.show();
	}
	/**
	 * Sends the parent's name, id and cloud id together with a one-entry subCategories list. It
	 * reads the category field, so a category must already be rendered. A null id leaves the
	 * sub-category's categoryId unset, which is how addSubCategory calls it.
	 */
	public void saveSubCategory(String id, String name){
		GoodsCategoryDetail detail = new GoodsCategoryDetail();
		detail.name = category.name;//大类名称
		detail.categoryId = category.categoryId;
		detail.cloudCategoryId = category.cloudCategoryId;
		List<GoodsSubCategory> subCategories = new ArrayList<GoodsSubCategory>();
		GoodsSubCategory subCategory = new GoodsSubCategory();
		if(id != null){
			subCategory.categoryId = id;
		}
		subCategory.name = name;
		subCategories.add(subCategory);
		detail.subCategories = subCategories;
		
		SaveGoodsCategoryTask task = new SaveGoodsCategoryTask(activity, new TaskListener<ResponseResult<Void>>(){

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... progress) {
				
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean success = false;
				String message = activity.getString(R.string.data_load_error);
				if(result != null){
					message = result.msg;
					if(result.success){
						success = true;
						// Success reloads every category so the list and the broadcast reflect the
						// saved name.
						loadCategories();
					}
				}
				if(!success){
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		task.setRequest(detail);
		task.execute();
	}
	public void addSubCategory(String name){
		saveSubCategory(null, name);
	}
}
