package app.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalvonex.supercarstore.fragment.ScanBaseFragment;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import app.camera.CameraManager;

/**
 * Runs the scan of a capture screen: starts the preview, decodes preview frames on a worker
 * thread until one holds a code, then hands the result to the screen's handleDecodeResult on the
 * main thread. A frame without a code asks for the next one.
 */
public final class CaptureHandler extends Handler {
    private static final int MSG_DECODE = 1;
    private static final int MSG_SUCCEEDED = 2;
    private static final int MSG_FAILED = 3;

    private final ScanBaseFragment fragment;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running;

    public CaptureHandler(ScanBaseFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // no code in this frame
        } catch (RuntimeException e) {
            // a frame of another size than the preview reported
        } finally {
            reader.reset();
        }
        if (result != null) {
            obtainMessage(MSG_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(MSG_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == MSG_SUCCEEDED) {
            running = false;
            fragment.handleDecodeResult((Result) message.obj, (Bitmap) null);
        } else if (message.what == MSG_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    /** Starts decoding again, as after a result was handled. */
    public void restartPreviewAndDecode() {
        running = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        if (fragment.getViewfinderView() != null) {
            fragment.getViewfinderView().refresh();
        }
    }

    /** Stops decoding and the preview, and waits for the worker thread to end. */
    public void quitSynchronously() {
        running = false;
        if (CameraManager.get() != null) {
            CameraManager.get().stopPreview();
        }
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(MSG_SUCCEEDED);
        removeMessages(MSG_FAILED);
    }

    public void quit() {
        quitSynchronously();
    }
}
