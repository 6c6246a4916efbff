package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.jalvonex.supercarstore.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;

/**
 * Lists the personal information the app holds about the signed-in user, one row a field.
 */
public class CollectedPersonalInfoListAct extends TitleWithLeftIconFragAct {
	private InfoListFragment contentFragment = new InfoListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "个人信息收集清单";
	}

	static List<String> collectedRows(UserInfo userInfo) {
		List<String> rows = new ArrayList<String>();
		if (userInfo == null) {
			return rows;
		}
		addRow(rows, "手机号", userInfo.phone);
		addRow(rows, "昵称", userInfo.nickName);
		addRow(rows, "姓名", userInfo.realName);
		addRow(rows, "QQ", userInfo.qq);
		addRow(rows, "头像", userInfo.headicon);
		addRow(rows, "性别", "0".equals(userInfo.gender) ? "男" : "1".equals(userInfo.gender) ? "女" : null);
		addRow(rows, "生日", userInfo.birthDay);
		addRow(rows, "职务", userInfo.post);
		addRow(rows, "门店", userInfo.companyInfo == null ? null : userInfo.companyInfo.companyName);
		return rows;
	}

	private static void addRow(List<String> rows, String label, String value) {
		rows.add(label + "：" + (TextUtils.isEmpty(value) ? "未收集" : value));
	}

	public static class InfoListFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
					collectedRows(LocalStore.getUserInfo())));
		}
	}
}
