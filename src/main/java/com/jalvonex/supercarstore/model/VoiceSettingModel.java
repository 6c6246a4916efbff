package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//保存在本地的语音提醒设置
public class VoiceSettingModel implements Serializable {

    //预约提醒
    public boolean yuYue;

    //接车完成提醒
    public boolean jieCheWanCheng;

    //服务完成提醒
    public boolean fuWuWanCheng;

    //派工提醒
    public boolean paiGong;

    //到账提醒
    public boolean daoZhang;

    //结账完成提醒
    public boolean jieZhangWanCheng;
}
