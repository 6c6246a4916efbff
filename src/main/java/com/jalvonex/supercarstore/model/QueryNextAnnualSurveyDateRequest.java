/*
 * Request for a car's next annual survey date, given its register date and survey car type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryNextAnnualSurveyDateRequest implements Serializable {
	public String registerDate;
	public String annualSurveyCarType;
}
