/*
 * Request that pairs an account id with the friend account id to add.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddImFriendRequest implements Serializable {
    public String netEasyAccountId;
    public String friendNetEasyAccountId;
}
