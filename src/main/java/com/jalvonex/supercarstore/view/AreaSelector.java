/*
 * Walks the user through up to three single-choice dialogs over an area tree, filling a fresh
 * SelectAreaDetail one level at a time. showLevel opens the dialog for one level; on a choice it
 * records that area and recurses into the area's children. The former selection only decides which
 * row each level starts checked. The listener is told once a county is chosen or a level has no
 * areas.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.model.AreaDetail;
import com.jalvonex.supercarstore.model.SelectAreaDetail;

import java.util.List;

/**
 * Picks a delivery area in three steps: province, then one of its cities, then one of that
 * city's counties. An area with no children ends the pick early. The finished pick goes to the
 * listener; cancelling a step keeps the former pick.
 */
public class AreaSelector {

	public interface OnAreaSelectListener {
		void onAreaSelect(SelectAreaDetail area);
	}

	private Activity activity;
	private OnAreaSelectListener listener;
	private SelectAreaDetail picked;

	public void show(Activity activity, LinearLayout parent, List<AreaDetail> areas,
			SelectAreaDetail selected, OnAreaSelectListener listener) {
		this.activity = activity;
		this.listener = listener;
		// Each show starts from an empty pick, so any level not reached stays unset.
		this.picked = new SelectAreaDetail();
		showLevel(areas, 0, selected == null ? null : selected.getProvinceAreaId(), selected);
	}

	private void showLevel(final List<AreaDetail> areas, final int level, String checkedId,
			final SelectAreaDetail selected) {
		// An empty or missing level ends the walk with what has been picked so far; at level 0
		// that is an empty pick.
		if (areas == null || areas.isEmpty()) {
			listener.onAreaSelect(picked);
			return;
		}
		String[] names = new String[areas.size()];
		// -1 leaves no row checked when the former pick's id is not in this list.
		int checked = -1;
		for (int i = 0; i < names.length; i++) {
			names[i] = areas.get(i).getName();
			if (checkedId != null && checkedId.equals(areas.get(i).getId())) {
				checked = i;
			}
		}
		// level is 0, 1 or 2 here, and indexes these titles.
		String[] titles = {"选择省份", "选择城市", "选择区县"};
		new AlertDialog.Builder(activity).setTitle(titles[level])
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AreaDetail area = areas.get(which);
						String nextChecked = null;
						if (level == 0) {
							picked.setProvinceAreaId(area.getId());
							picked.setProvinceAreaName(area.getName());
							nextChecked = selected == null ? null : selected.getCityAreaId();
						} else if (level == 1) {
							picked.setCityAreaId(area.getId());
							picked.setCityAreaName(area.getName());
							nextChecked = selected == null ? null : selected.getCountryAreaId();
						} else {
							picked.setCountryAreaId(area.getId());
							picked.setCountryAreaName(area.getName());
						}
						if (level < 2) {
							showLevel(area.getChildren(), level + 1, nextChecked, selected);
						} else {
							listener.onAreaSelect(picked);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
