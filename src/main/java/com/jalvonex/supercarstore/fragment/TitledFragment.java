/*
 * A web view fragment whose getUrl() returns whatever string was last passed to setTitle(), or
 * null before any call, and whose loadUrl adds nothing to the base behaviour.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;

@SuppressLint("ValidFragment")
public class TitledFragment extends StoreGoodsWebViewFragment{
    private String title;

    public TitledFragment(MainTabFragment.StateChangeListener host) {
        super(host);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    protected String getUrl() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
