/*
 * Horizontal scrolling tab strip for a ViewPager, with optional subtitle lines and an animated
 * indicator image under the tabs. setTabsWithSubtitles must run first: it measures each tab from
 * its text, inflates the tab views, sizes the indicator to the selected tab and paints the
 * selection. After that, clicks go through selectTab and page changes through onPageSelected,
 * which share selectedIndex, the tab widths and the last indicator position and scale to recolour
 * texts, scroll the strip and animate the indicator.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;

import app.util3.NetworkUtils;

public class ViewPagerIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /** 用户设置 */
    // 默认文字颜色
    private int tabTextColor = getResources().getColor(com.jalvonex.supercarstore.R.color.console_title_normal);
    // 文字大小
    private float textSize = 14f;
    // 默认未选中颜色
    private int unselectedColor = getResources().getColor(com.jalvonex.supercarstore.R.color.color_888C90);
    // 默认选中颜色
    private int selectedColor = getResources().getColor(com.jalvonex.supercarstore.R.color.color_157efb);
    // Tab间隙
    private int tabSpacing;
    // 所有标题
    private String[] titles;
    // 所有子标题
    private String[] subtitles;
    // 指示线间隙
    private int indicatorPadding;
    // 关联的ViewPager
    private ViewPager pager;
    // 是否适应宽度
    private Boolean fitWidth = true;

    private Context context;
    // TabContent
    private LinearLayout tabContainer;
    // TabItem
    private RelativeLayout tabs[];
    // 动画
    private ImageView indicatorImage;
    /**
     * End x of the last indicator move, used as the start of the next translation.
     */
    private float translateX;
    private int selectedIndex;
    // Tab个数
    private int tabCount;
    // 所有Tab的宽度
    private int[] tabWidths;
    /**
     * Horizontal scale the last animation left the indicator at, relative to indicatorWidth.
     */
    private float scale = 1f;
    // 屏幕宽度
    private int screenWidth;
    // 指示器宽度
    private int indicatorWidth;
    /**
     * The first move has no previous position, so it starts and ends at the target without
     * sliding.
     */
    private Boolean firstAnimation = true;
    private Handler handler = new Handler();

    public ViewPagerIndicator(Context context, AttributeSet attrs){
        super(context,attrs);
        initView();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        initView();
    }

    private void initView(){
        context = getContext();
        screenWidth = NetworkUtils.getScreenWidth(context);
        setBackgroundColor(getResources().getColor(R.color.white));
        setHorizontalScrollBarEnabled(false);
        // Stays hidden until tabs are set.
        setVisibility(View.GONE);
        View view = View.inflate(context,com.jalvonex.supercarstore.R.layout.viewpager_indicator_layout, null);
        tabContainer = (LinearLayout)view.findViewById(R.id.llContent);
        indicatorImage = (ImageView)view.findViewById(R.id.ivIndicator);
        divider = view.findViewById(R.id.line);
        this.addView(view);
    }

    private void updateIndicatorWidth(){
        // The indicator image gets the selected tab's text width plus the padding; until the next
        // setTabs call, width changes are done by scaling against this value.
        indicatorWidth = tabWidths[selectedIndex] + indicatorPadding;
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)indicatorImage.getLayoutParams();
        imageParams.width = indicatorWidth;
        indicatorImage.setLayoutParams(imageParams);
    }

    /**
     * 测量Tabs的宽度
     */
    private void measureTabs(){
        tabCount = titles.length;
        TextView textView = new TextView(context);
        int titleWidth = 0;
        tabWidths = new int[tabCount];
        for(int i=0;i<tabCount;i++){
        	textView.setTextSize(textSize);
            //指示器的宽度按照长的字长度
        	if(subtitles != null && textView.getPaint().measureText(subtitles[i]) > textView.getPaint().measureText(titles[i])){
        		titleWidth += textView.getPaint().measureText(subtitles[i]);
        		tabWidths[i] = (int)textView.getPaint().measureText(subtitles[i]);
        	}else{
        		tabWidths[i] = (int)textView.getPaint().measureText(titles[i]);
        		titleWidth += tabWidths[i];
        	}
        	
        }
        // When fitWidth is on and the tabs plus spacing fit on screen, the spacing is replaced so
        // the leftover width is shared evenly: a 1080 px screen with three tabs of 300 px text in
        // total and spacing 20 gives 360 < 1080, so spacing becomes 780 / 3 = 260.
        int totalWidth = titleWidth + tabSpacing * tabCount;
        // 是否应适应宽度
        if(fitWidth){
        	 if(totalWidth < screenWidth){
                 tabSpacing = (screenWidth - titleWidth) / tabCount;
             }
        }
       
    }

    /**
     * 创建Tabs
     */
    private void createTabs(){
    	// 先移除
    	tabContainer.removeAllViews();
    	// 创建标签
    	tabs = new RelativeLayout[tabCount];
    	for(int i=0;i<tabCount;i++){
    		// Each tab takes its text width plus the full spacing, and its tag holds its index for
    		// onClick.
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidths[i]+tabSpacing,LayoutParams.MATCH_PARENT);
            tabs[i] = (RelativeLayout)View.inflate(context,com.jalvonex.supercarstore.R.layout.viewpager_tab_item, null);
            tabs[i].setLayoutParams(params);
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);
            TextView tabText = (TextView)tabs[i].findViewById(R.id.text);
            TextView tabSubText = (TextView)tabs[i].findViewById(R.id.subtext);
            // 设置标题文字
            tabText.setTextSize(textSize);
            tabText.setTextColor(tabTextColor);
            tabText.setText(titles[i]);
            if(subtitles != null){
            	tabSubText.setVisibility(View.VISIBLE);
	            tabSubText.setTextSize(textSize);
	            tabSubText.setTextColor(tabTextColor);
	            tabSubText.setText(subtitles[i]);
            }else{
            	tabSubText.setVisibility(View.GONE);
            }
            tabContainer.addView(tabs[i], i);
    	}
    	
    }

    /** 移动指示器 */
    private void moveIndicator(int position){
    	// 当前Tab到最左边位置的距离
    	int currentScroll = 0;
    	// A tab's left edge is the sum of the earlier tab widths and spacings; tabs of 80 px with
    	// spacing 20 put tab 1's centre at 100 + 50 = 150.
    	for(int i=0;i<position;i++){
    		currentScroll += tabWidths[i] + tabSpacing;
    	}
    	// 当前Tab中心到最左边位置的距离
		int scrollX = currentScroll + (tabWidths[position] + tabSpacing) / 2;
		// 滑动到当前位置
		this.smoothScrollTo(scrollX - screenWidth/2 > 0 ? scrollX - screenWidth/2 : 0, 0);
		// 设置动画
		int plus = tabWidths[0] / 2 + indicatorPadding / 2;
		int moveX = scrollX - plus;
		TranslateAnimation ta = new TranslateAnimation(firstAnimation ? moveX:translateX, moveX, 0, 0);  
		translateX = moveX;
		firstAnimation =false;
		// 缩放动画
		float newScale = (float)(tabWidths[selectedIndex] + indicatorPadding) / (float)indicatorWidth;
		ScaleAnimation sa =new ScaleAnimation(scale ,newScale , 1, 1,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);
		scale = newScale;
		// 动画集合
		AnimationSet mAnimationSet =new AnimationSet(true);
		mAnimationSet.addAnimation(sa);
		mAnimationSet.addAnimation(ta);
		// Both parts run 300 ms together and fill-after holds the indicator at its new place and
		// size.
		mAnimationSet.setDuration(300);  
		mAnimationSet.setFillAfter(true);  
		// 设置动画
		indicatorImage.startAnimation(mAnimationSet); 
		
		
    }

    /** 选择标签 */
    private void selectTab(int position){
    	// With a pager only the page changes here and the page listener does the recolouring and
    	// indicator move; without one that work is done directly. The listener is told even when
    	// the tab was already selected.
    	if(position != selectedIndex){
    		if(pager != null){
        		pager.setCurrentItem(position);
        	}else{
        		selectedIndex = position;
        		updateTextColors(position);
        		moveIndicator(position);
        	}
    	}
    	
    	if(listener != null){
    		listener.onTabSelected(position);
    	}
    }

    /** 更新标签前景色 */
    private void updateTextColors(int position){
    	// Every tab is reset to the unselected colour before the chosen one is coloured, so the
    	// previous selection needs no tracking.
    	for(int i=0;i<tabCount;i++){
            TextView tabText = (TextView)tabs[i].findViewById(R.id.text);
            tabText.setTextColor(unselectedColor);
            
            if(subtitles != null){
            	TextView tabSubText = (TextView)tabs[i].findViewById(R.id.subtext);
            	tabSubText.setTextColor(unselectedColor);
            }
    	}
    	TextView tabText = (TextView)tabs[position].findViewById(R.id.text);
        tabText.setTextColor(selectedColor);
        
        if(subtitles != null){
        	TextView tabSubText = (TextView)tabs[position].findViewById(R.id.subtext);
        	tabSubText.setTextColor(selectedColor);
        }
    }
    
    public void setOnTabSelectedListener(OnTabSelectedListener listener){
    	this.listener = listener;
    }
    
    public void setTabs(int tabSpacing, int indicatorPadding, String[] titles, ViewPager pager,Boolean fitWidth){
    	setTabsWithSubtitles(tabSpacing, indicatorPadding, titles, null, pager, fitWidth);
    }

    /**
     * On null or empty titles, or a subtitle count that differs, this returns without changing
     * anything. Null subtitles keep the previous ones when their count matches the titles.
     */
    public void setTabsWithSubtitles(int tabSpacing, int indicatorPadding, String[] titles, String[] subtitles, ViewPager pager,Boolean fitWidth){
    	if(titles == null || titles.length < 1){
    		return;
    	}
    	if(subtitles != null && subtitles.length != titles.length){
    		return;
    	}
		this.tabSpacing = tabSpacing;
		this.titles = titles;
		// An index beyond the new tab count falls back to the first tab.
		if(selectedIndex >= titles.length){
			selectedIndex = 0;
		}
		// 未传子标题时保留数量相同的原有子标题
		if(subtitles != null){
			this.subtitles = subtitles;
		}else if(this.subtitles != null && this.subtitles.length != titles.length){
			this.subtitles = null;
		}
		this.fitWidth = fitWidth;
		this.indicatorPadding = indicatorPadding;
		// The old pager stops reporting here before the new one is stored.
		if(this.pager != null){
			this.pager.removeOnPageChangeListener(this);
		}
		this.pager = pager;
		// 可见
		setVisibility(View.VISIBLE);
		// 创建Tabs
		measureTabs();
		createTabs();
		// 初始化指示器
		updateIndicatorWidth();
		// Paints the selected state directly; the page listener is attached only afterwards.
		onPageSelected(selectedIndex);
		if(pager != null){
			pager.addOnPageChangeListener(this);
		}
    }


	@Override
	public void onClick(View v) {
    	int position = (Integer)v.getTag();
    	selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectedIndex = position;
		updateTextColors(position);
		moveIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**Tab点击事件接口*/
	public interface OnTabSelectedListener {
		public void onTabSelected(int position);
	}
	
	public OnTabSelectedListener listener;
	View divider;
}
