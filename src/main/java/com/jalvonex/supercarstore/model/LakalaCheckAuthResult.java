/*
 * Serializable result holding an id string and an authorization-check boolean.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/*拉卡拉校验签到信息 返回的信息
*
* */
public class LakalaCheckAuthResult implements Serializable{
    public String ktvId;
    public boolean checkAuth;;
}
