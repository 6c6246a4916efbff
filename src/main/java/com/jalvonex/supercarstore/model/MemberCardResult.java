/*
 * List of member cards returned from a card query.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class MemberCardResult implements Serializable{

    public List<MemberCard> memberCardList;
}
