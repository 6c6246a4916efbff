/*
 * Full-screen first-run guide in which a SlowGallery pages through three images while a row of
 * dots marks the current page; on the last page a start button replaces the dots. onCreate sets up
 * the window, then runs findViews, setListeners and initGallery in that order, so the views exist
 * before listeners are attached and the dots exist before updateDots runs. The selection listener
 * stores currentPage and refreshes the dots and the button on each swipe. Tapping start stores
 * false for the show-guide setting, calls logoutAndOpenLogin and closes this page.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.SlowGallery;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;

import app.util3.ScreenSizeUtils;

public class GuidePageAct extends Activity {
    /**
     * Starts at 2, but initGallery replaces it with the number of images before any dot is
     * created. Being static, the new value is shared by later instances.
     */
    private static int pageCount = 2;

    private ImageView startButton;

    private LinearLayout dotsLayout;

    private SlowGallery gallery;

    private PageAdapter adapter;

    private int currentPage = 0;

    private Activity activity;

    // ---------------------------------- 生命周期 ----------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and full-screen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_page);
        super.onCreate(savedInstanceState);
        this.activity = this;
        findViews();
        setListeners();
        // 初始化图片数组
        initGallery();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // ---------------------------------- 生命周期 ----------------------------------

    private void findViews() {
        dotsLayout = (LinearLayout) findViewById(R.id.dots_ll);
        gallery = (SlowGallery) findViewById(R.id.gallery);
        startButton = (ImageView) findViewById(R.id.start);
    }

    private List<Integer> buildPageImages() {
        List<Integer> images = new ArrayList<Integer>();
        images.add(R.drawable.guide_page_1);
        images.add(R.drawable.guide_page_2);
        images.add(R.drawable.guide_page_3);
        return images;
    }

    private void initGallery() {
        List<Integer> resIds = new ArrayList<Integer>();
        resIds = buildPageImages();
        // pageCount must equal the adapter size, because addDots creates one dot per page and
        // updateDots compares against pageCount - 1 to detect the last page.
        pageCount = resIds.size();

        adapter = new PageAdapter(activity, resIds);

        gallery.setAdapter(adapter);
        gallery.setSelection(currentPage);

        addDots();
    }

    // 添加下标圆点
    private void addDots() {
        // 增加圆点
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ScreenSizeUtils.dpToPx(5);
        lp.rightMargin = ScreenSizeUtils.dpToPx(5);
        lp.topMargin = ScreenSizeUtils.dpToPx(10);
        lp.bottomMargin = ScreenSizeUtils.dpToPx(20);
        // One dot view is added per page, and all of them share the same LayoutParams object with
        // 5dp side margins, a 10dp top margin and a 20dp bottom margin.
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(lp);
            dotsLayout.addView(imageView, lp);
        }
        updateDots();
    }

    private void setListeners() {
        // 下标圆点附属
        gallery.setOnItemSelectedListener(pageSelectedListener);
        // 设置引导页“启用”按钮点击事件
        startButton.setOnClickListener(startClickListener);
    }

    // 更新圆点
    private void updateDots() {
        // Dots show only for pages before the last. With 3 pages, pages 0 and 1 show the row, with
        // that page's dot red and the rest gray. Page 2 hides the row because the start button
        // takes over.
        if (currentPage >= 0 && currentPage < pageCount - 1) {
            dotsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                ((ImageView) dotsLayout.getChildAt(i)).setBackgroundResource(R.drawable.ic_gray_point);
            }
            ((ImageView) dotsLayout.getChildAt(currentPage)).setBackgroundResource(R.drawable.ic_red_point);
        } else {
            dotsLayout.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores false for the show-guide setting before leaving, then hands over to
            // logoutAndOpenLogin and finishes this page.
            LocalStore.setShowGuidePage(false);
            ActivityNavigator.logoutAndOpenLogin(activity);

            GuidePageAct.this.finish();
        }
    };

    private AdapterView.OnItemSelectedListener pageSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> ad, View view, int position, long id) {
            // 改变标签
            if (position == (adapter.getCount() - 1)) {
                // On the last page the start button replaces the dots; for example, position 2 of
                // 3 images equals getCount() - 1.
                startButton.setVisibility(View.VISIBLE);
                dotsLayout.setVisibility(View.GONE);
            } else {
                startButton.setVisibility(View.GONE);
                dotsLayout.setVisibility(View.VISIBLE);
            }

            // currentPage must be updated before updateDots, which reads it to pick the red dot
            // and to hide the row on the last page.
            currentPage = position;
            updateDots();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private class PageAdapter extends BaseAdapter {
        private Activity context;
        private List<Integer> images = null;

        public PageAdapter(Activity context, List<Integer> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int arg0) {
            return images.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the item id.
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // A new ImageView is built on each call instead of reusing the passed-in view, and
            // FIT_XY stretches each image to fill the whole gallery cell.
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
                    Gallery.LayoutParams.FILL_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            Integer img = images.get(arg0);
            if (img != null) {
                imageView.setImageResource(img);
            }

            return imageView;
        }
    }

}
