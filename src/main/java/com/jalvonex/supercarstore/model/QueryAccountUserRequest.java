/*
 * Request carrying an account user id and an employment-state filter, both as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryAccountUserRequest implements Serializable {

	/**
	 * id的值可为employeeId、employee.id、userInfo。id
	 */
	public String accountUserId;
	/**
	 * 在职(isAuth, active为1),离职(isAuth为0)
	 */
	public String userState;
}
