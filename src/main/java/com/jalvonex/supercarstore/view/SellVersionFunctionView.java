/*
 * Shows a paged grid of feature icons, 15 per page in five columns, with dot indicators under the
 * pager. setFeatures merges the active features with the stopped ones, works out the page count,
 * rebuilds the dots, and installs a FeaturePagerAdapter. That adapter slices the merged list into
 * one FeatureGridFragment per page. Stopped features get a grey image and a different text colour,
 * based on the isInclude flag that setFeatures sets.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BaseProgressFragment;
import com.jalvonex.supercarstore.model.DtoFeature;

import java.util.ArrayList;
import java.util.List;

import recycleradapter.RecyclerAdapter;
import app.util3.DensityUtils;
import app.util3.ListUtils;
import recyclerholder.RecyclerViewHolder;

public class SellVersionFunctionView extends LinearLayout {
	private TextView countText;
	private ViewPager pager;
	private LinearLayout indicatorContainer;
	private int pageCount;

	public SellVersionFunctionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SellVersionFunctionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.layout_sell_version_function, this, true);
		bindViews();
	}

	private void bindViews() {
		pager=(ViewPager) findViewById(R.id.pager_feature_container);
		countText=(TextView) findViewById(R.id.tv_feature_count);
		indicatorContainer=(LinearLayout) findViewById(R.id.viewgroup);
	}

	public void setFeatures(ArrayList<DtoFeature> features, ArrayList<DtoFeature> stopFeatures,
			FragmentActivity fa) {
		// An empty active list returns before anything changes, so the previous pages and dots
		// stay even when stopped features exist.
		if (ListUtils.isEmpty(features))
			return;
		final ArrayList<DtoFeature> featureAll=new ArrayList<DtoFeature>();
		featureAll.addAll(features);
		if(!ListUtils.isEmpty(stopFeatures)){
			for (DtoFeature feature:stopFeatures) {
				// This changes the caller's objects; FeatureGridFragment reads isInclude to grey
				// them out. Stopped entries go after all active ones.
				feature.isInclude=false;
			}
			featureAll.addAll(stopFeatures);
		}
		indicatorContainer.removeAllViews();
		// The count shows only the active features, not the merged total.
		countText.setText(features.size()+"");
		// 每页显示 15 个功能
		if(featureAll.size()%15!=0){
			// Rounds up: 31 features give 31/15+1 = 3 pages, while 30 give exactly 2.
			pageCount=featureAll.size()/15+1;
		}else{
			pageCount=featureAll.size()/15;
		}
		if(pageCount>1){
			indicatorContainer.setVisibility(View.VISIBLE);
			//Add dot.
			for (int i = 0; i < pageCount; i++) {
				ImageView imageview = new ImageView(getContext());
				imageview.setImageResource(R.drawable.viewpager_dotted);
				indicatorContainer.addView(imageview);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						imageview.getLayoutParams());
				layoutParams.setMargins(10, 0, 10, 0);
				// Each dot is 6dp square, while the 10 margins are raw pixels.
				layoutParams.height = DensityUtils.dpToPx(6, getContext());
				layoutParams.width = DensityUtils.dpToPx(6, getContext());
				imageview.setLayoutParams(layoutParams);
			}
			((ImageView) indicatorContainer.getChildAt(0)).setImageResource(R.drawable.viewpager_dotted_light);
			// Removing earlier listeners stops repeated setFeatures calls from stacking up dot
			// updaters.
			pager.clearOnPageChangeListeners();
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int currentPosition) {
					// Lights the dot whose index equals the selected page and dims every other
					// dot.
					for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
						if (currentPosition == i) {
							((ImageView) indicatorContainer.getChildAt(i)).setImageResource(R.drawable.viewpager_dotted_light);
						} else {
							((ImageView) indicatorContainer.getChildAt(i)).setImageResource(R.drawable.viewpager_dotted);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}else {
			// With a single page the dots are hidden; dots from an earlier call were already
			// removed above.
			indicatorContainer.setVisibility(View.GONE);
		}
		FragmentManager fm = fa.getSupportFragmentManager();
		FeaturePagerAdapter mAdapter = new FeaturePagerAdapter(fm, featureAll);
		pager.setAdapter(mAdapter);
	}

	static LinearLayout getIndicatorContainer(SellVersionFunctionView view) {
		return view.indicatorContainer;
	}

	static int getPageCount(SellVersionFunctionView view) {
		return view.pageCount;
	}

	class FeaturePagerAdapter extends FragmentStatePagerAdapter{
		ArrayList<DtoFeature> features;
		public FeaturePagerAdapter(FragmentManager fm, ArrayList<DtoFeature> features) {
			super(fm);
			this.features=features;
		}
		@Override
		public int getCount() {
			// Reads the outer pageCount, so the page count matches the latest setFeatures call.
			return pageCount;
		}
		@Override
		public Fragment getItem(int position) {
			List<DtoFeature> filterFeatures = null;
			int totalSize=features.size();
			// Example with 31 items: position 2 has 31 < 45, so it takes subList(30, 31), a single
			// item; position 1 takes subList(15, 30). subList is a view backed by the merged list.
			if (totalSize<(position+1)*15)
				filterFeatures = features.subList(position*15, features.size());
			else filterFeatures = features.subList(position*15, (position+1)*15);
			return new FeatureGridFragment(filterFeatures);
		} 
	}
	
	
	@SuppressLint("ValidFragment")
	public static class FeatureGridFragment extends BaseProgressFragment {
		private RecyclerView recyclerView;
		private Context context;
		private List<DtoFeature> features;
		
		public FeatureGridFragment(List<DtoFeature> features) {
			this.features=features;
		}

		@Override
		protected void initView(View view) {
			context = this.getContext();
			
			recyclerView = (RecyclerView) view.findViewById(R.id.rv_feature_grid);
			// Five columns, so a full page of 15 shows as three rows.
			recyclerView.setLayoutManager(new GridLayoutManager(context,5));
			
			RecyclerAdapter<DtoFeature> adapter=new RecyclerAdapter<DtoFeature>(context, R.layout.rv_gridview_item_with_name_and_icon,features) {
				
				@Override
				public void bindItem(RecyclerViewHolder holder, DtoFeature item) {
					TextView tv_feature_name = (TextView) holder.getView(R.id.tv_feature_function_name);
					RemoteImageView iv_feature = (RemoteImageView) holder.getView(R.id.iv_feature);

					tv_feature_name.setText(item.name);
					
					tv_feature_name.setTextColor(item.isInclude ? FeatureGridFragment.this.getResources().getColor(R.color.txt_color_4):
	                    FeatureGridFragment.this.getResources().getColor(R.color.txt_color_6));
					// Active features load imagePath and stopped ones load grayImagePath, matching
					// the text colour chosen above.
					iv_feature.loadUrl(item.isInclude ? item.imagePath:item.grayImagePath);
				}
			};
			recyclerView.setAdapter(adapter);
		}


		@Override
		protected int getContentView() {
			return R.layout.fragment_feature_grid;
		}
	}
}
