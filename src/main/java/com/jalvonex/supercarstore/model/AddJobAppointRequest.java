/*
 * Request that assigns a list of job ids to one user.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AddJobAppointRequest implements Serializable{
    public String userId;
    public List<String> jobIds;
}
