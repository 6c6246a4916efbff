/*
 * Serializable group pairing one letter string with its list of CarLogo entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class Letter implements Serializable{
    public String letter;
    public List<CarLogo> carLogoList;
}
