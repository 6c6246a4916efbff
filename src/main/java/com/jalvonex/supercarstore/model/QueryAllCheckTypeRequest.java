package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * Both flags default to false, so by default the lakala balance type is not requested and not all
 * types are shown.
 */
public class QueryAllCheckTypeRequest implements Serializable {
	/**
	 * 是否需要拉卡拉余额结算方式
	 */
	public boolean needLaKaLa;
	/**
	 * 是否显示所有启用和禁用的结算方式 true: 显示    false：不显示
	 */
	public boolean isShowAll;

}
