/*
 * Single-field request carrying the id of the role to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DeleteRoleRequest implements Serializable {
    public String id;
}
