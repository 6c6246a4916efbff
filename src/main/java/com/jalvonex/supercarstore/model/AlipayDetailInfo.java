package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AlipayDetailInfo implements Serializable{
    /**
     * Names keep the snake_case of the payment response keys.
     */
    public String code;// 结果码
    public String msg;// 出错的时候返回的提示消息文字
    public String app_id;// 应用id
    public String auth_app_id;// 授权应用id
    public String charset;// 请求使用的编码格式
    public String timestamp;// 时间戳
    public String out_trade_no;// 商户订单号
    /**
     * Amount stays a string, as in the response.
     */
    public String total_amount;// 订单实收款金额
    public String seller_id;// 收款支付宝用户ID
    public String trade_no;// 该笔交易在支付宝系统中的交易流水号
}
