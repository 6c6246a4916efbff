/*
 * Lists member card categories page by page and lets the user pick one. On setup, the fragment
 * reads the preselected category from the host activity's intent and loads page 0; pulling from
 * the bottom of the list loads the next page. Successful pages are appended to one lazily created
 * adapter, and syncCheckedState marks the preselected category after every page. Tapping a row
 * makes that row the only checked one, posts the card on EventBus under
 * "select_member_card_sort_action", and finishes the activity. The loading flag and pageIndex are
 * shared between the refresh listener and the task callback.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ListMemberCardSortTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.MemberListCardSortRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class SelectCardSortFragment extends BaseProgressFragment implements View.OnClickListener{
	public static final String TAG = SelectCardSortFragment.class.getSimpleName();
	/** 当前的所属活动 */
	private Activity activity;
	/** PullToRefreshListView对象 */
	private PullToRefreshListView listView;
	/**
	 * Created on the first non-empty page and reused afterwards, so later pages are added to the
	 * same adapter.
	 */
	private ViewHolderAdapter<MemberCardSortDetail> adapter;
	/** 空列表时显示的提示信息 */
	private LinearLayout emptyView;
	/** 正在加载耗时任务时显示的提示信息 */
	private LinearLayout loadingView;

	/** 判断是否正在加载异步任务 */
	private boolean loading = false;
	/** 当前在第几页，默认从0开始 */
	private int pageIndex = 0;
	/** 当前选中的会员卡类别 */
	private MemberCardSortDetail selectedCardSort;
	/** 上拉加载更多接口 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Skips a pull while a request is in flight; pageIndex only advances in onPostExecute,
			// so two overlapping requests would ask for the same offset.
			if (loading) {
				return;
			}
			loadData();
		}
	};
	

	@Override
	protected int getContentView() {
		return R.layout.activity_select_card_sort;
	}

	@Override
	protected void initView(View view) {
		activity=getActivity();
		findViews(view);
		setListener();
		init();
		
	}

	private void findViews(View view){
		listView=(PullToRefreshListView) view.findViewById(R.id.listview);
		loadingView=(LinearLayout) view.findViewById(R.id.loading_progress);
		emptyView=(LinearLayout) view.findViewById(R.id.empty_view);
	}
	
	private void setListener(){
		// Only pulling past the end of the list triggers onRefresh, which works as "load more".
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(onRefreshListener);
	}
	
	private void init(){
		// May be null if the intent has no such extra; syncCheckedState then leaves every row
		// unchecked.
		selectedCardSort=(MemberCardSortDetail) activity.getIntent().getSerializableExtra("MemberCardSortDetail");
		loadData();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		MemberListCardSortRequest request = new MemberListCardSortRequest();
		// The offset comes from the page count; for example, pageIndex 2 gives start 20 and max
		// 10, which covers rows 20 to 29.
		request.start = pageIndex * 10;
		request.max = 10;
		ListMemberCardSortTask task = new ListMemberCardSortTask(activity, new TaskListener<ResponseResult<CommonRowsResult<MemberCardSortDetail>>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				emptyView.setVisibility(View.GONE);

				// The full loading view appears only for the first page; later pages show the
				// pull-to-refresh indicator instead.
				if (pageIndex == 0) {
					loadingView.setVisibility(View.VISIBLE);
				}
				loading = true;
			}

			@Override
			public void onPostExecute(ResponseResult<CommonRowsResult<MemberCardSortDetail>> results) {
				// Cleared before the result is checked, so another pull is allowed even after a
				// failed request.
				loadingView.setVisibility(View.GONE);
				loading = false;
				listView.onRefreshComplete();
				String msg = activity.getString(R.string.network_exception);
				boolean succeed = false;
				if (results != null) {
					msg = results.msg;
					if (results.success) {
						succeed = true;
						// Advances on every success, including an empty page; for example, an
						// empty reply to start 30 still moves the next request to start 40.
						pageIndex++;

						if (results.resultObject != null) {
							String total = results.resultObject.total;
							if (results.resultObject.rows != null
									&& results.resultObject.rows.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
								updateAdapter(results.resultObject.rows);
							} else {
								// 没有更多了
								if (adapter!=null&&adapter.getCount()>0) {
									// An empty page after earlier rows only shows a toast and
									// keeps the list; with no rows loaded, the empty view replaces
									// the list.
									Toast.makeText(activity,
											"没有更多了", Toast.LENGTH_SHORT).show();
								} else {
									listView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						}else {
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}
				
				// On failure the empty view is shown even if earlier pages are listed, and the
				// toast carries the server msg or the network_exception text.
				if (!succeed) {
					emptyView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					ToastUtils.showSampleToast(activity, msg);
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
		
		/**
		 * The first call creates and installs the adapter; each later call passes the new page to
		 * the existing adapter through addItems.
		 */
		private void updateAdapter(final List<MemberCardSortDetail> cards){
			if (adapter!=null) {
				adapter.addItems(cards);
			}else {
				adapter=new ViewHolderAdapter<MemberCardSortDetail>(activity, cards, R.layout.adapter_select_card_sort) {
					
					// Each row shows the card name and shows the check image only while isCheck is
					// set.
					@Override
					public void convert(ViewHolder holder, final MemberCardSortDetail card,final int position) {
						LinearLayout contentView=(LinearLayout) holder.findView(R.id.content_view);
						TextView name = (TextView) holder.findView(R.id.txt_name);
						ImageView check = (ImageView) holder.findView(R.id.img_check);
						name.setText(card.cardName);
						if (card.isCheck) {
							check.setVisibility(View.VISIBLE);
						}else {
							check.setVisibility(View.GONE);
						}
						contentView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Walks cards, the list the adapter was created with. It flips the
								// tapped row and clears every other row, so at most one row stays
								// checked; for example, tapping an already checked row leaves none
								// checked.
								for (int i = 0; i < cards.size(); i++) {
									if (i==position) {
										if (cards.get(i).isCheck) {
											cards.get(i).isCheck=false;
										}else {
											cards.get(i).isCheck=true;
										}
									}else {
										cards.get(i).isCheck=false;
									}
								}
								// Redraws, then posts the tapped card and closes the activity,
								// whether the tap turned the check on or off.
								notifyDataSetChanged();
								EventMessage message=new EventMessage();
								message.setAction("select_member_card_sort_action");
								message.putObject("MemberCardSortDetail", card);
								EventBus.getDefault().post(message);
								activity.finish();
							}
						});
					}
				};
				listView.setAdapter(adapter);
			}
			// Runs after every page, because the preselected category may only arrive in a later
			// page.
			syncCheckedState();
		}
		
		/**
		 * Matches rows by cardSortId, checks only the first match, and never clears other rows.
		 */
		private void syncCheckedState(){
			if (selectedCardSort==null) {
				return ;
			}
			if (adapter!=null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					MemberCardSortDetail card=adapter.getItem(i);
					// equals is called on the preselected card's id, so the row's cardSortId may
					// be null.
					if (selectedCardSort.cardSortId.equals(card.cardSortId)) {
						card.isCheck=true;
						break;
					}
				}
			}
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}

}
