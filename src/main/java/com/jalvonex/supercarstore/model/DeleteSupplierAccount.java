/*
 * Request listing the supplier account ids to delete in one call; the list starts empty, ready for
 * adds.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeleteSupplierAccount implements Serializable {
    private static final long serialVersionUID = 7184283221598587176L;
    public List<String> accountIds = new ArrayList<String>();
}
