/*
 * Serializable request carrying the single id used to list auth definitions.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListAuthDefinitionRequest implements Serializable{
    public String id;
}
