/*
 * Serializable request wrapping a list of VoiceSettingResult entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

//语音提醒设置接口的请求格式
public class VoiceSettingDetailRequest implements Serializable {

    public List<VoiceSettingResult> voiceSettingDetails;// 语音提醒内容信息
}
