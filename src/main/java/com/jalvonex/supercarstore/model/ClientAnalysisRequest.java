/*
 * Serializable request holding a start bound and an end bound as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ClientAnalysisRequest implements Serializable
{
	public String start;
	public String end;
}
