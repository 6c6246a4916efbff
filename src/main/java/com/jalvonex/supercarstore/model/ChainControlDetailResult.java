/*
 * Wraps the list of per-branch ChainControlDetail entries in one response.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ChainControlDetailResult implements Serializable {
    public List<ChainControlDetail> chainControlDetailList;
}
