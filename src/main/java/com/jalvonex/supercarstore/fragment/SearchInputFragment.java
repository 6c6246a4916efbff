/*
 * Holds a layout with four text inputs, whose references initView stores after finding them. The
 * text watcher and the init, clearInputs and setListener methods take no action, so the fragment
 * currently only shows the inputs.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;

@SuppressLint("UseSparseArrays")
public class SearchInputFragment extends BaseProgressFragment {
	private static final String TAG = SearchInputFragment.class.getSimpleName();

	/** 宿主Activity **/
	private Activity activity;
	/** 输入框 **/
	private EditText firstInput;
	/** 输入框 **/
	private EditText secondInput;
	/** 输入框 **/
	private EditText thirdInput;
	/** 输入框 **/
	private EditText fourthInput;
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected int getContentView() {
		return R.layout.search_input_fragment;
	}

	/**
	 * The layout must contain all four input ids, or the fields stay null.
	 */
	private void findViews(View v) {
		firstInput = (EditText)v.findViewById(R.id.et_search_input_first);
		secondInput = (EditText)v.findViewById(R.id.et_search_input_second);
		thirdInput = (EditText)v.findViewById(R.id.et_search_input_third);
		fourthInput = (EditText)v.findViewById(R.id.et_search_input_fourth);
	}
	
	/**
	 * Runs the same sequence as the other fragments: get the activity, find the views, set the
	 * listeners, then call init.
	 */
	@Override
	protected void initView(View v) {
		activity = getActivity();
		findViews(v);
		setListener();
		init();
	}
	
	private void init() {

	}

	/**
	 * Public, but calling it currently leaves the inputs unchanged.
	 */
	public void clearInputs() {

	}

	private void setListener() {

	}
}
