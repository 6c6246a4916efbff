/*
 * Request that assigns a list of role ids to one user.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AddAppointRequest implements Serializable{
    public String userId;
    public List<String> roleIds;
}
