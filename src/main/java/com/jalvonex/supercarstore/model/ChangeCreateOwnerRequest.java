/*
 * Names a company id, a target account user id and a remark.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ChangeCreateOwnerRequest implements Serializable {
    public String companyId;
    public String accountUserId;
    public String remark;
}
