/*
 * Serializable pair of maintenance-done and highlight flags, both false by default.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MaintenanceChildData implements Serializable{
    public boolean needMaintenance;//是否完成保养
    public boolean needHighlight;//是否需要高亮
}
