/*
 * Declares the operations a remote video receiver provides: switching receiving and rendering on
 * and off, protocol and codec selection, renderer attachment, delivery of encoded frames,
 * orientation handling, statistics and a timestamp. VideoReceiverImpl implements it; frames enter
 * through onFrameReceived and dispose releases everything.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.common.ReceiverStatistics;
import com.netease.nrtc.video.render.IVideoRender;

abstract public class BaseVideoReceiver
{
	abstract public void enableRendering(boolean enabled);
	abstract public void enableReceiving(boolean enabled);
	abstract public boolean isReceiving();

	abstract public void setProtocolVersion(int protocol);
	abstract public boolean scheduleRender();

	abstract public void dispose();

	abstract public boolean setupRenderer(IVideoRender renderer, boolean mirror, int scalingType);

	abstract public void setVideoCodecType(int type);
	abstract public void refreshVideoCodec();

	abstract public void onFrameReceived(int timestamp, byte[] frame, int size);

	abstract public void setDeviceOrientation(int orientation);
	abstract public void setVideoAutoRotate(boolean enabled);

	abstract public ReceiverStatistics getStatistics();

	abstract public boolean isHardwareDecoding();

	abstract public boolean setTimestamp(long timestamp);
}
