/*
 * Handles a tap on one package tab: it stores that row's position as the fragment's selected
 * index, redraws the tabs so the highlight and check mark move, and then shows that package's
 * features.
 */
package com.jalvonex.supercarstore.fragment;

import android.view.View;

import com.jalvonex.supercarstore.model.DtoFeaturePackage;

class PackageClickListener implements View.OnClickListener{
	final FeaturePackageAdapter packageAdapter;
	final int position;
	PackageClickListener(FeaturePackageAdapter featurePackageAdapter,int position){
		packageAdapter=featurePackageAdapter;
		this.position=position;
	}
	@Override
	public void onClick(View v) {
		FeaturePackageFragment.setSelectedPackageIndex(packageAdapter.fragment,position);
		FeaturePackageFragment.getPackageAdapter(packageAdapter.fragment).notifyDataSetChanged();
		FeaturePackageFragment.applyFeatures(packageAdapter.fragment,((DtoFeaturePackage)(packageAdapter.packageList.get(position))).features);
	}
	
}
