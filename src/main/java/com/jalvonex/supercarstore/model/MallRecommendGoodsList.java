package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * A titled recommendation section of the parts mall (/store/recommend/listRecommend).
 */
public class MallRecommendGoodsList implements Serializable {
	public String title;
	public List<MallRecommendGoods> components;

	public String getTitle() {
		return title;
	}

	public List<MallRecommendGoods> getComponents() {
		return components;
	}
}
