/*
 * Serializable job group with id, name, parent id, a system-created flag and SubJob children.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class JobParent implements Serializable{
    public String id;
    public String name;
    public String parentId;
    public boolean isSystemCreate;
    public List<SubJob> subJobs;
}
