/*
 * Contract by which an implementer reports one of the three header state constants for a list
 * position and fills a given header view for that position.
 */
package com.jalvonex.supercarstore.view.widget;

import android.view.View;

public interface IPinnedHeader {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	int getPinnedHeaderState(int position);

	void configurePinnedHeader(View v, int position);
}
