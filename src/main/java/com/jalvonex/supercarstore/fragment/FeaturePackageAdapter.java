/*
 * Renders each feature package as a tab row. The row whose position equals the fragment's selected
 * index gets the selected colour and a visible check mark, and every other row gets the plain
 * colour with the check hidden. Each row's container gets a PackageClickListener bound to its
 * position, and that listener is how a tap moves the selection and redraws these rows.
 */
package com.jalvonex.supercarstore.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.DtoFeaturePackage;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

class FeaturePackageAdapter extends
		ViewHolderAdapter<DtoFeaturePackage> {
	final FeaturePackageFragment fragment;

	FeaturePackageAdapter(FeaturePackageFragment featurePackageFragment, Context context,
			List<DtoFeaturePackage> list, int id,List packageList) {
		super(context, list, id);
		fragment=featurePackageFragment;
		this.packageList=packageList;
	}
	/**
	 * The fragment passes the same list that the adapter renders. PackageClickListener reads the
	 * tapped package's features from it by position.
	 */
	final List packageList;
	@Override
	public void convert(ViewHolder viewHolder, DtoFeaturePackage item, int position) {
		LinearLayout layout = (LinearLayout)viewHolder.findView(R.id.tab_container);
		TextView name = (TextView)viewHolder.findView(R.id.tab_name);
		ImageView check=(ImageView) viewHolder.findView(R.id.check);
		name.setText(item.name);
		if(FeaturePackageFragment.getSelectedPackageIndex(fragment)==position){
			name.setTextColor(FeaturePackageFragment.getHostActivity(fragment).getResources().getColor(R.color.bluegreyselected));
			check.setVisibility(View.VISIBLE);
		}else{
			name.setTextColor(FeaturePackageFragment.getHostActivity(fragment).getResources().getColor(R.color.bluegrey));
			// INVISIBLE still reserves the icon's space, so a row lays out the same way whether or
			// not it is selected.
			check.setVisibility(View.INVISIBLE);
		}
		layout.setOnClickListener(new PackageClickListener(this,position));
	}
	
}
