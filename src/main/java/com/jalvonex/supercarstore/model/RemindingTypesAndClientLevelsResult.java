/*
 * Two lists of State options, one for reminder types and one for client levels, returned together.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class RemindingTypesAndClientLevelsResult implements Serializable{
	public List<State> remindingTypes;
	public List<State> clientLevels;
}
