/*
 * Serializable batch of cloud goods or service entries to download, tied to one car id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class DownloadToLocalGoodsOrServiceRequest implements Serializable {
    public List<DownloadToLocalGoodsOrService> cloudDatas;
    public String carId;
}
