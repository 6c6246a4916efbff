/*
 * Serializable result with a letters string and the list of Letter groups.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class LetterResult implements Serializable{
    public String letters;
    public List<Letter> letterList;
}
