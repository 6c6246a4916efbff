/*
 * Holds job parents and departments beside lists of chosen job and department ids; all four lists
 * start empty, and nothing here keeps the id lists consistent with the object lists.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectJobOrDepartmentListResult implements Serializable {
	public List<JobParent> jobParentList = new ArrayList<>();
	public List<Department> departmentList = new ArrayList<>();
	public List<String> jobIds = new ArrayList<>();
	public List<String> departmentIds = new ArrayList<>();
}
