/*
 * One page of member record entries, with the total kept as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class MemberRecordDetailResult implements Serializable{
    public String total;
    public List<MemberRecordDetail> rows;

}
