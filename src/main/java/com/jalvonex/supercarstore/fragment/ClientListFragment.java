/*
 * Shows a paged, searchable list of clients and queries the server again whenever the search text,
 * sort, level or filter condition changes. initView finds the views, wires the listeners, reads a
 * level from the activity intent and the user's current company, then calls init. init cancels any
 * running query, resets paging and the adapter, and calls loadClients. loadClients builds a
 * ClientQueryRequest from the shared filter fields and the page counter. Its callback appends rows
 * through showClients, advances the page and switches between the loading, list and no-data views.
 * Pulling from the end loads the next ten rows, and tapping a row opens that client's detail.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientFiltrateDateRes;
import com.jalvonex.supercarstore.model.ClientQueryRequest;
import com.jalvonex.supercarstore.model.ClientQueryResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.SelectConditionResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.reminder.FilterOptions;
import app.scan.StatePopup;
import permission.LocalStore;
import app.task2.ClientQueryTask;
import app.util3.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ClientListFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = ClientListFragment.class.getSimpleName();

	private Activity activity;
	private ClearEditTextForSearch searchBox;
	private PullToRefreshListView listView;
	private LinearLayout loadingView;
	private LinearLayout noDataView;
	private LinearLayout sortFilterView;
	private TextView sortText;
	private LinearLayout levelFilterView;
	private TextView levelText;
	private LinearLayout carFilterView;
	private TextView carFilterText;
	private RelativeLayout rootView;
	/**
	 * Null until the first non-empty page arrives. init sets it back to null, so the next page
	 * builds a fresh adapter rather than appending to the old rows.
	 */
	private ViewHolderAdapter<Client> adapter;
	/**
	 * Holds the most recent query. init and the search listener cancel it only while loading is
	 * true.
	 */
	private ClientQueryTask queryTask;
	private State sortState;
	/**
	 * Filter set exchanged with the condition screen. It is built from the current company at
	 * start if none exists, and replaced through setCondition.
	 */
	private SelectConditionResult condition;
	private Company company;
	private Boolean isVip;
	private Boolean isBindWechatOpenId;
	private State levelState;
	/**
	 * Date bounds in the form "yyyy-MM-dd 00:00:00", set by applyDateFilter. Null means no bound,
	 * and resetFilters clears both.
	 */
	private String startTime;
	private String endTime;

	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onSearchTextChanged(Editable editable) {
			// A running query is cancelled first, so its page for the old text cannot be appended
			// after the reload starts.
			if (loading) {
				queryTask.cancel(true);
				loading = false;
			}
			onSearchChanged();

		}
	};

	private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			init();
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignored while a query runs, so one pull cannot start a second request for the same
			// page number.
			if (loading) {
				return;
			}
			loadClients();
		}
	};

	/**
	 * True from onPreExecute until onPostExecute or a cancel. It guards the refresh and tells init
	 * and the search listener whether queryTask must be cancelled.
	 */
	private boolean loading = false;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position is shifted down by one before indexing the adapter. A null item
			// ends the click without navigating.
			Client client = adapter.getItem(position - 1);
			if (client == null) {
				return;
			}
			ActivityNavigator.openClientDetailById(activity, client.clientId);
		}
	};

	/**
	 * Count of pages received so far. Each successful response with a result object increments it,
	 * so request.start is page * 10, for example 20 on the third request.
	 */
	private int page = 0;

	@Override
	protected int getContentView() {
		return R.layout.fragment_client_list;
	}

	private void loadSelectedCompany() {
		if (LocalStore.getUserInfo() != null) {
			company = LocalStore.getUserInfo().curCompany;
		}
		// A default condition is built only when none exists yet, so a condition already set
		// through setCondition is kept. This lets the condition screen open with the user's
		// current company preselected.
		if (condition == null && company != null) {
			condition = new SelectConditionResult();
			condition.selectedCompany = company;
		}
	}

	private void applyCondition() {
		// Company, VIP, WeChat binding and the date bounds are cleared first, so a filter missing
		// from the new condition does not survive from the old one. Level and sort are not touched
		// here.
		resetFilters();
		company = condition.selectedCompany;
		isVip = condition.isVip;
		isBindWechatOpenId = condition.isBindWechatOpenId;
		BaseState dateState = condition.selectedDateState;
		if (dateState != null) {
			applyDateFilter(dateState);
		}
	}

	@Override
	protected void initView(View mainView) {

		this.activity = getActivity();

		findViews(mainView);
		setListener();
		// findViews must run first because loadClientLevel writes into levelText. Level and
		// company are loaded before init, so the first request already carries them.
		loadClientLevel();
		loadSelectedCompany();
		init();
	}

	private void findViews(View mainView) {
		searchBox = (ClearEditTextForSearch) mainView.findViewById(R.id.et_search);
		listView = (PullToRefreshListView) mainView.findViewById(R.id.lv_client);
		loadingView = (LinearLayout) mainView.findViewById(R.id.loading_layout);
		noDataView = (LinearLayout) mainView.findViewById(R.id.ll_no_data);
		sortFilterView = (LinearLayout) mainView.findViewById(R.id.ll_client_sort);
		sortText = (TextView) mainView.findViewById(R.id.tv_client_sort);
		levelFilterView = (LinearLayout) mainView.findViewById(R.id.ll_client_level);
		levelText = (TextView) mainView.findViewById(R.id.tv_client_level);
		carFilterView = (LinearLayout) mainView.findViewById(R.id.ll_client_car);
		carFilterText = (TextView) mainView.findViewById(R.id.tv_client_car);
		rootView = (RelativeLayout) mainView.findViewById(R.id.ll_root);
	}

	private void setListener() {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);

		searchBox.setOnClearListener(searchClearListener);
		searchBox.setOnSearchTextChangedListener(searchTextListener);
		sortFilterView.setOnClickListener(this);
		levelFilterView.setOnClickListener(this);
		carFilterView.setOnClickListener(this);
	}

	private void applyDateFilter(BaseState dateState) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// "Under 30 days" sets a start one calendar month back and an end at today's midnight. The
		// other three options leave start null and put only the end 1, 3 or 6 months back,
		// selecting older records. A value that matches none of them leaves both bounds as they
		// were.
		if (ClientFiltrateDateRes.DAY_30_UNDER.dateValue.equals(dateState.value)) {
			cal.add(Calendar.MONTH, -1);
			startTime = sdf.format(cal.getTime()) + " 00:00:00";
            endTime = DateUtils.todayDash() + " 00:00:00";
		} else if (ClientFiltrateDateRes.DAY_30.dateValue.equals(dateState.value)) {
			startTime = null;
			cal.add(Calendar.MONTH, -1);
			endTime = sdf.format(cal.getTime()) + " 00:00:00";
		} else if (ClientFiltrateDateRes.DAY_90.dateValue.equals(dateState.value)) {
			startTime = null;
			cal.add(Calendar.MONTH, -3);
			endTime = sdf.format(cal.getTime()) + " 00:00:00";
		} else if (ClientFiltrateDateRes.DAY_180.dateValue.equals(dateState.value)) {
			startTime = null;
			cal.add(Calendar.MONTH, -6);
			endTime = sdf.format(cal.getTime()) + " 00:00:00";
		}
	}

	private void showClients(final List<Client> clients) {
		if (adapter != null) {
			adapter.addItems(clients);
		} else {
			adapter = new ViewHolderAdapter<Client>(activity, clients, R.layout.item_fragment_client_list_view) {
				@Override
				public void convert(final ViewHolder viewHolder, final Client item, int position) {
					TextView nameText = (TextView) viewHolder.findView(R.id.tv_client_name);
					ImageView levelImage = (ImageView) viewHolder.findView(R.id.iv_level);
					ImageView sexImage = (ImageView) viewHolder.findView(R.id.iv_client_sex);
					TextView shopNameText = (TextView) viewHolder.findView(R.id.tv_client_shop_name);
					TextView telText = (TextView) viewHolder.findView(R.id.tv_client_tel);
					TextView consumptionText = (TextView) viewHolder.findView(R.id.tv_cu_consumption);
					View bottomLine = viewHolder.findView(R.id.v_divider2);
					View paddingView = viewHolder.findView(R.id.ll_padding);

					// The row whose position is one less than the size of the list handed over
					// when the adapter was built hides its divider and shows bottom padding
					// instead.
					if (position == clients.size() - 1) {
						bottomLine.setVisibility(View.GONE);
						paddingView.setVisibility(View.VISIBLE);
					} else {
						bottomLine.setVisibility(View.VISIBLE);
						paddingView.setVisibility(View.GONE);
					}

					// Only type "1" gets the male icon. Any other value, including null, gets the
					// female icon.
					sexImage.setImageResource("1".equals(item.type) ? R.drawable.male_icon : R.drawable.female_icon);

					if (item.clientLevelOption != null) {
						levelImage.setVisibility(View.VISIBLE);
						State option = item.clientLevelOption;
						// Level values "0", "1" and "2" map to the A, B and C icons. Any other
						// value keeps the icon visible without setting a new image.
						if ("0".equals(option.getValue())) {
							levelImage.setImageResource(R.drawable.level_a_icon);
						} else if ("1".equals(option.getValue())) {
							levelImage.setImageResource(R.drawable.level_b_icon);
						} else if ("2".equals(option.getValue())) {
							levelImage.setImageResource(R.drawable.level_c_icon);
						}
					} else {
						levelImage.setVisibility(View.GONE);
					}

					Company company = item.company;
					if (company != null) {
						shopNameText.setText(company.getDesc());
					} else {
						shopNameText.setText("");
					}
					if (!TextUtils.isEmpty(item.cumulativeConsumption)) {
						consumptionText.setText("¥" + item.cumulativeConsumption);
					} else {
						consumptionText.setText("");
					}
					nameText.setText(item.clientName);
					telText.setText(item.clientPhone);
				}
			};
			listView.setAdapter(adapter);
		}

	}

	private void onSearchChanged() {
		// Both branches reset and reload, so clearing the text lists every client under the
		// current filters.
		if (TextUtils.isEmpty(searchBox.getSearchText().toString())) {
			init();
		} else {
			init();
		}
	}

	private void loadClientLevel() {
		Intent intent = activity.getIntent();
		// The "clientLevel" extra, when present, presets the level filter and its label before the
		// first query.
		levelState = (State) intent.getSerializableExtra("clientLevel");
		if (levelState != null) {
			levelText.setText(levelState.getDesc());
		}
	}

	private void loadClients() {
		ClientQueryRequest request = new ClientQueryRequest();
		// Only filters that are set are copied into the request. Null fields stay unset, so the
		// server does not filter on them.
		if (isBindWechatOpenId != null) {
			request.isBindWechatOpenId = isBindWechatOpenId;
		}
		if (levelState != null) {
			request.clientLevel = levelState.getValue();
		}
		if (sortState != null) {
			request.orderByConsumePrice = sortState.getValue();
		}
		if (isVip != null) {
			request.isVip = isVip;
		}
		// The company filter is not applied for the level value "-2"
		if (levelState == null || (levelState != null && !levelState.getValue().equals("-2"))) {
			if (company != null) {
				request.company = company;
			}
		}
		request.key = searchBox.getSearchText();
		request.startTime = startTime;
		request.endTime = endTime;
		// Fixed page size of ten. The offset comes from how many pages have arrived since the last
		// init.
		request.start = page * 10;
		request.max = 10;

		queryTask = new ClientQueryTask(activity, new TaskListener<ResponseResult<ClientQueryResult>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// Only the first page shows the full loading view. Later pages rely on the pull
				// indicator, which onPostExecute completes.
				if (page == 0) {
					loadingView.setVisibility(View.VISIBLE);
				}
				noDataView.setVisibility(View.GONE);
				loading = true;
			}

			@Override
			public void onPostExecute(ResponseResult<ClientQueryResult> response) {

				// The loading view is hidden and the refresh completed on every outcome, including
				// failure, so the list never stays stuck in a refreshing state.
				loadingView.setVisibility(View.GONE);
				listView.onRefreshComplete();

				// This default message is shown only when the response is null. Otherwise the
				// server's msg replaces it.
				String message = activity.getString(R.string.network_error_please_retry);
				loading = false;

				boolean handlerSuccess = true;

				if (response != null) {
					message = response.msg;

					if (response.success) {
						if (response.resultObject != null) {
							String total = response.resultObject.total;
							// The page advances even when the page is empty, so the next pull asks
							// for the following offset.
							page++;
							if (response.resultObject.rows != null && response.resultObject.rows.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								noDataView.setVisibility(View.GONE);
								showClients(response.resultObject.rows);
							} else {
								if (adapter != null) {
									// total is parsed with Integer.valueOf, so it must be a
									// numeric string here. When the count of shown rows equals it,
									// a "no more" toast appears.
									if (adapter.getCount() == Integer.valueOf(total)) {
										Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
									} else {
										listView.setVisibility(View.VISIBLE);
										noDataView.setVisibility(View.GONE);
									}
								} else {
									listView.setVisibility(View.GONE);
									noDataView.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						handlerSuccess = false;
					}
				} else {
					handlerSuccess = false;
				}

				// On failure, rows already shown for later pages are kept. Only a failed first
				// page falls back to the no-data view.
				if (!handlerSuccess) {
					if (page == 0) {
						listView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
					}
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}

		});
		queryTask.setRequest(request);
		queryTask.execute();
	}

	private void resetFilters() {
		company = null;
		isVip = null;
		isBindWechatOpenId = null;
		endTime = null;
		startTime = null;
	}

	public void setCondition(SelectConditionResult condition) {
		// A null condition is ignored and leaves the current filters and list unchanged.
		if (condition == null) {
			return;
		}
		this.condition = condition;
		applyCondition();

		init();
	}

	public void init() {
		searchBox.getEditText().setHint("请输入手机号、客户名");
		// A request still in flight is cancelled so its reply for the old filters is not mixed
		// into the list rebuilt for the new ones.
		if (loading) {
			queryTask.cancel(true);
			loading = false;
		}
		// Offset goes back to zero and the adapter is dropped, so the next result replaces the
		// list instead of appending to it.
		page = 0;
		adapter = null;
		loadClients();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_client_sort:
			// Choosing a sort option stores it, updates its label and restarts the list from page
			// zero. The level popup below works the same way.
			StatePopup.show(activity, rootView, sortState, 0
					, new StatePopup.OnStateSelectListener() {
						@Override
						public void onStateSelected(State state) {
							sortState = state;
							sortText.setText(state.getDesc());
							init();
						}
					}, FilterOptions.sortOrderOptions());
			break;
		case R.id.ll_client_level:
			StatePopup.show(activity, rootView, levelState, 1
					, new StatePopup.OnStateSelectListener() {
						@Override
						public void onStateSelected(State state) {
							levelState = state;
							levelText.setText(state.getDesc());
							init();
						}
					}, FilterOptions.customerLevelOptions());
			break;
		case R.id.ll_client_car:
			// The condition screen receives the current condition, which is null only when no
			// company was known at start and setCondition was never called.
			ActivityNavigator.openSelectClientCondition(activity, condition);
			break;
		default:
			break;
		}
	}

}
