/*
 * One page of member statistics rows together with the total count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberListResult implements Serializable {
	public ArrayList<MemberStatisticInfoDetail> rows;
	public int total;

}
