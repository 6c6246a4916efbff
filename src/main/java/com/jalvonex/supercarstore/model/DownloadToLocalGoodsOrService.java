/*
 * Serializable entry linking a local goods id to cloud goods, cloud service item and cloud tag
 * ids.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DownloadToLocalGoodsOrService implements Serializable {
    public String goodsId;
    public String cloudGoodsId;
    public String cloudServiceItemId;
    public String cloudTagId;
}
