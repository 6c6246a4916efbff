/*
 * Wraps picking records in a map keyed by string. The constructor starts it as an empty HashMap,
 * so lookups and puts work before data arrives.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 套餐历史创建单据出库记录
 */
public class MaterialPickingRecordResult implements Serializable {
    public Map<String, MaterialPickingRecord> materialPickingRecords;

    public MaterialPickingRecordResult() {
        materialPickingRecords = new HashMap<String, MaterialPickingRecord>();
    }
}
