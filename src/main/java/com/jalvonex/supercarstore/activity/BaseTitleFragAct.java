/*
 * Base for screens made of a title bar and a fragment content area: onCreate sets the subclass
 * layout, lets the subclass build its views in initView, then places the subclass fragment into
 * the content container.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.R;

/**
 * 带标题栏的、内容区为Fragment的Activity基类
 */
public abstract class BaseTitleFragAct extends SlidingAct {

    /**
     * 获取布局文件id
     */
    protected abstract int getLayoutId();

    /**
     * 获取标题
     */
    protected String getPageTitle() {
        // By default the chain ends at getActivityTitle, which returns null; a subclass that
        // overrides any link, e.g. getActTitle returning "X", makes getPageTitle return "X".
        return getTitleText();
    }

    // Screens give their title under one of these names; each one falls through to the next.
    protected String getDefaultTitle() {
        return getPageTitle();
    }

    protected String getTitleText() {
        return getTitleName();
    }

    protected String getTitleName() {
        return getActTitle();
    }

    protected String getActTitle() {
        return getActivityTitle();
    }

    protected String getActivityTitle() {
        return null;
    }

    /**
     * 初始化其他视图
     */
    protected abstract void initView();

    /**
     * 获取内容区Fragment
     */
    protected abstract Fragment getContentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed up, so the superclasses receive null here.
        super.onCreate(null);
        // The layout must be set before initView and the fragment replace, since both need its
        // views, including the fl_cotent container.
        setContentView(getLayoutId());
        initView();
        replaceContentFragment();
    }

    /**
     * 替换内容区的的Fragment
     */
    private void replaceContentFragment() {

        Fragment contentFragment = getContentFragment();
        // A null fragment leaves the content container empty.
        if (contentFragment == null) {
            return;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_cotent, contentFragment)
                .commit();
    }

}
