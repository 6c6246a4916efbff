/*
 * Stored-value list query filtering by client, usage, pay or custom pay type, deposit type, time
 * range, car, company and bill codes, with paging fields.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 储值列表request
 * 
 * 
 */
public class DepositListRequest implements Serializable {

    private static final long serialVersionUID = 674154831111127280L;

    public String clientId;
    public String usage;// 用途
    public String payType;// 支付类型
    public String depositType;// 0-储值，1-储值余额扣减，2-储值余额退还，3-储值余额结转

    public String startTime;
    public String endTime;
    /**
     * A primitive boolean, so it is false unless set.
     */
    public boolean isShowZeroBalance;
    public String carId;// 车牌ID
    /**
     * start and max are primitive ints that default to 0; this class does not tie them to
     * isNeedPaging, so how paging applies is left to the code reading the request.
     */
    public int start;
    public int max;
    public boolean isNeedPaging;
    public String companyId; // 只有中心公司筛选储值记录或者余额记录，有values的时候传分店公司ID
    public String depositBillCode;// 储值单号
    public String billCode;
    public String billId;// 开单ID
    public String customPayTypeId;//自定义支付类型

}
