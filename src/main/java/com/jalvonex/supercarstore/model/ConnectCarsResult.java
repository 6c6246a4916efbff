/*
 * Result wrapper for plate binding that holds ConnectCarRow entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 绑定车牌结果
 * 
 * 
 */
public class ConnectCarsResult implements Serializable {
    private static final long serialVersionUID = 1334712264377071381L;

    /**
     * Starts as an empty list, so a fresh instance can be iterated without a null check.
     */
    public List<ConnectCarRow> rows = new ArrayList<ConnectCarRow>();

}
