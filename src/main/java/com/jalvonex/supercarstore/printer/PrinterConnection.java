/*
 * Manages one Bluetooth RFCOMM link to a printer and feeds it print jobs. Callers pass bytes, or
 * text encoded as GBK, to enqueueWrite. When state is CONNECTED it writes at once on writeRunner.
 * Otherwise it queues a PendingWrite and, unless a connect is already under way, starts a
 * ConnectTask on connectRunner. The ConnectTask connects as a client, falls back to listening as a
 * server when a device name is known, stores the socket streams and keeps reading to notice the
 * link dropping. Publishing CONNECTED starts a WriteTask that drains pendingWrites, which is
 * guarded by the PrinterConnection monitor; initAdapter must run before any static helper or
 * connect.
 */
package com.jalvonex.supercarstore.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import app.task.BackgroundTask;
import app.task.TaskExecutor;
import app.util3.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PrinterConnection {
	/**
	 * Tag passed to Logger by most log calls in this class.
	 */
	public static String TAG=
			"打印机";
    /**
     * 连接状态
     */
    public enum ConnectionState {
        /**
         * 无状态。当对象刚被创建时处在该状态。
         */
        NONE,
        /**
         * 等候连接。此状态下使用accept()监听来自其他蓝牙设备的连接的出现，并处理握手逻辑。
         */
        ACCEPTING,
        /**
         * 正在初始化到其他蓝牙设备的连接。
         */
        CONNECTING,
        /**
         * 连接已经建立。
         */
        CONNECTED,
        /**
         * 连接发生错误。连接的初始化、数据传输或握手等过程将导致此状态。
         */
        CONNECT_ERROR,
        /**
         * 连接已经建立，但是因为远程设备无法正常工作、断开、超出蓝牙通信距离等原因导致通信中断。
         */
        CONNECTION_LOST
    }

    /**
     * Shared by all instances; stays null until initAdapter runs, and after it when
     * getDefaultAdapter returns null, which hasAdapter reports.
     */
    private static BluetoothAdapter adapter;
    /**
     * Volatile because background task callbacks write it while enqueueWrite and connect read it
     * on the caller's thread.
     */
    private volatile ConnectionState state;

    /**
     * Assigned in runConnected and written by writeStream; disconnect closes only inputStream and
     * leaves this reference in place.
     */
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    private String uuid;
    private String address;
    private String deviceName;
    /**
     * Copy count that printData uses; only the full constructor sets it.
     */
    private int copies = 0;
    /**
     * Only stored and returned by the getter; nothing in this class calls it.
     */
    private ContentPrinter.PaperWidth statusListener;
    /**
     * Both runners are built with super(1), so connect tasks share one runner and write tasks
     * share another.
     */
    private ConnectTaskRunner connectRunner;
    private WriteTaskRunner writeRunner;
    
    public ContentPrinter.PaperWidth getStatusListener() {
		return statusListener;
	}

	/**
	 * FIFO of jobs waiting for a connection; every read and change happens inside synchronized on
	 * this instance.
	 */
	private List<PendingWrite> pendingWrites = new ArrayList<PendingWrite>();

    /**
     * 初始化
     * @param copies 要打印的数量
     * @param statusListener 打印的状态回调
     */
    @SuppressLint("HandlerLeak")
    public PrinterConnection(String deviceName, String uuid, String address, int copies,ContentPrinter.PaperWidth statusListener) {
        // These values are what printData later passes to enqueueWrite.
        this.uuid = uuid;
        this.address = address;
        this.deviceName = deviceName;
        this.copies = copies;
        this.statusListener = statusListener;
        this.connectRunner = new ConnectTaskRunner();
        this.writeRunner = new WriteTaskRunner();
        state = ConnectionState.NONE; // 设置初始状态。
    }
    /**
     * Leaves deviceName, uuid and address null, so instances built this way are used through the
     * overloads that take device details as arguments.
     */
    public PrinterConnection(){
        state = ConnectionState.NONE; // 设置初始状态。
        this.connectRunner = new ConnectTaskRunner();
        this.writeRunner = new WriteTaskRunner();
    }

    /**
     * 断开连接
     */
    private void disconnect() {
        // Connect tasks are cancelled before the input stream is closed. The blocked read in
        // runConnected then ends, and for a named device handleConnectFailure sees isCanceled and
        // does not start listening again.
        writeRunner.cancelAll();
        connectRunner.cancelAll();
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消搜索周围蓝牙。
     */
    public synchronized static boolean cancelDiscovery2() {
        // Like the other static helpers, this dereferences adapter and so requires initAdapter to
        // have run first.
        return adapter.cancelDiscovery();
    }

    /**
     * 获取已经配对的蓝牙设备
     */
    public synchronized static Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    public static void initAdapter() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean hasAdapter() {
        return adapter != null;
    }

    public static boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    public synchronized static boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    public synchronized static boolean startDiscovery() {
        return adapter.startDiscovery();
    }
    

    private void connect(String _deviceName, String _uuid, String address, StateCallback sccb, boolean force) {
        // Without force, a call while CONNECTED, CONNECTING or ACCEPTING does nothing, so repeated
        // print calls do not start a second connect; force skips this check.
        if (force || (state != ConnectionState.CONNECTED && state != ConnectionState.CONNECTING && state != ConnectionState.ACCEPTING)) {
            // A connect still pending is cancelled first; disconnect also cancels pending write
            // tasks and closes the current input stream.
            if (connectRunner.getPendingCount() > 0) {
                // 开始一个连接之前先清空所有未结束的连接操作。
                disconnect();
            }
            BluetoothDevice target = adapter
                    .getRemoteDevice(address);
            if (target == null) {
            	state =ConnectionState.CONNECT_ERROR;
                sccb.onStateChanged(ConnectionState.CONNECT_ERROR, "找不到指定的设备");
            } else {
            	// Set on the caller's thread before the task runs, so an enqueueWrite right after
            	// this only queues its job.
            	state =ConnectionState.CONNECTING;
                connectRunner.execute(this, new ConnectTask(target, _deviceName, _uuid, sccb));
            }
        }

    }
    /**
     * Background connect job. It reports every step as a StateMessage handled by onProgressUpdate,
     * which updates the outer state and the caller's StateCallback.
     */
    private class ConnectTask extends BackgroundTask<StateMessage, Object> {
        private StateCallback callback;
        private BluetoothSocket mmSocket;
        private BluetoothServerSocket mmServerSocket;
        private String _uuid;
		private String deviceName;
        public ConnectTask(BluetoothDevice _target, String _deviceName, String _uuid, StateCallback sccb) {
            this.callback = sccb;
            this._uuid = _uuid;
            this.deviceName = _deviceName;
            try {
                // Built on the caller's thread; on IOException mmSocket stays null, and
                // connectSocket later reports the same error again.
                mmSocket = _target.createRfcommSocketToServiceRecord(UUID.fromString(_uuid));
            } catch (IOException e) {
                publish(ConnectionState.CONNECT_ERROR, "打印机型号不兼容");
            }
        }
        @Override
        public void onProgressUpdate(StateMessage msg) {
        	// Copying the published state here keeps the state that enqueueWrite reads in line
        	// with what the callback was told.
        	state = msg.state;
            callback.onStateChanged(msg.state, msg.message);
            if (msg.state == ConnectionState.CONNECTED) {
                synchronized (PrinterConnection.this) {
                    // Starts a write task only when jobs were queued during connecting; its
                    // no-argument form has no stream and count 0, so it just drains the queue.
                    if (pendingWrites.size() != 0) {
                        writeRunner.execute(PrinterConnection.this, new WriteTask());
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            Logger.info(TAG,"连接任务被取消");
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
                if (mmServerSocket != null) {
                    mmServerSocket.close();
                }
            } catch (IOException e) {
                Logger.warnWithThrowable("BluetoothService", "close() of connect socket failed", e);
            }
            try {
                if (mmServerSocket != null) {
                    mmServerSocket.close();
                }
            } catch (IOException e) {
                Logger.warnWithThrowable("BluetoothService", "close() of connect socket failed", e);
            }
            state = ConnectionState.NONE;
            callback.onStateChanged(state, "任务被取消。");
        }

        @Override
        public Object doInBackground() {
            try {
                connectSocket();
            } catch (Exception e) {
                e.printStackTrace();
                // Any unexpected failure is handled like a cancel: sockets are closed and state
                // becomes NONE, which enqueueWrite treats as a reason to reconnect.
                this.onCancelled();
            }
            return null;
        }

        /**
         * Server-side fallback: registers a service record under deviceName and _uuid and waits
         * for the printer to connect back.
         */
        private Object listen2() {
            publish(ConnectionState.ACCEPTING, "打印机连接已经断开，正在尝试重连。");
            try {
            	if(deviceName==null)
            		Logger.info(TAG,"deviceName==null");
            	if(_uuid==null)
            		Logger.info(TAG,"uuid==null");
                this.mmServerSocket = adapter.listenUsingRfcommWithServiceRecord(deviceName,
                        UUID.fromString(_uuid));
            } catch (IOException e) {
                Logger.warnWithThrowable("BluetoothService", "listen() failed", e);
                publish(ConnectionState.CONNECT_ERROR, "无法找到指定的打印机或该型号不兼容。");
                return null;
            }
            if (this.isCanceled()) {
                return null;
            }
            if (this.isCanceled()) {
                return null;
            }
            try {
                publish(ConnectionState.ACCEPTING, "等待打印机响应中。。。");
                try {
                    // Waits at most 5000 ms; a timeout throws IOException, which is caught below
                    // and ends in the CONNECT_ERROR publish.
                    this.mmSocket = mmServerSocket.accept(5000);
                } finally {
                    mmServerSocket.close(); // one printer answers a listen; a later listen opens its own
                }
                if (this.isCanceled()) {
                    return null;
                }
                if (this.mmSocket != null) {
                    runConnected();
                    return null;
                }
            } catch (IOException e) {
                Logger.warnWithThrowable("BluetoothService", "accept() failed", e);
            }
            publish(ConnectionState.CONNECT_ERROR, "打印机无法响应，请尝试重启设备以检查设备是否正常。");
            return null;
        }

        private Object connectSocket() {
            publish(ConnectionState.CONNECTING, "开始连接打印机");
            // Null here means the constructor could not create the RFCOMM socket.
            if (this.mmSocket != null) {
                Logger.info("BluetoothService", "BEGIN mConnectThread");
                // Discovery is stopped before connecting because an ongoing scan slows RFCOMM
                // connections on Android.
                adapter.cancelDiscovery();
                if (this.isCanceled()) {
                    return null;
                }
                try {
                    this.mmSocket.connect(); // 连接打印机。
                } catch (IOException e) {
                	handleConnectFailure();
                    return null;
                }
                if (this.isCanceled()) {
                    return null;
                }
                runConnected();
            } else {
                publish(ConnectionState.CONNECT_ERROR, "打印机型号不兼容");
            }

            return null;
        }
        /**
         * 连接失败后的各种情况处理
         */
        private void handleConnectFailure() {
        	  try {
                  this.mmSocket.close();
              } catch (IOException e1) {
                  e1.printStackTrace();
              }
              // Without a device name no service record can be registered, so the failure is
              // final. With one, listen2 runs, and its runConnected can come back here after
              // another drop, so a named link keeps returning to listening until cancelled or a
              // step fails.
              if (this.deviceName == null) {
                  publish(ConnectionState.CONNECT_ERROR, "连接失败！如果多次出现，请尝试重启设备以检查设备是否正常。");
              } else {
                  if (!this.isCanceled()) {
                      this.listen2();  // 尝试建立服务连接。
                  }
              }
		}
        /**
         * Runs on the connect task's thread after a socket is open, and blocks there for as long
         * as the link lasts.
         */
        private Object runConnected(){
        	// 获取蓝牙通信的数据流。
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = this.mmSocket.getInputStream();
                tmpOut = this.mmSocket.getOutputStream();
            } catch (IOException e) {
            	 publish(ConnectionState.CONNECT_ERROR, "尝试连接打印机时发生意外终止。");
                 return null;
            }
           // 连接的准备已全部完成， 可以进行数据传输了。
            synchronized (PrinterConnection.this) {
                // Assigned under the same monitor that guards pendingWrites, before CONNECTED is
                // published, so the write task started on that message finds the streams set.
                outputStream = tmpOut;
                inputStream = tmpIn;
            }
            Logger.info("BluetoothService", "BEGIN mConnectedThread");

            // 发布成功连接的消息。
            publish(ConnectionState.CONNECTED, "打印机连接成功。");
            try {
				Logger.info(TAG,"开始读取输入流");
				// The loop only detects disconnection; each incoming byte is read into a throwaway
				// one-byte array and discarded.
				while (true) {
					int len = tmpIn.read(new byte[1]);
					Logger.info(TAG,"读取输入流数量"+len);
					// read on a one-byte array returns 1 per byte or -1 at end of stream, so len
					// <= 0 means the printer closed the link.
					if (len <= 0) {
						Logger.info(TAG,"开始读取输入流 读取完了");
						handleConnectFailure();
						break;
					}
					// Cancellation is checked only after a byte arrives; a silent link stays
					// blocked until disconnect closes the input stream.
					if(isCanceled())
						break;
				}
			} catch (IOException e) {
				Logger.info(TAG,"开始读取输入流 读取出错！！！");
				handleConnectFailure();
			}
            return null;
        }
        private void publish(ConnectionState state, String message) {
            super.publishProgress(new StateMessage(state, message));
        }

    }
    
   
    private static class WriteTaskRunner extends TaskExecutor<WriteProgress, Boolean> {
        public WriteTaskRunner() {
            super(1);
        }
    }
    /**
     * Write job in two modes: with a stream it prints that job count times and then drains the
     * queue; without one it only drains the queue.
     */
    private class WriteTask extends BackgroundTask<WriteProgress, Boolean> {
        private InputStream stream = null;
        private int count;
        private long length;
        private ProgressCallback callback = null;

        public WriteTask(InputStream stream, long len, int cnt, ProgressCallback cb) {
            this.stream = stream;
            this.count = cnt;
            this.length = len;
            this.callback = cb;
        }

        /**
         * Used from onProgressUpdate. callback stays null until the first queued job assigns it.
         */
        public WriteTask() {
        }

        @Override
        public void onProgressUpdate(WriteProgress wp) {
            // Each message carries its own callback, so a queued job reports to the callback it
            // was queued with, not the task's initial one.
            if (wp.state == ConnectionState.CONNECT_ERROR) {
                wp.callback.onStateChanged(wp.state, wp.message);
            } else {
                wp.callback.onProgress(wp.progress);
            }
        }

        @Override
        public void onCancelled() {
            if (callback != null) {
                callback.onFinished(false);
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
        	Logger.info("打印机对象","onPostResult result="+result);
            // After draining, callback holds the last queued job's callback, so that job's owner
            // receives the final result.
            callback.onFinished(result);
        }

        @Override
        public Boolean doInBackground()  {
            if (this.isCanceled()) {
                return false;
            }
            // The direct job is sent count times; with count 2 the same stream is written twice.
            for (int i = 0; i < count; ++i) {
                if (this.isCanceled()) {
                    return false;
                }
                if (stream != null) {
                    if (!writeStream(stream, length, callback)) {
                        return false;
                    }
                }
            }
            // After the direct job, jobs queued meanwhile, for example during an earlier connect,
            // are also written by this task.
            while (!this.isCanceled()) {
                PendingWrite pw = null;
                synchronized (PrinterConnection.this) {
                    // An empty queue is the only way this loop returns true.
                    if (pendingWrites.size() == 0) {
                        return true;
                    }
                    // The job is removed under the lock and written outside it, so enqueueWrite is
                    // not blocked during slow Bluetooth writes.
                    pw = pendingWrites.remove(0);
                }
                for (int j = 0; j < pw.count; ++j) {
                    if (this.isCanceled()) {
                        return false;
                    }
                    callback = pw.callback;
                    if (!writeStream(pw.stream, pw.length, pw.callback)) {
                        return false;
                    }
                }
            }
            // Reached only when the task is cancelled between queued jobs.
            return false;
        }

        /**
         * 向输出流写入数据，并实时更新数据的打印进度。
         */
        private boolean writeStream(InputStream inStream, long len, ProgressCallback callback)  {
            try {
                byte[] buffer = new byte[512];
                int total = 0;
                // reset rewinds a ByteArrayInputStream to its start, so every copy resends the
                // whole payload; its close has no effect, so the finally block does not stop the
                // next copy.
                inStream.reset();
                int bytes = inStream.read(buffer);
                while (bytes > 0) {
                    if (this.isCanceled()) {
                        return false;
                    }
                    // 将数据向输出流写入。
                    outputStream.write(buffer, 0, bytes);
                    total += bytes;
                    // 已写入的数据量占总量的比例
                    double prog = (double) total / len;
                    publishProgress(new WriteProgress(prog, ConnectionState.CONNECTED, "一切正常", callback));
                    bytes = inStream.read(buffer);
                }
            } catch (Exception e) {
                // Any failure, such as a write to a dropped link, is reported with progress 0 and
                // ends the task; jobs not yet removed stay in pendingWrites.
                publishProgress(new WriteProgress(0, ConnectionState.CONNECT_ERROR, "打印意外中断", callback));
                e.printStackTrace();
                return false;
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
    }

    /**
     * A state and message published by ConnectTask for onProgressUpdate.
     */
    private static class StateMessage {
        ConnectionState state;
        String message;

        StateMessage(ConnectionState s, String msg) {
            state = s;
            message = msg;
        }
    }
    /**
     * A job waiting for a connection: the payload stream, its byte length for progress, the number
     * of copies and the callback for its results.
     */
    private static class PendingWrite {
        InputStream stream;
        long length;
        int count;
        ProgressCallback callback;
        PendingWrite(InputStream s, long len, int cnt, ProgressCallback cb) {
            stream = s;
            length = len;
            count = cnt;
            callback = cb;
        }
    }
    private static class ConnectTaskRunner extends TaskExecutor<StateMessage, Object> {
        public ConnectTaskRunner() {
            super(1);
        }
    }
    /**
     * One progress or error report from WriteTask, carrying the callback of the job that produced
     * it.
     */
    private static class WriteProgress {
        double progress;
        ConnectionState state;
        String message;
        ProgressCallback callback;

        WriteProgress(double p, ConnectionState s, String m, ProgressCallback cb) {
            progress = p;
            state = s;
            message = m;
            callback = cb;
        }
    }
    /**
     * Adds per-chunk progress between 0 and 1 and the final result to the state reports.
     */
    public interface ProgressCallback extends StateCallback {
        public void onProgress(double i);

        public void onFinished(boolean success);
    }

    public interface StateCallback {
        public void onStateChanged(ConnectionState s, String msg);
    }
    /**
     * Central entry for printing. forceReconnect always reconnects and queues; otherwise the job
     * is written at once when connected, or queued and a connect started from NONE, CONNECT_ERROR
     * or CONNECTION_LOST.
     */
    public void enqueueWrite(String deviceName, String _uuid, String address, InputStream stream, long len,
                             int cnt, ProgressCallback cb, boolean forceReconnect) {
        if (forceReconnect) {
            synchronized (this) {
                // Earlier queued jobs are dropped, so after the forced reconnect only this job is
                // printed.
                pendingWrites.clear();
            }
            connect(deviceName, _uuid, address, cb, true);
        } else {
            // Direct path: the job goes straight to the write runner and is never queued.
            if (state == ConnectionState.CONNECTED) {
                writeRunner.execute(this, new WriteTask(stream, len, cnt, cb));
                return;
            } else if (state == ConnectionState.CONNECT_ERROR
                    || state == ConnectionState.CONNECTION_LOST
                    || state == ConnectionState.NONE) {
                // From CONNECTING or ACCEPTING no new connect starts; the job is only queued, and
                // the current attempt's CONNECTED message picks it up.
                connect(deviceName, _uuid, address, cb, false);
            }
        }
        synchronized (this) {
            pendingWrites.add(new PendingWrite(stream, len, cnt, cb));
        }
    }
    
    public void printText(String deviceName, String _uuid, String address, String text, int copies,
                          ProgressCallback cb, boolean forceReconnect) {
    	Logger.info(TAG,"print1");
        // Empty text prints nothing, and cb is never called.
        if (text.length() > 0) {
            byte[] bytes;
            try {
                // GBK uses one byte per ASCII character and two per Chinese character, so "AB中"
                // becomes 4 bytes; the fallback uses the platform default charset.
                bytes = text.getBytes("GBK");
            } catch (UnsupportedEncodingException ueex) {
                bytes = text.getBytes();
            }
            Logger.info(TAG,"print2");
            printBytes(deviceName, _uuid, address, bytes, copies, cb, forceReconnect);
        }
    }
    /**
     * 打印字节
     */
    public void printBytes(String deviceName, String _uuid, String address, byte[] payload,
                           int copies, ProgressCallback cb, boolean forceReconnect) {
        // The payload length becomes the total that writeStream divides by when computing
        // progress.
        enqueueWrite(deviceName, _uuid, address, new ByteArrayInputStream(payload), payload.length,
                copies, cb, forceReconnect);
    }
    public void printData(byte[] data, ProgressCallback progressCallback) {
        // Uses the device details and copy count stored by the full constructor.
        enqueueWrite(deviceName, uuid, address, new ByteArrayInputStream(data), data.length, copies, progressCallback, false);
    }
    /**
     * 重置并关闭连接与写入任务的执行器
     */
    public void close2(){
    	// reset cancels tasks and clears the queue before both executors are shut down.
    	reset();
    	connectRunner.shutdown();
    	writeRunner.shutdown();
    }
    
    
    public void reset(){
    	disconnect();
    	synchronized (this) {
            pendingWrites.clear();
        }
    }
    /**
     * Package-level accessors that give other classes in this package direct access to private
     * state, bypassing the locking that pendingWrites otherwise uses.
     */
    static BluetoothAdapter getAdapter() {
		return adapter;
	}

	static ConnectionState getState(PrinterConnection printerConnection) {
		return printerConnection.state;
	}

	static WriteTaskRunner getWriteRunner(
			PrinterConnection printerConnection) {
		return printerConnection.writeRunner;
	}

	static OutputStream getOutputStream(
			PrinterConnection printerConnection) {
		return printerConnection.outputStream;
	}

	static List getPendingWrites(
			PrinterConnection printerConnection) {
		return printerConnection.pendingWrites;
	}

	static void setState(PrinterConnection printerConnection,
			ConnectionState state) {
		printerConnection.state = state;
	}
	static void setInputStream(PrinterConnection printerConnection,
			InputStream inputStream) {
		printerConnection.inputStream = inputStream;
	}

	static void setOutputStream(PrinterConnection printerConnection,
			OutputStream outputStream) {
		printerConnection.outputStream = outputStream;
	}

}
