/*
 * Copies one encoded frame out of a ByteBuffer into the sender's reusable byte array and fills the
 * sender's shared encodedFrame with it. While the sender is encoding, it then sets the picture id
 * and priority, writes a header chosen by packetFormat in front of the payload, and hands the
 * packet to the sender's listener. The encodeBuffer, packetBuffer and byteWriter arrays all live
 * on the sender and only grow, so each run overwrites what the previous run left in them.
 */
package com.netease.nrtc.video.receiver;

import java.nio.ByteBuffer;

import com.netease.nrtc.engine.impl.EncodedFrameListener;
import com.netease.nrtc.video.packet.VideoPacketizer.ByteWriter;

final class FrameEncodeTask implements Runnable {
    private final VideoSender sender;
    private final int length;
    private final ByteBuffer buffer;
    private final int width;
    private final int height;
    private final byte frameType;
    private final byte layer;
    private final long timestamp;
    private final int rotation;

    FrameEncodeTask(VideoSender sender, int length, ByteBuffer buffer, int width, int height,
                           byte frameType, byte layer, long timestamp, int rotation) {
        this.sender = sender;
        this.length = length;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.frameType = frameType;
        this.layer = layer;
        this.timestamp = timestamp;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        VideoSender sender = this.sender;
        int length = this.length;
        ByteBuffer buffer = this.buffer;
        int width = this.width;
        int height = this.height;
        byte frameType = this.frameType;
        byte layer = this.layer;
        long timestamp = this.timestamp;
        int rotation = this.rotation;
        sender.encoder.check();
        // The copy array is reallocated only when it is missing or shorter than length, so after a
        // large frame it stays large and dataLen, not the array length, marks the valid bytes.
        if (sender.encodeBuffer == null || sender.encodeBuffer.length < length) {
            sender.encodeBuffer = new byte[length];
        }
        // Rewinding before setting the limit makes the copy start at position 0 whatever the
        // caller has already read; if length exceeds the buffer's capacity, limit throws
        // IllegalArgumentException.
        buffer.rewind();
        buffer.limit(length);
        buffer.get(sender.encodeBuffer, 0, length);
        sender.encodedFrame.width = width;
        sender.encodedFrame.height = height;
        sender.encodedFrame.dataLen = length;
        sender.encodedFrame.data = sender.encodeBuffer;
        sender.encodedFrame.frameType = frameType;
        sender.encodedFrame.layer = layer;
        sender.encodedFrame.timestamp = timestamp;
        sender.encodedFrame.rotation = rotation;

        if (sender.isEncoding()) {
            sender.encoder.check();
            // The picture id advances on frames of type 1 and wraps back to 0 at 127.
            int maxPictureId = 127;
            // Only type-1 frames advance the counter, so other frames reuse the last id. A counter
            // at 126 steps to 127 and is reset to 0, giving ids 0 to 126.
            if (sender.encodedFrame.frameType == 1 && ++sender.pictureIdCounter == maxPictureId) {
                sender.pictureIdCounter = 0;
            }
            sender.encodedFrame.pictureId = sender.pictureIdCounter;
            sender.encodedFrame.temporalLayer = sender.temporalLayer;

            // Type-1 frames are always high priority. Any other frame qualifies only under a
            // nonzero packet format with an odd temporal layer and a layer of 0 or 1, for example
            // format 2, temporalLayer 3, layer 1.
            sender.encodedFrame.highPriority = false;
            if (sender.encodedFrame.frameType == 1) {
                sender.encodedFrame.highPriority = true;
            } else if (sender.packetFormat > 0 && (sender.encodedFrame.temporalLayer & 1) != 0 && (
                    sender.encodedFrame.layer == 0 || sender.encodedFrame.layer == 1)) {
                sender.encodedFrame.highPriority = true;
            }
            // The packet array is sized for the payload plus 24 extra bytes, which also covers the
            // 20 extra bytes that format 0 reserves.
            if (sender.packetBuffer == null || sender.packetBuffer.length < sender.encodedFrame.dataLen + 24) {
                sender.packetBuffer = new byte[sender.encodedFrame.dataLen + 24];
            }
            ByteWriter byteWriter = sender.byteWriter;
            byte[] packetBuffer = sender.packetBuffer;
            int packetFormat = sender.packetFormat;
            // The header layout depends on the packet format; an unknown format yields -1.
            int takeLen = -1;
            if (packetFormat != 0) {
                if (packetFormat != 1) {
                    if (packetFormat == 2) {
                        if (byteWriter.buffer.length < 24 + sender.encodedFrame.dataLen) {
                            byteWriter.buffer = new byte[24 + sender.encodedFrame.dataLen];
                        }
                        byteWriter.writer.wrap(byteWriter.buffer);
                        // Formats 1 and 2 begin with the constant 24, where format 0 begins with
                        // the payload length.
                        byteWriter.writer.put(24).put(sender.encodedFrame.timestamp);
                        byteWriter.writer.put((short) sender.encodedFrame.width).put((short) sender.encodedFrame.height);
                        byteWriter.writer.put(sender.encodedFrame.pictureId).put(sender.encodedFrame.frameType);
                        byteWriter.writer.put(sender.encodedFrame.layer);
                        int rotation2 = 0;
                        // Degrees are packed as a quarter-turn count: 90 becomes 1 and 270 becomes
                        // 3. Any value not listed here, such as 45 or -90, is sent as 0.
                        switch (sender.encodedFrame.rotation) {
                            case 0:
                                break;
                            case 90:
                                rotation2 = 1;
                                break;
                            case 180:
                                rotation2 = 2;
                                break;
                            case 270:
                                rotation2 = 3;
                                break;
                        }
                        byteWriter.writer.put((byte) rotation2);
                        byteWriter.writer.put(sender.encodedFrame.temporalLayer);
                        byteWriter.writer.put(sender.encodedFrame.data, sender.encodedFrame.dataLen);
                        takeLen = byteWriter.writer.writeTo(packetBuffer);
                    }
                } else {
                    if (byteWriter.buffer.length < 24 + sender.encodedFrame.dataLen) {
                        byteWriter.buffer = new byte[24 + sender.encodedFrame.dataLen];
                    }
                    byteWriter.writer.wrap(byteWriter.buffer);
                    byteWriter.writer.put(24).put(sender.encodedFrame.timestamp);
                    byteWriter.writer.put((short) sender.encodedFrame.width).put((short) sender.encodedFrame.height);
                    byteWriter.writer.put(sender.encodedFrame.pictureId).put(sender.encodedFrame.frameType);
                    // Format 1 writes a zero byte in the slot where format 2 writes the rotation
                    // code; this is the only difference between the two layouts.
                    byteWriter.writer.put(sender.encodedFrame.layer).put((byte) 0);
                    byteWriter.writer.put(sender.encodedFrame.temporalLayer);
                    byteWriter.writer.put(sender.encodedFrame.data, sender.encodedFrame.dataLen);
                    takeLen = byteWriter.writer.writeTo(packetBuffer);
                }
            } else {
                if (byteWriter.buffer.length < sender.encodedFrame.dataLen + 20) {
                    byteWriter.buffer = new byte[sender.encodedFrame.dataLen + 20];
                }
                byteWriter.writer.wrap(byteWriter.buffer);
                // Format 0 writes only the length, timestamp, width and height before the payload,
                // with no picture id, type, layer or temporal layer.
                byteWriter.writer.put(sender.encodedFrame.dataLen).put(sender.encodedFrame.timestamp);
                byteWriter.writer.put(sender.encodedFrame.width).put(sender.encodedFrame.height);
                byteWriter.writer.put(sender.encodedFrame.data, sender.encodedFrame.dataLen);
                takeLen = byteWriter.writer.writeTo(packetBuffer);
            }
            EncodedFrameListener encodedFrameListener = sender.listener;
            if (encodedFrameListener != null) {
                int i = 0;
                // The listener receives 2 for high-priority frames and 0 for all others.
                if (sender.encodedFrame.highPriority) {
                    i = 2;
                }
                encodedFrameListener.onEncodedFrame(sender.packetBuffer, takeLen, i);
                // The count rises only when a listener took the packet; with no listener, the
                // packet is built and then dropped.
                sender.frameCount++;
            }
        }
    }
}
