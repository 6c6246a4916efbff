/*
 * Fan statistics: total and new fans, plus total and new phone bindings, all strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CountWeChat implements Serializable {

    public String fansTotalNums;
    public String increasedFansNums;
    public String bindPhoneNums;
    public String increasedBindPhoneNums;

}
