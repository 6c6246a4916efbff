/*
 * Holds an insurance type option and an insurance company option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Insurance implements Serializable {
    public State insuranceTypeOption;
    public State insuranceCompanyOption;
}
