/*
 * Receives encoded remote video frames for one session, parses them by protocol version, and
 * decodes and renders them on a HandlerThread worker that the first received frame starts.
 * onFrameReceived queues each frame and posts FrameDecodeLoop, which registers a decoder on the
 * first key frame after the codec is marked dirty and hands frames to native code. Small per-field
 * monitors guard shared flags; workerLock guards the Handler and so decides whether work can be
 * posted at all. A watchdog, stopWorker, enableReceiving(false) or dispose tear the worker down,
 * and the next frame starts a fresh one.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.pool.ObjectPool;
import com.netease.nrtc.base.thread.HandlerUtils;
import com.netease.nrtc.base.thread.ThreadChecker;
import com.netease.nrtc.config.Config;
import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.utility.DeviceInfo;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.video.EncodedFrame;
import com.netease.nrtc.video.FrameQueue;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.VideoNativeCallback;
import com.netease.nrtc.video.codec.VideoCodecTypes;
import com.netease.nrtc.video.codec.VideoHardwareDecoderHelper;
import com.netease.nrtc.video.codec.VideoHardwareEncoderHelper;
import com.netease.nrtc.video.common.ReceiverStatistics;
import com.netease.nrtc.video.common.VideoCodecUtils;
import com.netease.nrtc.video.common.VideoSessionListener;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.EglFactory;
import com.netease.nrtc.video.packet.VideoPacket;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.InternalVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RendererEvents;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class VideoReceiverImpl extends BaseVideoReceiver implements VideoNativeCallback.Listener, RendererEvents
{
	private String tag = "VideoReceiver";

	/**
	 * Renderer callback; the listener call is moved onto the worker thread and dropped when no
	 * worker runs.
	 */
	@Override
	public void onFirstFrameRendered()
	{
		synchronized (workerLock) {
			if (workerHandler != null) {
				workerHandler.post(new FirstFrameNotifyTask(this));
			}
		}
	}

	private boolean isWorkerStarted()
	{
		synchronized (workerLock) {
			return workerHandler != null;
		}
	}

	private int getDeviceOrientation()
	{
		synchronized (orientationLock) {
			return deviceOrientation;
		}
	}

	private boolean isAutoRotate()
	{
		synchronized (autoRotateLock) {
			return autoRotate;
		}
	}

	/**
	 * Stops the decode loop and watchdog, releases native resources on the worker and quits its
	 * thread. Clearing workerHandler inside workerLock makes later posts skip and makes a second
	 * call return early. On the worker itself, for example from the watchdog, the release runs
	 * inline, because a posted task could not run while this thread waits for it.
	 */
	private void stopWorker()
	{
		Trace.sessionInfo(tag, getSessionId(), "try stop worker");

		final CountDownLatch latch = new CountDownLatch(1);
		final HandlerThread thread;
		final boolean onWorker;
		synchronized (workerLock) {
			if (workerHandler == null) {
				Trace.sessionInfo(tag, sessionId, "worker is already stopped");
				return;
			}
			decodeLoop.stopped.set(true);
			workerHandler.removeCallbacks(watchdog);
			thread = workerThread;
			onWorker = Thread.currentThread() == thread;
			if (!onWorker) {
				HandlerUtils.post(workerHandler, new WorkerReleaseTask(this, latch));
			}
			workerHandler = null;
		}
		if (onWorker) {
			new WorkerReleaseTask(this, latch).run();
		}
		// videoNative has been released, so the next worker must register a codec again on its
		// first key frame.
		synchronized (codecLock) {
			codecDirty = true;
		}

		// The thread is quit only after this wait, which gives the posted release task a chance to
		// run before the looper stops.
		HandlerUtils.awaitWithTimeout(latch, 200);

		// release worker thread
		thread.quit();

		Trace.sessionInfo(tag, getSessionId(), "stop worker done");
	}

	private int getProtocolVersion()
	{
		synchronized (protocolLock) {
			return protocolVersion;
		}
	}

	final long getSessionId()
	{
		synchronized (sessionLock) {
			return sessionId;
		}
	}

	/**
	 * Carries the callable's result from the worker back to runOnWorker; it stays false if the
	 * callable throws.
	 */
	private class ResultHolder
	{
		public boolean result;
	}

	/**
	 * Gives each new worker thread a distinct name suffix.
	 */
	static private AtomicInteger threadCounter = new AtomicInteger(0);
	Context context;
	VideoSessionListener listener;
	/**
	 * Guards renderer and nativeRenderer; worker tasks take it when they rebuild the native
	 * renderer wrapper.
	 */
	final Object rendererLock = new Object();
	// type of codec registered currently
	private int registeredCodec = 2;

	/**
	 * Log-once flags: each is set the first time its event happens and is not reset when the
	 * worker restarts.
	 */
	private boolean firstFrameReady = false;
	private boolean firstFrameReceived = false;
	private boolean firstIFrameReceived = false;

	private final Object workerLock = new Object();

	private Handler workerHandler;
	private HandlerThread workerThread;
	private long sessionId;
	private boolean receiving = false;
	private final Object receivingLock = new Object();
	private boolean rendering = false;
	private final Object renderingLock = new Object();
	private int protocolVersion;
	private final Object protocolLock = new Object();
	/**
	 * elapsedRealtime of the latest accepted frame, read by the watchdog.
	 */
	private AtomicLong lastFrameTime = new AtomicLong(0);
	private boolean mirror;
	private int scalingType;
	private int codecType = 5;
	/**
	 * Starts true so the first key frame registers a decoder. setVideoCodecType,
	 * refreshVideoCodec, stopWorker and a -13 hardware render result set it again.
	 */
	private boolean codecDirty = true;
	private final Object codecLock = new Object();
	/**
	 * Replaced whenever a worker starts; stopWorker sets its stopped flag so a loop that is
	 * running exits at its next check.
	 */
	private FrameDecodeLoop decodeLoop;
	private final Object sessionLock = new Object();
	private int deviceOrientation = 0;
	private final Object orientationLock = new Object();
	private boolean autoRotate = true;
	private final Object autoRotateLock = new Object();

	// statistics
	private long receivedFrames;
	private long renderedFrames;
	private int rotation;
	private int width;
	private int height;
	private final Object statsLock = new Object();
	/**
	 * Frames obtained here go back through recycle or recycleAll once they are dropped or decoded.
	 */
	private ObjectPool<EncodedFrame> framePool;
	private FrameQueue frameQueue;
	/*package*/ ThreadChecker threadChecker;
	private VideoPacket.Parser frameDecoder;
	VideoNative videoNative = new VideoNative();

	/**
	 * Holds the last value given to setTimestamp, so WorkerInitTask can apply it to a newly
	 * started worker.
	 */
	final Object timestampLock = new Object();
	long timestamp;

	private EglBase.Context eglContext;
	/**
	 * Created by setupDecoder when the EGL flag is on; WorkerReleaseTask releases it.
	 */
	EglBase eglBase;
	private final Object eglLock = new Object();
	/**
	 * Native wrapper around renderer whose pointer videoNative uses; rebuilt on the worker
	 * whenever the renderer changes.
	 */
	NativeVideoRenderer nativeRenderer = null;
	IVideoRender renderer = null;

	/**
	 * Only stores its arguments; no thread starts here, since the worker comes up with the first
	 * received frame.
	 */
	public VideoReceiverImpl(Context context, EglBase.Context eglContext,
	                         ObjectPool<EncodedFrame> pool,
	                         VideoSessionListener listener, long sessionId, int protocol)
	{
		synchronized (workerLock) {
			this.context = context;
			this.listener = listener;
			this.sessionId = sessionId;
			protocolVersion = protocol;

			framePool = pool;
			frameQueue = new FrameQueue();
			threadChecker = new ThreadChecker();
			frameDecoder = new VideoPacket.Parser();
			this.eglContext = eglContext;
		}

		Trace.sessionInfo(tag, sessionId, "create receiver");
	}

	/**
	 * Runs on the worker every 30 seconds. If no frame was accepted for more than 30000 ms it
	 * stops the worker, taking stopWorker's inline path; otherwise it reposts itself while a
	 * worker exists.
	 */
	private final Runnable watchdog = new Runnable() {
		@Override
		public void run() {
			if (SystemClock.elapsedRealtime() - lastFrameTime.get() > 30000) {
				Trace.sessionInfo(tag, getSessionId(), "worker died!");
				stopWorker();
				return;
			}

			synchronized (workerLock) {
				if (workerHandler != null) {
					workerHandler.postDelayed(this, 30000);
				}
			}
		}
	};

	/**
	 * Drains frameQueue on the worker, so one run handles every frame queued so far. It exits when
	 * the queue is empty or stopped is set; later posts from onFrameReceived run it again.
	 */
	private final class FrameDecodeLoop implements Runnable
	{
		private int renderResult = -1;
		/**
		 * Timestamp of the last frame passed on; -1 lets the first frame through, and equal
		 * timestamps are still accepted.
		 */
		private long lastTimestamp = -1;
		AtomicBoolean stopped = new AtomicBoolean(false);

		@Override
		public final void run()
		{
			threadChecker.check();

			long frameId;

			while (!stopped.get()) {
				EncodedFrame frame = frameQueue.poll();
				if (frame == null) {
					break;
				}
				frameId = frame.timestamp;
				// if the current frame is older than the last one, give up
				if (frameId < lastTimestamp) {
					framePool.recycle(frame);
					continue;
				}

				lastTimestamp = frameId;
				// With auto rotation on, the UI, frame and display rotations are summed modulo
				// 360. Example: orientation 90, frame rotation 90 and display rotation 0 give 270
				// + 90 + 0 = 360, so rotate is 0. Orientation 0 makes uiRotation 360, which the
				// modulo folds back.
				int rotate = 0;
				if (isAutoRotate()) {
					int uiRotation = 360 - getDeviceOrientation(); // UI rotation
					int camRotation = frame.rotation; // frame rotation
					int pinRotation = (360 - DisplayUtils.getDisplayRotation(context)) % 360; // display rotation
					rotate = (uiRotation + camRotation + pinRotation) % 360;
				}

				// Frames without a positive area are dropped before any decoder setup.
				if (frame.width * frame.height <= 0) {
					framePool.recycle(frame);
					continue;
				}

				if (!firstFrameReady) {
					Trace.info(tag, "onFirstFrameReadyForDecoder ->" + sessionId);
					if (listener != null) {
						listener.onFirstFrameReadyForDecoder(getSessionId());
					}
					firstFrameReady = true;
				}

				// A dirty codec is registered only on a key frame; until one arrives, other frames
				// still go to native code and codecDirty stays set. If a hardware registration
				// fails, hardware decoding is switched off in VideoCodecUtils' static settings and
				// registration is retried once. codecDirty is cleared whatever that retry returns.
				synchronized (codecLock) {
					if (codecDirty) {
						if (frame.keyFrame) {
							if (setupDecoder(frame.width, frame.height) != 0) {
								Trace.sessionError(tag, getSessionId(), "register codec failed!");
								if (VideoCodecUtils.isHardwareCodec(registeredCodec)) {
									Trace.sessionError(tag, getSessionId(), "codec fallback to sw!");
									VideoCodecUtils.setHardwareDecodingEnabled(false);
									VideoCodecUtils.preferHardwareDecoding.set(false);
									setupDecoder(frame.width, frame.height);
								}
							}
							codecDirty = false;
						}
					}
				}

				// With rendering off the frame skips native code but still counts as rendered,
				// because renderResult 0 takes the success branch.
				if (isRendering()) {
					renderResult = videoNative.onRemoteFrameRending(
							videoNative.nativeHandle,
							frame.data, frame.dataLen,
							frame.keyFrame, frame.width, frame.height,
							rotate, frame.frameTime);
				} else {
					renderResult = 0;
				}

				if (renderResult < 0) {
					if (isHardwareDecoding()) {
						// Only result -13 under hardware decoding turns hardware off and forces
						// re-registration. Other negative results just skip the count.
						if (renderResult == -13) {
							VideoCodecUtils.setHardwareDecodingEnabled(false);
							synchronized (codecLock) {
								codecDirty = true;
							}
						}
					}
				} else {
					synchronized (statsLock) {
						++renderedFrames;
					}
				}

				// Each frame reaching this point returns to the pool whatever the render result.
				framePool.recycle(frame);
			}
		}
	}

	/**
	 * Runs func on the worker and blocks the caller until it finishes, returning its Boolean
	 * result. The result is false when no worker exists, when the post is refused, or when func
	 * throws, because holder.result keeps its default.
	 */
	private boolean runOnWorker(Callable<Boolean> func)
	{
		final ResultHolder holder = new ResultHolder();

		CountDownLatch latch = new CountDownLatch(1);
		boolean posted;
		synchronized (workerLock) {
			if (workerHandler == null) {
				return false;
			}

			posted = workerHandler.post(() -> {
				try {
					holder.result = func.call();
				} catch (Exception e) {
				}
				latch.countDown();
			});
		}
		// The wait happens outside workerLock so that worker tasks can still take that lock.
		if (posted) {
			HandlerUtils.await(latch);
		}

		return holder.result;
	}

	/**
	 * Only a changed type marks the codec dirty; repeating the current type keeps the registered
	 * decoder.
	 */
	@Override
	public void setVideoCodecType(int type)
	{
		Trace.sessionInfo(tag, getSessionId(), "set video codec type -> " + type);

		synchronized (codecLock) {
			if (codecType != type) {
				codecType = type;
				codecDirty = true;
			}
		}
	}

	@Override
	public void setVideoAutoRotate(boolean enabled)
	{
		Trace.sessionInfo(tag, getSessionId(), "set video auto rotate");
		synchronized (autoRotateLock) {
			autoRotate = enabled;
		}
	}

	/**
	 * Native callback: records rotation for getStatistics, then notifies the listener on the
	 * worker; with no worker there is no notification.
	 */
	@Override
	public void setRotation(int rotation)
	{
		synchronized (statsLock) {
			this.rotation = rotation;
		}

		synchronized (workerLock) {
			if (workerHandler != null) {
				workerHandler.post(new RotationNotifyTask(this, rotation));
			}
		}
	}

	/**
	 * Stops the worker first, which detaches the renderer from native code before it is released
	 * here. It then clears both flags and returns queued frames to the pool; the stopWorker inside
	 * enableReceiving(false) returns early.
	 */
	@Override
	public void dispose()
	{
		stopWorker();
		enableReceiving(false);
		enableRendering(false);

		synchronized (rendererLock) {
			if (renderer != null) {
				renderer.release();
				renderer = null;
			}
		}

		framePool.recycleAll(frameQueue.drain());

		Trace.sessionInfo(tag, getSessionId(), "dispose receiver");
	}

	@Override
	public void refreshVideoCodec()
	{
		Trace.sessionInfo(tag, getSessionId(), "refresh video codec");
		synchronized (codecLock) {
			codecDirty = true;
		}
	}

	/**
	 * Turning receiving off also stops the worker; turning it on starts nothing, because the next
	 * frame starts the worker.
	 */
	@Override
	public void enableReceiving(boolean enabled)
	{
		Trace.sessionInfo(tag, getSessionId(), "enableReceiving ->" + enabled);

		synchronized (receivingLock) {
			receiving = enabled;
		}

		if (!enabled) {
			stopWorker();
		}
	}

	@Override
	public boolean isReceiving()
	{
		synchronized (receivingLock) {
			return receiving;
		}
	}

	@Override
	public void enableRendering(boolean enabled)
	{
		Trace.sessionInfo(tag, getSessionId(), "enableRending ->" + enabled);

		synchronized (renderingLock) {
			rendering = enabled;
		}
	}

	public boolean isRendering()
	{
		synchronized (renderingLock) {
			return rendering;
		}
	}

	@Override
	public void setProtocolVersion(int protocol)
	{
		Trace.sessionInfo(tag, getSessionId(), "set protocol ver -> " + protocol);

		synchronized (protocolLock) {
			protocolVersion = protocol;
		}
	}

	/**
	 * Parses, queues and schedules one raw frame, starting the worker when none runs. Ignored
	 * while receiving is off or frame is null. lastFrameTime is set before parsing, so even
	 * unparsable frames keep the watchdog from firing.
	 */
	@Override
	public void onFrameReceived(int timestamp, final byte[] frame, int frameLen)
	{
		if (isReceiving()) {
			if (frame == null) {
				return;
			}

			final long time = SystemClock.elapsedRealtime();
			lastFrameTime.set(time);

			EncodedFrame encodedFrame = framePool.obtain(frameLen);

			if (!firstFrameReceived) {
				Trace.info(tag, "onFirstFrameReceived ->" + sessionId);
				firstFrameReceived = true;
			}

			int dataLen = 0;
			// A version other than 0, 1 or 2 leaves dataLen at 0, so the frame is dropped below.
			switch (getProtocolVersion()) {
				case 2:
					dataLen = frameDecoder.parseV2(frame, frameLen, encodedFrame);
					break;
				case 1:
					dataLen = frameDecoder.parseV1(frame, frameLen, encodedFrame);
					break;
				case 0:
					dataLen = frameDecoder.parseV0(frame, frameLen, encodedFrame);
					break;
			}

			// drop the frame if it cannot be parsed properly
			if (dataLen <= 0) {
				framePool.recycle(encodedFrame);
				return;
			}

			encodedFrame.timestamp = timestamp;
			// set receive time
			encodedFrame.receiveTime = time;

			// For protocol 0 the type comes from the low five bits of raw byte 24: any value other
			// than 1 gives type 1, a key frame, and exactly 1 gives type 0. Other versions keep
			// the frameType left by the parse.
			if (getProtocolVersion() <= 0) {
				encodedFrame.frameType = (byte) ((1 != (frame[24] & 0x1F)) ? 1 : 0);
			}

			boolean isIFrame = (1 == encodedFrame.frameType);
			encodedFrame.keyFrame = isIFrame;

			if (!firstIFrameReceived) {
				if (isIFrame) {
					Trace.info(tag, "onFirstIFrameReceived ->" + sessionId);
					firstIFrameReceived = true;
				}
			}

			// ensure worker is started
			boolean workerCreated = false;
			// Starts a worker at urgent-display priority. WorkerInitTask goes to the front of the
			// queue so the thread checker, callback and renderer are ready before any decode loop
			// runs.
			synchronized (workerLock) {
				if (workerHandler == null) {
					workerThread = new HandlerThread("nrtc_video_receiver_" + threadCounter.getAndAdd(1), Process.THREAD_PRIORITY_URGENT_DISPLAY);
					workerThread.start();
					workerHandler = new Handler(workerThread.getLooper());
					decodeLoop = new FrameDecodeLoop();
					workerHandler.postAtFrontOfQueue(new WorkerInitTask(this));
					workerCreated = true;
				}
			}
			if (workerCreated) {
				// Frames queued for an earlier worker are discarded so the new decoder starts from
				// new input.
				framePool.recycleAll(frameQueue.drain());

				synchronized (workerLock) {
					if (workerHandler != null) {
						// The handler is checked again because stopWorker may have run since the
						// worker was created.
						workerHandler.postDelayed(decodeLoop, 10);
						workerHandler.postDelayed(watchdog, 30_000);
					}
				}
				Trace.sessionInfo(tag, getSessionId(), "start worker");
			}

			// An offer result of -1 flushes the whole queue and reports it, and -2 reports a
			// rejection. For any non-zero result the new frame is recycled and not counted.
			int ret = frameQueue.offer(encodedFrame);
			if (ret != 0) {
				if (ret == -1) {
					framePool.recycleAll(frameQueue.drain());
					if (listener != null) {
						listener.onQueueFlushed(sessionId);
					}
				}
				if (ret == -2) {
					if (listener != null) {
						listener.onFrameRejected(sessionId);
					}
				}
				framePool.recycle(encodedFrame);
				return;
			}

			synchronized (workerLock) {
				if (workerHandler != null) {
					workerHandler.post(decodeLoop);
				}
			}

			// Counted only after queuing, so dropped frames never reach receivedFrames.
			synchronized (statsLock) {
				++receivedFrames;
			}
		}
	}

	@Override
	public ReceiverStatistics getStatistics()
	{
		ReceiverStatistics ret = new ReceiverStatistics();
		synchronized (statsLock) {
			ret.receivedFrames = receivedFrames;
			ret.renderedFrames = renderedFrames;

			ret.rotation = rotation;
			ret.width = width;
			ret.height = height;
		}

		return ret;
	}

	/**
	 * Runs on the worker and registers a receive codec with native code, returning its status,
	 * which the caller treats as failure when non-zero. A configured decoder name wins. Next, type
	 * 4 is chosen when a hardware encoder is supported and the hardware-decoder-with-encoder key
	 * exists. Otherwise hardware is used only when preferred or for large frames.
	 */
	private int setupDecoder(int width, int height)
	{
		threadChecker.check();

		// create gl context
		if (Config.getBoolean(ConfigKeys.DECODER_USE_EGL)) {
			synchronized (eglLock) {
				EglBase.Context tempContext = eglContext;
				if (eglBase != null) {
					Trace.error(tag, "Egl context already set.");
					eglBase.release();
					eglBase = null;
				}

				eglBase = EglFactory.create(tempContext, EglBase.CONFIG_DEFAULT);
				videoNative.setEglContext(eglBase.getEglBaseContext());
			}
		}

		int codecType;
		ConfigKeys.Key externalCodec = ConfigKeys.DECODER_CODEC_NAME;

		if (Config.contains(externalCodec) && StringUtils.isNotEmpty((String) Config.get(externalCodec))) {
			codecType = VideoCodecTypes.fromName((String) Config.get(externalCodec));
		} else if (VideoHardwareEncoderHelper.isHardwareEncoderSupported() && Config.contains(ConfigKeys.HW_DECODER_WITH_HW_ENCODER)) {
			codecType = 4;
		} else {
			boolean useHw = false;
			if (!VideoCodecUtils.preferHardwareDecoding.get()) {
				// The long cast keeps the pixel product from overflowing. Above 153600 pixels,
				// hardware is used only below performance level 7 or above 307200 pixels. Example:
				// 640x480 is 307200, which is over the first limit but not the second, so it uses
				// hardware only below level 7; 1280x720 uses it at any level when supported.
				if (((long) width) * height > 480 * 320) {
					if (DeviceInfo.getPerformanceLevel() < 7 || ((long) width) * height > 640 * 480) {
						useHw = VideoHardwareDecoderHelper.isHardwareDecoderSupported();
					}
				}
			} else {
				// When hardware is preferred, support is refreshed and frame size is ignored.
				VideoHardwareDecoderHelper.refreshSupport();

				useHw = VideoHardwareDecoderHelper.isHardwareDecoderSupported();
			}

			if (!useHw) {
				codecType = 2;
			} else {
				codecType = 4;
			}
		}

		// Recorded before registering, so isHardwareDecoding reports the attempted type even on
		// failure; the decode loop's fallback depends on this.
		registeredCodec = codecType;

		return videoNative.registerReceiveCodec(
				videoNative.nativeHandle,
				codecType, width, height);
	}

	/**
	 * Attaches rtcRenderer to this session, or clears the renderer when it is null, and makes a
	 * running worker use it. A renderer already attached to this session only gets mirror and
	 * scaling updated and is not reinstalled; one attached to another session throws. Returns
	 * false when attaching, initialising or posting the update fails.
	 */
	@Override
	public boolean setupRenderer(IVideoRender rtcRenderer, boolean mirror, int type)
	{
		Trace.sessionInfo(tag, getSessionId(), "setup renderer");

		if (rtcRenderer != null) {
			if (rtcRenderer.isAttachedToSession()) {
				if (rtcRenderer.getAttachedSession() != getSessionId()) {
					throw new RuntimeException("render session conflict!");
				} else {
					if (!rtcRenderer.isExternalRender()) {
						InternalVideoRender renderer = (InternalVideoRender) rtcRenderer;
						renderer.setMirror(mirror);
						renderer.setScalingType(DisplayUtils.toScalingType(type));
						renderer.refreshLayout();
					}
					Trace.sessionInfo(tag, getSessionId(), "setup renderer done");
					return true;
				}
			} else {
				if (!rtcRenderer.attachToSession(getSessionId())) {
					Trace.sessionError(tag, getSessionId(), "try attachToSession session error");
					return false;
				}
			}

			if (!rtcRenderer.isExternalRender()) {
				InternalVideoRender renderer = (InternalVideoRender)rtcRenderer;
				renderer.init(eglContext, this);
				renderer.setMirror(mirror);
				renderer.setScalingType(DisplayUtils.toScalingType(type));
				renderer.refreshLayout();
			} else {
				if (!rtcRenderer.initialize()) {
					Trace.sessionError(tag, getSessionId(), "render init error");
					return false;
				}
			}
		}

		// The previous renderer is released before the new one is stored; mirror and scaling are
		// kept only for a non-null renderer.
		synchronized (rendererLock) {
			if (renderer != null) {
				renderer.release();
				renderer = null;
			}

			renderer = rtcRenderer;
			if (renderer != null) {
				this.mirror = mirror;
				scalingType = type;
			}
		}

		// With a worker running, RendererUpdateTask goes to the front of its queue and the caller
		// waits, so native code uses the new renderer before this returns. Without a worker,
		// WorkerInitTask picks the renderer up later.
		CountDownLatch latch = new CountDownLatch(1);
		boolean posted;
		synchronized (workerLock) {
			if (workerHandler == null) {
				// no work to do
				return true;
			}

			posted = workerHandler.postAtFrontOfQueue(
					new RendererUpdateTask(this, latch));
		}
		if (posted) {
			HandlerUtils.await(latch);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stores the timestamp for later workers. If a worker runs, TimestampUpdateTask applies it
	 * there and its result is returned; with no worker the result is true.
	 */
	@Override
	public boolean setTimestamp(final long timestamp)
	{
		synchronized (timestampLock) {
			this.timestamp = timestamp;
		}
		return !isWorkerStarted() || runOnWorker(new TimestampUpdateTask(this, timestamp));
	}

	/**
	 * Forwards native session status to the listener on the worker; dropped when no worker runs.
	 */
	@Override
	public void onSessionStatus(final long type, final boolean active, final String data)
	{
		synchronized (workerLock) {
			if (workerHandler != null) {
				workerHandler.post(new SessionStatusTask(this, type, active, data));
			}
		}
	}

	/**
	 * Stores width and height for getStatistics and forwards rotation only to the listener,
	 * notified on the worker.
	 */
	@Override
	public void setResolution(int width, int height, int rotation)
	{
		synchronized (statsLock) {
			this.width = width;
			this.height = height;
		}

		synchronized (workerLock) {
			if (workerHandler != null) {
				workerHandler.post(new ResolutionNotifyTask(this, width, height, rotation));
			}
		}
	}

	@Override
	public void setDeviceOrientation(int orientation)
	{
		Trace.sessionInfo(tag, getSessionId(), "setDeviceOrientation ->" + orientation);

		synchronized (orientationLock) {
			deviceOrientation = orientation;
		}
	}

	/**
	 * Posts a ScheduledRenderTask 10 ms later only while receiving and rendering are both on and a
	 * worker exists; returns whether it was posted.
	 */
	@Override
	public boolean scheduleRender()
	{
		if (!isReceiving() || !isRendering()) {
			return false;
		}

		synchronized (workerLock) {
			return workerHandler != null && workerHandler.postDelayed(new ScheduledRenderTask(this), 10);
		}
	}

	@Override
	public boolean isHardwareDecoding()
	{
		synchronized (codecLock) {
			return VideoCodecUtils.isHardwareCodec(registeredCodec);
		}
	}
}
