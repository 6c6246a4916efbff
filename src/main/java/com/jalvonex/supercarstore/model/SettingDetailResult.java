/*
 * Groups five separate setting models into one serializable result; each is an independent
 * reference, so any one left unset is simply null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SettingDetailResult implements Serializable {
	private static final long serialVersionUID = -7822819892239611883L;
	public ChainSettingModel chainSettingModel;
	public ReceptionSettingModel receptionSettingModel;
	public BillSettingModel billSettingModel;
	public VoiceSettingModel voiceSettingModel;
	public InventorySettingModel inventorySettingModel;

}
