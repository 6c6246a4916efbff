/*
 * Runs a side-panel picker for a car type with three views: a letter-indexed list of car logos, a
 * list of series grouped by brand for the chosen logo, and a keyword search. Each choice is posted
 * as an EventMessage on the default EventBus, and picking a series or a search result finishes the
 * activity. The letter groups come from the application-wide cache app.letters when it has
 * entries, otherwise from BrandQueryTask. Both adapters read the outer fields letters and
 * carBrands on every call, so the screen changes when either list is replaced and its adapter is
 * then notified or rebound. Typing text swaps the default panel for the search panel and runs
 * SearchCarBrandTask, with the searching flag marking whether that task is in flight.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarBrandRequest;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Letter;
import com.jalvonex.supercarstore.model.LetterResult;
import com.jalvonex.supercarstore.model.SelectCarTypeResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.sortlistview.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.BrandQueryTask;
import app.task2.SearchCarBrandTask;

import app.util3.TextFormatUtils;

public class SelectCarTypeAct extends BaseRightSlideWindowAct implements View.OnClickListener{
	public static final String TAG = SelectCarTypeAct.class.getSimpleName();
	private Activity activity;
	private RelativeLayout defaultPanel;
	private RelativeLayout searchPanel;
	private LinearLayout defaultContent;
	private TextView titleView;
	private SideBar sideBar;
	private TextView overlayText;
	private ExpandableListView logoList;
	private ExpandableListView seriesList;
	private ListView searchResultList;
	private LogoExpandableAdapter logoAdapter;
	private SeriesExpandableAdapter seriesAdapter;
	private ScsApplication app;
	/**
	 * Brands of the logo last tapped, grouped with their series. The series adapter reads this
	 * field on every call, so starting with an empty list gives it zero groups before any logo is
	 * chosen.
	 */
	private List<CarBrand> carBrands=new ArrayList<CarBrand>();
	private Button resetButton;
	private Button backButton;
	private ClearEditTextForSearch searchEdit;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private LinearLayout noResultView;
	private FrameLayout letterContainer;  
	private LinearLayout resultContainer;
	private PullToRefreshListView resultListView;
	
	private ViewHolderAdapter<SelectCarTypeResult> resultAdapter;
	
	/**
	 * Letter groups behind the logo list, where each group position equals the index in this list.
	 * After loading, it holds the same list object as app.letters, not a copy.
	 */
	private List<Letter> letters = new ArrayList<>();

	/**
	 * The series tapped last in the series list, taken from carBrands by group and child position.
	 */
	private CarSeries selectedSeries;
	
	/**
	 * The search currently started, kept so a newer keystroke can cancel it. searching is true
	 * from the task's onPreExecute until its onPostExecute.
	 */
	private SearchCarBrandTask searchTask;
	private boolean searching = false;
	@Override
	public float getWidthRatio() {
		return 0.8f; 
	}
	
	/**
	 * Clearing the search box returns to the letter and logo panel and drops any search result
	 * state.
	 */
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener(){
		@Override
		public void onClear() {
			showDefaultPanel();
		}
		
	};
	
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener(){

		@Override
		public void onTextChanged(Editable s) {
			// An empty box means no query, so the default panel comes back instead of a search
			// being sent.
			if(TextUtils.isEmpty(s.toString())){
				showDefaultPanel();
			}else{
				defaultPanel.setVisibility(View.GONE);
				searchPanel.setVisibility(View.VISIBLE);
				// A search already in flight is cancelled before the next one starts. The flag is
				// cleared so that it only describes the task created just below.
				if(searching){
					searchTask.cancel(true);
					searching = false;
				}
				resetSearchState();
				searchCarBrands();
			}
		}
		
	};
	
	/**
	 * Puts the search panel back in its waiting state: no result adapter, defaultContent shown,
	 * and both the no-result view and the result list hidden.
	 */
	private void resetSearchState(){
		resultAdapter = null;
		defaultContent.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		resultContainer.setVisibility(View.GONE);
	}
	
	private void showDefaultPanel(){
		resetSearchState();
		defaultPanel.setVisibility(View.VISIBLE);
		searchPanel.setVisibility(View.GONE);
	}
	
	private void showSearchResults(List<SelectCarTypeResult> results){
		// A new adapter is built for every result set, so no rows from an earlier query are kept.
		resultAdapter = new ViewHolderAdapter<SelectCarTypeResult>(activity, results, R.layout.search_customer_result_item) {
			@Override
			public void convert(ViewHolder viewHolder, SelectCarTypeResult item, int position) {
				LinearLayout resultShow;
				RemoteImageView remoteImage;
				TextView typeName;
		    	resultShow = (LinearLayout) viewHolder.findView(R.id.ll_result_show);
		    	remoteImage = (RemoteImageView) viewHolder.findView(R.id.riv_icon);
		    	typeName = (TextView) viewHolder.findView(R.id.tv_type_name);
		    	if(item!=null){
		    		remoteImage.showResource(R.drawable.default_pic);
		    		remoteImage.loadUrl(item.imagePath);
			    	if(!TextUtils.isEmpty(item.markedRedName)){
			    		// Names marked with font tags go through highlightRedText to become a
			    		// styled span, while names without a closing font tag are shown as plain
			    		// text. When highlightRedText returns null, setText is not called for that
			    		// row.
			    		if(item.markedRedName.contains("</font>")){
			    			SpannableString spanStr = TextFormatUtils.highlightRedText(item.markedRedName);
			    			if(spanStr!=null){
			    				typeName.setText(spanStr);
			    			}
			    		}else{
			    			typeName.setText(item.markedRedName);
			    		}
			    		
			    	}else{
			    		typeName.setText("");
			    	}
		    	}else{
		    		remoteImage.setImageResource(R.drawable.default_pic);
		    		typeName.setText("");
		    	}
			}
			
		};
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(itemClickListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The item is read through the parent's adapter, which is the adapter the clicked list
			// holds, so the click position is used against that same adapter.
			SelectCarTypeResult result = (SelectCarTypeResult) parent.getAdapter().getItem(position);
			if(result==null){
				return;
			}
			// Up to three events are posted, one for each part of the result that is not null, in
			// the order logo, brand, series.
			if(result.logo!=null){
				EventMessage message = new EventMessage();
				message.setAction("set_logo_action");
				message.putObject("CarLogo", result.logo);
				EventBus.getDefault().post(message);
			}
			if(result.brand!=null){
				EventMessage message2 = new EventMessage();
				message2.setAction("set_brand_action");
				message2.putObject("CarBrand", result.brand);
				EventBus.getDefault().post(message2);
			}
			if(result.series!=null){
				EventMessage message3 = new EventMessage();
				message3.setAction("set_series_action");
				message3.putObject("CarSeries", result.series);
				EventBus.getDefault().post(message3);
			}
			// The activity closes even if the result carried none of the three parts.
			activity.finish();
		}
		
	};
	
	private void initViewState(){
		searchEdit.getEditText().setHint("搜索车型");
		// app must be set here, before loadCachedLetters below reads app.letters.
		app = (ScsApplication)getApplicationContext();
		sideBar.setTextView(overlayText);
		logoList.setGroupIndicator(null);
		// Returning true consumes the header click, so a group cannot be collapsed by tapping it
		// and keeps the expanded state that refreshLogoList gives it.
		logoList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});
		seriesList.setGroupIndicator(null);
		seriesList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});
		// Dragging along the side bar jumps the logo list to the group for the touched letter. For
		// example, with letters A, B, C, touching "B" selects group 1, and a letter that is not in
		// the list gives -1 and moves nothing.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {  
            @Override
            public void onTouchingLetterChanged(String s) {  
                int position = findLetterPosition(s);  
                if(position!=-1){  
                    logoList.setSelectedGroup(position);  
                }  
            }  
        }); 
		
		loadCachedLetters();
		
	}
	
	/**
	 * Linear search over letters that returns the first index whose letter equals the given
	 * string, or -1. The string must not be null.
	 */
	private int findLetterPosition(String letter) {  
        for(int i = 0; i < letters.size(); i++){  
            if(letter.equals(letters.get(i).letter)){  
                return i;  
            }  
        }  
        return -1;  
    }
	
	/**
	 * Uses the cached letters when the cache has at least one entry: it shows the logo list, hides
	 * the series and search lists, and refreshes the logo adapter without any request. A null or
	 * empty cache falls through to a network fetch.
	 */
	private void loadCachedLetters(){
		List<Letter> cacheLetters= app.letters;
		if(cacheLetters!=null && cacheLetters.size()>0){
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			letterContainer.setVisibility(View.VISIBLE);
			logoList.setVisibility(View.VISIBLE);
			seriesList.setVisibility(View.GONE);
			searchResultList.setVisibility(View.GONE);
			this.letters = app.letters;
			refreshLogoList();
		}else{
			fetchLetters();
		}
	}
	
	/**
	 * Loads the letter groups with BrandQueryTask, showing the loading view while it runs. This is
	 * also the retry path when the empty view is tapped.
	 */
	private void fetchLetters(){
		BrandQueryTask brandQueryTask = new BrandQueryTask(activity, new TaskListener<ResponseResult<LetterResult>>() {
			@Override
			public void onPreExecute() {
				loadingView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				letterContainer.setVisibility(View.GONE);
			}
			@Override
			public void onProgressUpdate(String... progress) {
			}
			@Override
			public void onPostExecute(ResponseResult<LetterResult> result) {
				loadingView.setVisibility(View.GONE);
				boolean success = false;
				// The failure text is the default. It is replaced by the server's message whenever
				// a result arrives, and a null result keeps the default and counts as failure.
				String msg = activity.getString(R.string.customer_loading_failure);
				if(result!=null){
					msg = result.msg;
					success = result.success;
					if(success){
						// A successful reply with groups becomes the new letters list and the app
						// cache, so later openings skip the request. A successful reply with no
						// groups shows the empty view without a toast.
						if(result.resultObject!=null && result.resultObject.letterList.size()>0){
							letterContainer.setVisibility(View.VISIBLE);
							letters.clear();
							letters = result.resultObject.letterList;
							app.letters = letters;
							refreshLogoList();
						}else{
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}
				// Any failure, including a null result, shows the empty view and a toast with the
				// chosen message.
				if(!success){
					emptyView.setVisibility(View.VISIBLE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
		    }});
		brandQueryTask.execute();
	}
	
	/**
	 * Sends the current search text as the request key. A success with results fills the result
	 * list, a success with none shows the no-result view, and a failure shows no-result plus a
	 * toast.
	 */
	private void searchCarBrands(){
		CarBrandRequest request= new CarBrandRequest();
		request.key = searchEdit.getSearchText();
		searchTask= new SearchCarBrandTask(activity, new TaskListener<ResponseResult<List<SelectCarTypeResult>>>() {
			@Override
			public void onPreExecute() {
				// While a search runs, defaultContent stays visible. onPostExecute hides it again
				// whatever the outcome.
				searching = true;
				defaultContent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onProgressUpdate(String... progress) {
			}
			@Override
			public void onPostExecute(ResponseResult<List<SelectCarTypeResult>> result) {
				defaultContent.setVisibility(View.GONE);
				searching = false;
				resultListView.onRefreshComplete();
		    	boolean success = false;
		    	String msg = activity.getString(R.string.customer_loading_failure);
				if(result != null){
					msg = result.msg;
					success = result.success;
					if(success) {
						if(result.resultObject!=null &&  result.resultObject.size()>0){
					    	resultContainer.setVisibility(View.VISIBLE);
					    	noResultView.setVisibility(View.GONE);
					    	showSearchResults(result.resultObject);
				    	}else{
				    		noResultView.setVisibility(View.VISIBLE);
				    		resultContainer.setVisibility(View.GONE);
				    	}
					}
				}
				if(!success){
					noResultView.setVisibility(View.VISIBLE);
		    		resultContainer.setVisibility(View.GONE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
		    }
		});
		searchTask.setRequest(request);
		searchTask.execute();
	}
	
	/**
	 * Every view field is null until this runs, so it must come before bindListeners and
	 * initViewState.
	 */
	private void findViews(){
		titleView = (TextView)findViewById(R.id.tv_title);
		loadingView = (LinearLayout) findViewById(R.id.ll_loading);
		emptyView = (LinearLayout) findViewById(R.id.tv_empty);
		letterContainer = (FrameLayout) findViewById(R.id.fl_letter_container);
		sideBar = (SideBar) findViewById(R.id.sd_side_bar);
		overlayText = (TextView) findViewById(R.id.tv_overlay_text);
		logoList = (ExpandableListView)this.findViewById(R.id.lv_brand_tree);
		seriesList = (ExpandableListView) findViewById(R.id.lv_series_tree);
		searchResultList = (ListView) findViewById(R.id.lv_search_tree);
		resetButton = (Button)findViewById(R.id.btn_reset);
		backButton = (Button)findViewById(R.id.btn_back);
		defaultPanel = (RelativeLayout) findViewById(R.id.rl_default_panel);
		searchPanel = (RelativeLayout) findViewById(R.id.rl_search_panel);
		searchEdit = (ClearEditTextForSearch) findViewById(R.id.et_key);
		defaultContent = (LinearLayout) findViewById(R.id.ll_default_content);
		noResultView = (LinearLayout) findViewById(R.id.tv_no_result);
		resultContainer = (LinearLayout) findViewById(R.id.ll_result_container);
		resultListView = (PullToRefreshListView) findViewById(R.id.lv_search_result);
		
	}
	
	/**
	 * Creates both adapters and attaches the logo click handler. refreshLogoList, reached from
	 * initViewState, then finds logoAdapter set and only notifies it and expands its groups.
	 */
	private void bindListeners(){
		resetButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		logoAdapter = new LogoExpandableAdapter(activity);
		logoList.setAdapter(logoAdapter);
		seriesAdapter = new SeriesExpandableAdapter(activity);
		seriesList.setAdapter(seriesAdapter);
		logoAdapter.setOnLogoClickListener(new OnLogoClickListener(){
			@Override
			public void onChildClick(int groupPosition, int childPosition) {
				// The logo is taken from the group's own carLogoList, so the group and child
				// positions must come from the current letters list.
				CarLogo logo = logoAdapter.getGroup(groupPosition).carLogoList.get(childPosition);
				if(logo!=null){
					EventMessage message = new EventMessage();
					message.setAction("set_logo_action");
					message.putObject("CarLogo", logo);
					EventBus.getDefault().post(message);
					// the previous list belongs to a cached logo, so it is replaced rather than cleared
					carBrands = logo.carBrandList;
					bindSeriesList();
				}
				// The view switches to the series list and the side bar is hidden even when the
				// logo is null. The reset button shows the side bar again.
				logoList.setVisibility(View.GONE);
				seriesList.setVisibility(View.VISIBLE);
				searchResultList.setVisibility(View.GONE);
				sideBar.setVisibility(View.GONE);
			}
			
		});
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(searchTextListener);
		emptyView.setOnClickListener(this);
		// Pull-to-refresh is turned off for the search results, so new results only come from
		// typing.
		resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	/**
	 * Tells the logo adapter that letters changed, then expands every group so each logo is
	 * visible, since header clicks cannot expand them.
	 */
	private void refreshLogoList(){
		if(logoAdapter!=null){
			logoAdapter.notifyDataSetChanged();
			for(int i=0, l=logoAdapter.getGroupCount(); i < l; i++) {
				logoList.expandGroup(i);
			} 
		}else{
			logoAdapter = new LogoExpandableAdapter(activity);
			logoList.setAdapter(logoAdapter);
		}
	}
	
	/**
	 * A fresh series adapter is bound each time a logo is picked, so it reads the carBrands just
	 * assigned. All brand groups are then expanded, and a new series click handler is attached.
	 */
	private void bindSeriesList(){
		seriesAdapter = new SeriesExpandableAdapter(activity);
		seriesList.setAdapter(seriesAdapter);
		if(seriesAdapter!=null){
			for(int i=0, l=seriesAdapter.getGroupCount(); i < l; i++) {
				seriesList.expandGroup(i);
			}
		}else{
			seriesAdapter = new SeriesExpandableAdapter(activity);
			seriesList.setAdapter(seriesAdapter);
		}
		seriesAdapter.setOnSeriesClickListener(new OnSeriesClickListener(){

			@Override
			public void onChildClick(int groupPosition, int childPosition) {
				logoList.setVisibility(View.GONE);
				seriesList.setVisibility(View.GONE);
				searchResultList.setVisibility(View.VISIBLE);
				// The tap is only acted on when carBrands has entries. It posts the brand and then
				// the series before closing the activity.
				if(carBrands!=null && carBrands.size()>0){
					CarBrand carBrand = carBrands.get(groupPosition);
					selectedSeries = carBrands.get(groupPosition).carSeriesList.get(childPosition);
					EventMessage msgBrand = new EventMessage();
					msgBrand.setAction("set_brand_action");
					msgBrand.putObject("CarBrand", carBrand);
					EventBus.getDefault().post(msgBrand);
					EventMessage msgSeries = new EventMessage();
					msgSeries.setAction("set_series_action");
					if(selectedSeries!=null){
						// The series message carries a new CarSeries with only the id and name
						// copied from the selected series.
						CarSeries series = new CarSeries();
						series.id = selectedSeries.id;
						series.name = selectedSeries.name;
						msgSeries.putObject("CarSeries", series);
					}
					// The series message is posted whether or not a series object was attached to
					// it.
					EventBus.getDefault().post(msgSeries);
					activity.finish();
				}
			}
			
		});
		
	} 

	/**
	 * Two-level adapter over the outer letters field: each letter is a group, and the group's
	 * carLogoList gives its children. Because it reads the field directly, replacing letters and
	 * calling notifyDataSetChanged is enough to show the new data.
	 */
	private class LogoExpandableAdapter extends BaseExpandableListAdapter {
		
		private LayoutInflater inflater;
		private Context context;
		
		private OnLogoClickListener logoClickListener;
		
		public LogoExpandableAdapter(Context context) {  
            this.context = context;  
            this.inflater = LayoutInflater.from(context);  
        }  

		@Override
		public CarLogo getChild(int groupPosition, int childPosition) {
			Letter letter = letters.get(groupPosition);
			return letter.carLogoList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public void setOnLogoClickListener(OnLogoClickListener logoClickListener){
			this.logoClickListener = logoClickListener;
		}
		
		/**
		 * Reuses a row through the holder kept in its tag, then fills it for the given positions.
		 * logoClickListener must be set before a row is tapped.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LogoExpandableAdapter.LogoChildHolder logoHolder;
			if(convertView == null) {
				logoHolder = new LogoExpandableAdapter.LogoChildHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.carlogolistitem, null);
				logoHolder.logoImage = (RoundedImageView) convertView.findViewById(R.id.brandIcon);
				logoHolder.logoName = (TextView) convertView.findViewById(R.id.brandName);
				logoHolder.rootLayout = (LinearLayout)convertView.findViewById(R.id.ll_root);
				logoHolder.divider = convertView.findViewById(R.id.item_divider);
				logoHolder.bottomDivider = convertView.findViewById(R.id.item_divider_bottom);
				convertView.setTag(logoHolder);
		    }else {
		    	logoHolder = (LogoExpandableAdapter.LogoChildHolder) convertView.getTag();
		    }
			CarLogo logo = getChild(groupPosition, childPosition);
			logoHolder.logoImage.setVisibility(View.VISIBLE);
			logoHolder.logoImage.showResource(R.drawable.default_pic);
			logoHolder.logoImage.loadUrl(logo.imagePath);
			logoHolder.logoName.setText(logo.name);
			// The click listener is set again on each bind because a recycled row may now stand
			// for different positions.
			logoHolder.rootLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					logoClickListener.onChildClick(groupPosition, childPosition);
				}
				
			});
			// The last logo of a group shows the bottom divider instead of the inner one. For
			// example, in a group of 3 logos, child 2 gets the bottom divider and children 0 and 1
			// get the inner one.
			if(childPosition==letters.get(groupPosition).carLogoList.size()-1){
				logoHolder.divider.setVisibility(View.GONE);
				logoHolder.bottomDivider.setVisibility(View.VISIBLE);
			}else{
				logoHolder.divider.setVisibility(View.VISIBLE);
				logoHolder.bottomDivider.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return letters.get(groupPosition).carLogoList.size();
		}

		@Override
		public Letter getGroup(int groupPosition) {
			return letters.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return letters.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LogoExpandableAdapter.LogoGroupHolder groupLogoHolder;
			if(convertView == null) {
				groupLogoHolder = new LogoExpandableAdapter.LogoGroupHolder();
				convertView = inflater.inflate(R.layout.car_brand_group_item, null);
				groupLogoHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(groupLogoHolder);
		    }else {
		    	groupLogoHolder = (LogoExpandableAdapter.LogoGroupHolder) convertView.getTag();
		    }
			Letter letter = letters.get(groupPosition);
			groupLogoHolder.titleText.setText(letter.letter);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children are not selectable through the list, so taps reach only the root layout's own
		 * click listener.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public class LogoChildHolder {
			public RoundedImageView logoImage;
			public TextView logoName;
			public LinearLayout rootLayout;
			public View divider;
			public View bottomDivider;
		}
		
		public class LogoGroupHolder {
			public TextView titleText;
		}
		 
	} 
	
	public interface OnLogoClickListener{
		void onChildClick(int groupPosition, int childPosition);
	}
	
	/**
	 * Two-level adapter over the outer carBrands field: each brand is a group, and its
	 * carSeriesList gives the children. Ids are plain positions.
	 */
	private class SeriesExpandableAdapter extends BaseExpandableListAdapter {
		
		private LayoutInflater inflater;
		private Context context;
		
		private OnSeriesClickListener seriesClickListener;
		
		public SeriesExpandableAdapter(Context activiyContext) {  
            this.context = activiyContext;  
            this.inflater = LayoutInflater.from(activiyContext);  
       }  

		@Override
		public CarSeries getChild(int groupPosition, int childPosition) {
			CarBrand carbrand = carBrands.get(groupPosition);
			return carbrand.carSeriesList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public void setOnSeriesClickListener(OnSeriesClickListener seriesClickListener){
			this.seriesClickListener = seriesClickListener;
		}
		
		/**
		 * Uses the same item layout as the logo list but fills only the name. Taps are routed to
		 * seriesClickListener with the positions of this bind.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			SeriesExpandableAdapter.SeriesChildHolder seriesHolder;
			if(convertView == null) {
				seriesHolder = new SeriesExpandableAdapter.SeriesChildHolder();
		    	convertView = inflater.inflate(R.layout.carlogolistitem, null);
		    	seriesHolder.seriesName = (TextView) convertView.findViewById(R.id.brandName);
		    	seriesHolder.rootLayout = (LinearLayout)convertView.findViewById(R.id.ll_root);
		    	convertView.setTag(seriesHolder);
		    }else {
		    	seriesHolder = (SeriesExpandableAdapter.SeriesChildHolder) convertView.getTag();
		    }
			CarBrand carbrand = carBrands.get(groupPosition);
			CarSeries carSeries = carbrand.carSeriesList.get(childPosition);
			seriesHolder.seriesName.setText(carSeries.name);
			seriesHolder.rootLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					seriesClickListener.onChildClick(groupPosition, childPosition);
				}
				
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return carBrands.get(groupPosition).carSeriesList.size();
		}

		@Override
		public CarBrand getGroup(int groupPosition) {
			return carBrands.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return  carBrands.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			SeriesExpandableAdapter.SeriesGroupHolder groupSeriesHolder;
			if(convertView == null) {
				groupSeriesHolder = new SeriesExpandableAdapter.SeriesGroupHolder();
		    	convertView = LayoutInflater.from(activity).inflate(R.layout.car_brand_group_item, null);
		    	groupSeriesHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
		    	groupSeriesHolder.rootLayout = (LinearLayout)convertView.findViewById(R.id.ll_root);
		    	convertView.setTag(groupSeriesHolder);
		    }else {
		    	groupSeriesHolder = (SeriesExpandableAdapter.SeriesGroupHolder) convertView.getTag();
		    }
			CarBrand carbrand = carBrands.get(groupPosition);
			groupSeriesHolder.titleText.setText(carbrand.name);
			// Each group header background is set to white on every bind.
			groupSeriesHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public class SeriesChildHolder {
			public TextView seriesName;
			public LinearLayout rootLayout;
		}
		
		public class SeriesGroupHolder {
			public TextView titleText;
			public LinearLayout rootLayout;
		}
		 
	} 
	
	public interface OnSeriesClickListener{
		void onChildClick(int groupPosition, int childPosition);
	}

	/**
	 * The layout is set first, so that findViews can find the views, then bindListeners creates
	 * the adapters and initViewState loads the data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_car_type);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		bindListeners();
		initViewState();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handles the back button, the reset button and the empty view, which retries the letter
	 * fetch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			activity.finish();
			break;
		case R.id.btn_reset:
			// Reset clears the query, posts reset_type_action so listeners can drop their earlier
			// choice, restores the side bar and returns to the logo list from the cache or a fresh
			// fetch.
			searchEdit.clearText();
			showDefaultPanel();
			EventMessage message = new EventMessage();
	        message.setAction("reset_type_action");
	        EventBus.getDefault().post(message);
	        sideBar.setVisibility(View.VISIBLE);
	        loadCachedLetters();
			break;
		case R.id.tv_empty:
			fetchLetters();
			break;
		}
	}
	
}
