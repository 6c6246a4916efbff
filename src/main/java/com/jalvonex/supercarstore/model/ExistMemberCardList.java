/*
 * Serializable wrapper for member cards, whose list starts empty.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExistMemberCardList implements Serializable {
	public List<MemberCard> memberCardList=new ArrayList<MemberCard>();
}
