/*
 * Serializable wrapper around a list of VoiceSettingResult entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

//语音提醒接口所要返回的格式
public class VoiceSettingDetail implements Serializable {

    public List<VoiceSettingResult> voiceSettingDetails;


}
