/*
 * Pairs one CustomerType with its list of Client entries; CustomerResult holds one instance in
 * rows.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/** 客户类型和客户信息类 **/
public class CustomerRows implements Serializable {

    private static final long serialVersionUID = 1612135062920179995L;

    public CustomerType type;
    public List<Client> clients;

}
