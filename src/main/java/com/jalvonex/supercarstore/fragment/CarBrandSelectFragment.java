/*
 * Lets the user pick a car brand: it queries the brand list, shows the brands whose name contains
 * the search text, and returns the tapped brand to the calling activity. initView binds the views
 * and listeners, sets the hint and starts the first query. Typing in or clearing the search box
 * starts a new query rather than filtering the list already shown. Each finished query rebuilds
 * brands and the adapter together, so list positions always index into brands, which the item
 * click relies on. Picking a brand sets RESULT_OK with the brand under the "carBrand" extra and
 * finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import java.util.ArrayList;
import java.util.List;

import app.task2.QueryCarBrandTask;

/**
 * 选择汽车品牌
 * 
 * @类名 CarBrandSelectFragment.java
 */
public class CarBrandSelectFragment extends BaseProgressFragment implements View.OnClickListener {
	private final static String TAG = CarBrandSelectFragment.class.getSimpleName();
	private Activity activity;
	private ClearEditTextForSearch searchView;
	private LinearLayout progressView;
	private LinearLayout emptyView;
	private ListView brandListView;
	/**
	 * Brands shown in the list, already filtered by the keyword current when the last query
	 * finished; each successful non-empty reply replaces the list rather than appending to it.
	 */
	private List<CarBrand> brands;
	private adapter2.ViewHolderAdapter<CarBrand> brandAdapter;

	@Override
	protected void initView(View view) {
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}

	private void setListener() {
	}

	private void bindViews(View rootView) {
		searchView = (ClearEditTextForSearch) rootView.findViewById(R.id.et_search);
		progressView = (LinearLayout) rootView.findViewById(R.id.progressView);
		emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		brandListView = (ListView) rootView.findViewById(R.id.lv_brand);

		brandListView.setOnItemClickListener(itemClickListener);
		// Both the clear button and every text change lead to loadBrands, so each edit costs one
		// query.
		searchView.setOnClearListener(clearListener);
		searchView.setOnSearchTextChangedListener(searchTextWatcher);
	}

	private void init() {
		searchView.getEditText().setHint("请输入品牌");
		loadBrands();
	}

	/**
	 * Each call starts a new query task. It runs on start, on every search text change, and on
	 * clear, and lists the brands whose name holds the search text when the answer arrives.
	 */
	private void loadBrands() {
		QueryCarBrandTask queryCarBrandTask = new QueryCarBrandTask(activity, new TaskListener<ResponseResult<List<CarBrand>>>() {
			@Override
			public void onPreExecute() {
				progressView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}

			@Override
			public void onProgressUpdate(final String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<List<CarBrand>> result) {
				progressView.setVisibility(View.GONE);

				boolean isSuccess = false;
				// Fallback message for a null result; a non-null result replaces it with the
				// server's msg, which is what the toast shows on failure.
				String msg = activity.getString(R.string.network_exception);

				if (result != null) {
					msg = result.msg;

					// A successful response with an empty or null list still counts as success:
					// the empty view shows but no toast appears.
					if (result.success) {
						isSuccess = true;

						if (result.resultObject != null && result.resultObject != null && result.resultObject.size() > 0) {
							// The keyword is read when the response arrives, not when the query
							// started, so a late response still filters by the current text.
							String keyword = searchView.getText();
							brands = new ArrayList<CarBrand>();
							for (CarBrand carBrand : result.resultObject) {
								// An empty keyword keeps every brand; otherwise String.contains
								// does a case-sensitive substring match, e.g. keyword "ab" keeps
								// "xabx" but not "xAbx", and brands with a null name are dropped.
								if (TextUtils.isEmpty(keyword) || (carBrand.name != null && carBrand.name.contains(keyword))) {
									brands.add(carBrand);
								}
							}

							// If no brand matches, the adapter gets an empty list and the empty
							// view stays hidden, since it only shows for an empty server list or a
							// failure.
							setupBrandAdapter();
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}

				if (!isSuccess) {
					emptyView.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});

		queryCarBrandTask.execute();
	}

	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onTextChanged(final Editable s) {
			filterBrands();
		}
	};

	private void filterBrands() {
		String keyword = searchView.getText().toString();

		if (TextUtils.isEmpty(keyword)) {
			loadBrands();
		} else {
			loadBrands();
		}
	}

	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			loadBrands();
		}
	};

	@Override
	public void onClick(View v) {
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_car_brand_select;
	}

	private void setupBrandAdapter() {
		brandAdapter = new adapter2.ViewHolderAdapter<CarBrand>(activity, brands, R.layout.item_car_brand) {
			@Override
			public void convert(adapter2.ViewHolder holder, CarBrand carBrand, final int position) {
				TextView brandNameText = (TextView) holder.findView(R.id.tv_brand_name);

				// An empty name clears the row's text view.
				if (!TextUtils.isEmpty(carBrand.name)) {
					brandNameText.setText(carBrand.name);
				} else {
					brandNameText.setText("");
				}
			}
		};

		brandListView.setAdapter(brandAdapter);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes brands directly, which holds because setupBrandAdapter hands that
			// same list to the adapter.
			CarBrand carBrand = brands.get(position);
			Intent result = new Intent();
			result.putExtra("carBrand", carBrand);

			// The caller receives RESULT_OK together with the brand, and finish() closes the
			// picker right after.
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		}
	};
}
