package com.jalvonex.supercarstore.fragment;

/**
 * Broadcast actions sent after the user's or the store's details change, under the names the
 * screens showing them listen for: the Mine tab (PersonalCenterFragment) reloads the user, the home
 * screen (IndexAct) its store title.
 */
public final class Actions {
	public static final String USER_INFO_CHANGED = "refresh_find_frag_user_info_action";
	public static final String ACTION_COMPANY_INFO_CHANGED = "intent_key_update_console_title";
	public static final String CHANGE_COMPANY = "intent_key_update_console_title";

	private Actions() {
	}
}
