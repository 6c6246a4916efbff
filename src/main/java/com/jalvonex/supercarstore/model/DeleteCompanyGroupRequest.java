/*
 * Single-field request carrying the id of the company group to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DeleteCompanyGroupRequest implements Serializable {

    public String id;

}
