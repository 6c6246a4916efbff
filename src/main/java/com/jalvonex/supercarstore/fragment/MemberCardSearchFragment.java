/*
 * Searches member cards in pages of ten and shows them in a list that loads the next page when
 * pulled up from its end. init reads the MemberStatisticInfoItem extra and resets paging and the
 * adapter. loadMembers then requests rows from pageIndex*10 for the item's row name and the
 * current keyword. Each successful page advances pageIndex and is appended to the adapter, which
 * the first page creates. Typing in or clearing the search box cancels a running request and
 * restarts from page 0 through init. isLoading, set in onPreExecute and cleared in onPostExecute,
 * makes a pull refresh wait for the running request.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberListResult;
import com.jalvonex.supercarstore.model.MemberStatisticInfoDetail;
import com.jalvonex.supercarstore.model.MemberStatisticInfoItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ListMembersTask;
import app.util3.TextFormatUtils;

import java.util.ArrayList;

public class MemberCardSearchFragment extends BaseProgressFragment implements View.OnClickListener{
	private static final String TAG = MemberCardSearchFragment.class.getSimpleName();
	private Activity activity;//关联的activity
	
	/**
	 * Zero-based count of pages already loaded. The request offset is pageIndex*10, so after two
	 * pages the next request starts at 20.
	 */
	private int pageIndex = 0;
	private boolean isLoading;
	
	private ClearEditTextForSearch searchEditText;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private LinearLayout resultLayout;
	private TextView emptyTextView;
	private PullToRefreshListView listView;
	/**
	 * Holds the most recently started request, so a search change can cancel it.
	 */
	private ListMembersTask memberTask;
	
	/**
	 * An empty string means no filter. It is set by applySearchKeyword and by the clear listener.
	 */
	private String keyword;
	private MemberStatisticInfoItem statisticItem;
	private ViewHolderAdapter adapter;
	
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull while a page is loading is ignored instead of starting a second request for
			// the same offset.
			if (isLoading) {
				return;
			}
			loadMembers();
		}
	};
	
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void afterTextChanged(Editable s) {
			if (isLoading) {
				// isLoading is reset by hand after cancelling, so later pull refreshes are not
				// ignored. The new search itself starts in init regardless of the flag.
				memberTask.cancel(true);
				isLoading = false;
			}
			applySearchKeyword();
		}
	};
	
	private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
		
		@Override
		public void onClear() {
			if (isLoading) {
				memberTask.cancel(true);
				isLoading = false;
			}
			// Clearing drops the filter and restarts from the first page.
			keyword = "";
			init();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MemberStatisticInfoDetail detail = (MemberStatisticInfoDetail)parent.getAdapter().getItem(position);
			if(detail!=null){
				ActivityNavigator.openMemberDetail(activity,detail.cardId,false);
			}
		}
	};
	
	/**
	 * The first page after a reset builds the adapter and attaches it. Later pages only append
	 * through addItems.
	 */
	private void showMembers(ArrayList<MemberStatisticInfoDetail> datas){
		if(adapter!=null){
			adapter.addItems(datas);
		}else{
			adapter = new ViewHolderAdapter<MemberStatisticInfoDetail>(activity,datas,R.layout.member_card_item) {

				@Override
				public void convert(ViewHolder holder, final MemberStatisticInfoDetail item,int position) {
					TextView cardUserNameTextView = (TextView)holder.findView(R.id.card_user_name);
					TextView cardUserPhoneTextView = (TextView)holder.findView(R.id.card_user_phone);
					TextView restCardInfoTextView = (TextView)holder.findView(R.id.rest_card_info);
					TextView cardTypeTextView = (TextView)holder.findView(R.id.card_type);
					TextView cardNumberTextView = (TextView)holder.findView(R.id.card_number);
					TextView cardObjectNumberTextView = (TextView)holder.findView(R.id.card_object_number);
					
					if(item.cardHolder != null){
						// Only text that contains font markup from the server goes through the
						// highlighter. If the highlighter returns null, the markup is rendered with
						// Html.fromHtml instead.
						if(!TextUtils.isEmpty(item.cardHolder.clientName)&&item.cardHolder.clientName.contains("</font>")){
							SpannableString ss = TextFormatUtils.highlightRedText(item.cardHolder.clientName);
							cardUserNameTextView.setText(ss!=null ? ss : Html.fromHtml(item.cardHolder.clientName));
						}else{
							cardUserNameTextView.setText(item.cardHolder.clientName);
						}
						
						if(!TextUtils.isEmpty(item.cardHolder.clientPhone)&&item.cardHolder.clientPhone.contains("</font>")){
							SpannableString ss = TextFormatUtils.highlightRedText(item.cardHolder.clientPhone);
							cardUserPhoneTextView.setText(ss!=null ? ss : Html.fromHtml(item.cardHolder.clientPhone));
						}else{
							cardUserPhoneTextView.setText(item.cardHolder.clientPhone);
						}
					}else{
						cardUserNameTextView.setText("");
						cardUserPhoneTextView.setText("");
					}
					// Same markup check as for the name and phone, but with no Html.fromHtml
					// fallback when the highlighter returns null.
					if(!TextUtils.isEmpty(item.restCardInfo)&&item.restCardInfo.contains("</font>")){
						SpannableString ss = TextFormatUtils.highlightRedText(item.restCardInfo);
						if(ss!=null){
							restCardInfoTextView.setText(ss);
						}
					}else{
						restCardInfoTextView.setText(item.restCardInfo);
					}
					cardTypeTextView.setText(item.cardName);
					if(!TextUtils.isEmpty(item.cardCode)&&item.cardCode.contains("</font>")){
						SpannableString ss = TextFormatUtils.highlightRedText(item.cardCode);
						if(ss!=null){
							cardNumberTextView.setText(ss);
						}
					}else{
						cardNumberTextView.setText(item.cardCode);
					}
					// Plate numbers are joined with a full-width comma, so cars "X" and "Y" give
					// "X，Y". The result then goes through Html.fromHtml so any markup in the
					// plates is rendered.
					if(item.cars!=null && item.cars.size()>0){
						StringBuffer sb = new StringBuffer();
						for(int i=0;i<item.cars.size();i++){
							CarItem carItem = item.cars.get(i);
							if(i == 0){
								sb.append(carItem.carNumber);
							}else{
								sb.append("，"+carItem.carNumber);
							}
						}
						cardObjectNumberTextView.setText(Html.fromHtml(sb.toString()));
					}else{
						cardObjectNumberTextView.setText("");
					}
				}
				
			};
			listView.setAdapter(adapter);
		}
		// Set on every page. Assigning the same listener again has no further effect.
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private void setListener() {
		searchEditText.setOnClearListener(searchClearListener);
		searchEditText.setOnSearchTextChangedListener(searchTextWatcher);
		emptyLayout.setOnClickListener(this);
		
		// Only pulling from the end triggers a refresh, so the gesture can only load the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(onRefreshListener);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.member_card_search;
	}

	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	private void findViews(View contentView) {
		searchEditText = (ClearEditTextForSearch)contentView.findViewById(R.id.search_edittext);
		loadingLayout = (LinearLayout)contentView.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout)contentView.findViewById(R.id.empty_layout);
		resultLayout = (LinearLayout)contentView.findViewById(R.id.result_layout);
		listView = (PullToRefreshListView) contentView.findViewById(R.id.member_card_list);
		emptyTextView = (TextView)contentView.findViewById(R.id.empty_text);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.empty_layout://重新加载会员卡列表
			init();
			break;
		default:
			break;
		}
	}
	
	private void loadMembers(){
		// No request is made without a row name to query.
		if(statisticItem!=null && statisticItem.rowNameOption!=null){
			int start = pageIndex*10;
			MemberCardRequest request = new MemberCardRequest();
			request.rowName = statisticItem.rowNameOption.value;
			request.key = keyword;
			request.start = start;
			request.max = 10;
			memberTask = new ListMembersTask(activity, new TaskListener<ResponseResult<MemberListResult>>() {
				
				@Override
				public void onPreExecute() {
					// Only the first page shows the full-screen loading view. Later pages rely on
					// the list's own pull indicator.
					if (pageIndex == 0) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
					isLoading = true;
				}
				
				@Override
				public void onProgressUpdate(String... values) {
					
				}
				
				@Override
				public void onPostExecute(ResponseResult<MemberListResult> result) {
					loadingLayout.setVisibility(View.GONE);
					isLoading = false;
					listView.onRefreshComplete();
					boolean success = false;
					String msg = activity.getString(R.string.server_error);
					if(result!=null){
						msg = result.msg;
						if(result.success){
							success = true;
							// pageIndex advances before the rows are checked, so an empty page
							// also moves the offset on.
							pageIndex++;
							if(result.resultObject.rows != null && result.resultObject.rows.size()>0){
								resultLayout.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);
								showMembers(result.resultObject.rows);
							}else{
								// An empty page when the adapter already holds rows means the end
								// of the list was reached. Otherwise the search matched nothing.
								if(adapter!=null && adapter.getCount() > 0){
									Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
								}else{
									resultLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					if(!success){
						// A failure on the first page swaps in the empty view. On later pages the
						// rows already shown stay and only a toast appears.
						if (pageIndex == 0) {
							resultLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
			memberTask.setRequest(request);
			memberTask.execute();
		}
	}
	
	/**
	 * Setting adapter to null does not detach it from listView. The old rows stay on screen until
	 * the next successful page makes showMembers attach a new adapter.
	 */
	private void resetState(){
		pageIndex = 0;
		adapter = null;
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Empty text is stored as "" and other text as typed. Both paths restart the search through
	 * init.
	 */
	private void applySearchKeyword() {
		String key = searchEditText.getText();
		if (TextUtils.isEmpty(key)) {
			keyword = "";
			init();
			return;
		}
		keyword = key;
		init();
	}
	
	/**
	 * Re-reads the extra and resets the hint on every call, then starts again from page 0.
	 */
	public void init(){
		statisticItem = (MemberStatisticInfoItem)activity.getIntent().getSerializableExtra("MemberStatisticInfoItem");
		searchEditText.getEditText().setHint("请输入车牌号、姓名、手机号、卡号");
		resetState();
		loadMembers();
	}
}
