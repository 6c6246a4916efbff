package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//语音提醒详情信息
public class VoiceSettingResult implements Serializable {

    //语音提醒内容名称
    public String content;
    //语音提醒内容名称(英文)
    public String contentEnglishName;
    //该内容语音提醒设置的状态(该字段只有在获取语音提醒 的时候才有返回值，设置的时候不需要传该字段)
    public boolean isOpen;


}
