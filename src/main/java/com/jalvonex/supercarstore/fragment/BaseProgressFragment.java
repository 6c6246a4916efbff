/*
 * A base screen that inflates a layout chosen by the subclass, then runs the subclass's view
 * setup. It also offers a shared progress dialog and short toasts. The dialog is built on first
 * show and reused. On destroy the fragment leaves EventHub and closes any dialog still showing.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvonex.supercarstore.view.widget.MyProgressBarDialog;

import delegate.DelegateContext;
import event.EventHub;

public abstract class BaseProgressFragment extends Fragment implements EventHub.EventSubscriber, View.OnClickListener {
    private View view;
    private Activity activity;
    private MyProgressBarDialog progressDialog;

    public Context getDelegateContext(){
        return new DelegateContext(this.getActivity());
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the dialog and toast helpers, so those need the fragment to be attached
        // first; showToast called before attach would use a null Activity.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        EventHub.unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the returned view is added by the
        // fragment system. initBaseView runs before initView, so subclass setup sees the base
        // setup already done.
        view = inflater.inflate(getContentView(), container, false);
        initBaseView(view);
        initView(view);
        return view;
    }

    protected void initBaseView(final View view) {

    }

    protected abstract int getContentView();

    protected abstract void initView(View view);

    /**
     * Screens that listen to their own views' clicks override this.
     */
    @Override
    public void onClick(View v) {
    }

    public void showProgressDialog() {
		// A finishing activity is skipped, since showing a dialog on it can fail. A dialog that is
		// already showing is not shown twice.
		if(activity!=null && !activity.isFinishing()){
			if (progressDialog == null) {
				progressDialog = new MyProgressBarDialog(getActivity());
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
    }

    public void dismissProgressDialog() {
    	if(activity!=null){
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
    }

    public void showToast(int resId) {
        showToast(activity.getResources().getString(resId));
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
