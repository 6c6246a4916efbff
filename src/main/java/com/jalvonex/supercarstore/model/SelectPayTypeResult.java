/*
 * Chosen pay types in a list created empty, with a multiple pay type flag defaulting to false.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPayTypeResult implements Serializable {
	public List<PayTypeInfo> checkTypeList = new ArrayList<>();
	public boolean isMulTiPayType;
}
