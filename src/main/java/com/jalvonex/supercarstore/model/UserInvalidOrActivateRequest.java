/*
 * Serializable request naming one account user id and a list of company ids.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class UserInvalidOrActivateRequest implements Serializable {

    //云账号id
    public String accountUserId;
    //公司id
    public List<String> companyIds;
}
