/*
 * Serializable phone verification request. codeType, phoneCodeType and operator are plain strings,
 * and code, imageCode and smsCode each carry a separate kind of code.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ValidateCodeRequest implements Serializable {

    private static final long serialVersionUID = 8248112572066244463L;
    public String phone;
    public String codeType;
    public String code;//请求动态码，服务器判断，如果为空则不请求动态码
    public String imageCode;//图片验证码
    public String smsCode;//短信验证码
    public String operator;
    public String phoneCodeType;//手机验证码类型，"CHANGE_PHONE_OLD"、"CHANGE_PHONE_NEW"(更改手机号验证使用)

}
