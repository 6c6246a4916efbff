/*
 * Request that carries no fields; only its serialVersionUID is declared.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QuerySettingRequest implements Serializable {

	private static final long serialVersionUID = 3622436197083788445L;
}
