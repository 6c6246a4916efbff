/*
 * Runs BackgroundTasks on a fixed pool of looper-backed worker threads picked round robin, and
 * posts progress, result or cancellation back through a reply handler. Tasks are grouped by tag in
 * a WeakHashMap, and a task counts as canceled once its tag has no group or the task has left that
 * group's pending list. The path runs from enqueue, which adds the task to its group and sends a
 * TaskRunner message to a worker, to doInBackground on that worker, to a result or cancel message
 * handled by MainHandler. A successful result calls onPostExecute and then removes the task from
 * pending. Lock order is workers then groups.
 */
package app.task;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import event.EventHub;
import app.handler.WeakHandler;
import app.util3.Logger;

/**
 * 异步任务处理，它将一个异步任务分配到后台线程中执行，并且返回结果到UI线程。
 */
public class TaskExecutor<ProgressType, ResultType> {

	/**
	 * 异步任务组的编号序列
	 */
	private AtomicInteger groupIdSeq = new AtomicInteger(Integer.MIN_VALUE);

	/**
	 * Installed on each task by TaskRunner; true means the task's tag has no group or the task is
	 * no longer pending.
	 */
	public interface CancelChecker {
		boolean isCanceled();
	}

	/**
	 * Installed on each task by TaskRunner; forwards progress as a message to that task's reply
	 * handler.
	 */
	public interface ProgressListener<ProgressType> {
		void onProgress(ProgressType progress);
	}

	/**
	 * 结束消息消息
	 */
	private final static int POST_RESULT_CODE = 0x1;

	/**
	 * 进度消息
	 */
	private final static int POST_PROGRESS_CODE = 0x2;

	/**
	 * 取消消息
	 */
	private final static int POST_CANCEL_CODE = 0x3;

	/**
	 * 所有异步任务的集合
	 */
	private Map<Object, TaskGroup> groups = new WeakHashMap<Object, TaskGroup>();

	/**
	 * 工作线程的集合
	 */
	private LinkedList<WorkerThread> workers = new LinkedList<WorkerThread>();

	/**
	 * 主线程的消息处理程序
	 */
	private MainHandler handler;

	/**
	 * 判断异步任务是否已不在等待队列中（即已被取消）
	 */
	private boolean isAllowed(Object tag, BackgroundTask<?, ?> task) {
		synchronized (groups) {
			// Returns true, meaning canceled, when the tag has no group (removed, cleared, or its
			// weak key collected) or the task is no longer pending.
			TaskGroup group = groups.get(tag);
			return group == null ? true : !group.pendingTasks.contains(task);
		}
	}

	/**
	 * 取消所有还没有执行的异步任务
	 */
	public final void cancelAll() {
		// Queued worker messages are dropped first, so those tasks never run; clearing groups then
		// makes tasks already running report as canceled.
		removeAllCallbacks();
		synchronized (groups) {
			groups.clear();
		}
	}

	/**
	 * 删除某组异步任务
	 * 
	 * @param group
	 */
	public final void cancel(Object group) {
		synchronized (groups) {
			// Only the group entry goes; queued tasks of that tag still run on their worker, but
			// their result turns into onCancelled because their checker now sees no group.
			groups.remove(group);
		}
	}

	/**
	 * 删除所有工作线程的消息
	 */
	public final void removeAllCallbacks() {
		synchronized (workers) {
			for (WorkerThread worker : workers) {
				// A null token removes every queued message on that worker, across all tags.
				worker.getHandler().removeCallbacksAndMessages(null);
			}
		}
	}

	/**
	 * 获取当前等待队列的任务个数
	 */
	public final int getPendingCount() {
		// Tasks leave pending only through a delivered result or when their whole group is
		// removed, so canceled tasks stop counting together with their group.
		int count = 0;
		synchronized (groups) {
			for (TaskGroup group : groups.values()) {
				if (group != null) {
					count += group.pendingTasks.size();
				}
			}
			return count;
		}
	}

	protected void registerCancelOnDetach(Object tag, BackgroundTask<ProgressType, ResultType> task) {
		// When the tag is an EventHub subscriber, the destroy callback registered here cancels
		// that tag's group once EventHub invokes it.
		if (tag instanceof EventHub.EventSubscriber) {
			EventHub.register((EventHub.EventSubscriber) tag, task, new EventHub.DestroyCallback<EventHub.EventSubscriber>() {
				@Override
				public void onDestroy(EventHub.EventSubscriber handle, Object object) {
					cancel(handle);
				}
			});
		}
	}

	/**
	 * 销毁掉所有的后台线程
	 */
	public final void shutdown() {
		cancelAll();
		synchronized (workers) {
			for (WorkerThread worker : workers) {
				// Quitting each looper ends that worker's run loop; afterwards enqueue finds no
				// worker to pop.
				worker.getHandler().getLooper().quit();
			}
			workers.clear();
		}
	}

	/**
	 * 
	 * 执行异步任务，结果通过主线程的消息处理程序返回。
	 * 
	 * @param tag 任务所属的标识
	 * @param task 将被执行的异步任务
	 */
	public final void execute(Object tag, BackgroundTask<ProgressType, ResultType> task) {
		enqueue(tag, task, false);
	}

	/**
	 * 添加异步任务到等待队列中。
	 * 
	 * @param tag 任务所属的标识
	 * @param task 将被执行的异步任务
	 * @param pushUnique 是否为该任务创建以tag为宿主的消息处理程序来返回结果
	 */
	public final void enqueue(Object tag, BackgroundTask<ProgressType, ResultType> task, boolean pushUnique) {

		registerCancelOnDetach(tag, task);

		synchronized (workers) {
			// 轮调工作线程
			WorkerThread worker = workers.pop();
			workers.offer(worker);
			TaskGroup group;
			synchronized (groups) {
				// 提取异步任务的组
				group = groups.get(tag);
				// A tag's first task creates its group with the next id, starting at
				// Integer.MIN_VALUE + 1.
				if (group == null) {
					// 如果没有相同标识的组，创建一个新组
					group = new TaskGroup(groupIdSeq.addAndGet(1));
					groups.put(tag, group);
				}
				// 将异步任务加入到等待队列中
				group.pendingTasks.add(task);
			}
			// 将TaskRunner加入到工作队列
			Message msg = Message.obtain();
			// With pushUnique, replies for this task go through a new MainHandler built around the
			// tag instead of the shared one.
			MainHandler replyHandler = pushUnique ? new MainHandler(tag) : null;
			msg.obj = new TaskRunner(task, tag, replyHandler);
			// The group code is set as the message's what, but the worker's handler reads only
			// msg.obj.
			msg.what = group.messageCode;
			worker.getHandler().sendMessage(msg);
		}
	}

	public TaskExecutor(int nWorker) {
		for (int i = 0; i < nWorker; ++i) {
			Thread worker = new WorkerThread();
			worker.start();
			workers.offer((WorkerThread) worker);
		}
		// The shared reply handler is built with the executor itself as its master.
		handler = new MainHandler(this);
	}

	/**
	 * 该类封装了任务的组
	 */
	private class TaskGroup {
		final int messageCode;
		/**
		 * Tasks in arrival order; a task enqueued twice appears twice, and each delivered result
		 * removes one entry.
		 */
		final List<BackgroundTask<ProgressType, ResultType>> pendingTasks;

		TaskGroup(int code) {
			this.messageCode = code;
			pendingTasks = new ArrayList<BackgroundTask<ProgressType, ResultType>>();
		}
	}

	/**
	 * 工作线程
	 */
	private class WorkerThread extends Thread implements EventHub.EventSubscriber {
		private volatile WeakHandler<WorkerThread> handler;

		@Override
		public void run() {
			// prepare gives this thread a looper before the handler is created here; notifyAll
			// then wakes any getHandler caller, and loop processes messages until shutdown quits
			// the looper.
			Looper.prepare();
			handler = new WeakHandler<WorkerThread>(this) {
				@Override
				protected void onMessage(WorkerThread master, Message msg) {
					TaskRunner task = (TaskRunner) msg.obj;
					if (task != null) {
						task.execute();
					}
				}
			};
			synchronized (this) {
				notifyAll();
			}
			Looper.loop();
		}

		/**
		 * Waits until run has prepared the looper and made the handler, so a task executed right
		 * after the executor is constructed still reaches its worker.
		 */
		synchronized WeakHandler<WorkerThread> getHandler() {
			// If interrupted while waiting, the interrupt flag is restored and the loop exits,
			// returning whatever handler is set, which can still be null.
			while (handler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return handler;
		}
	}

	private class TaskRunner {
		Object tag;
		BackgroundTask<ProgressType, ResultType> task;
		WeakHandler<?> replyHandler;
		ResultType result;
		CancelChecker cancelChecker;
		ProgressListener<ProgressType> progressListener;

		TaskRunner(BackgroundTask<ProgressType, ResultType> t, Object tag, WeakHandler<?> handler) {
			result = null;
			cancelChecker = new CancelChecker() {
				@Override
				public boolean isCanceled() {

					// Checked both on the worker after doInBackground and on the reply side before
					// callbacks, so cancelling in between still takes effect.
					return TaskExecutor.this.isAllowed(TaskRunner.this.tag, TaskRunner.this.task);
				}
			};
			progressListener = new TaskExecutor.ProgressListener<ProgressType>() {
				@Override
				public void onProgress(ProgressType progress) {
					// Progress goes to the same handler that later carries the result or cancel
					// message.
					if (replyHandler != null)
						TaskRunner.this.sendProgress(replyHandler, progress);
					else
						TaskRunner.this.sendProgress(TaskExecutor.this.handler, progress);
				}
			};
			task = t;
			task.setCancelChecker(cancelChecker);
			task.setProgressListener(progressListener);
			this.tag = tag;
			replyHandler = handler;
		}

		private void sendCancel(WeakHandler<?> handler) {
			Message cancelMsg = Message.obtain();
			cancelMsg.obj = this;
			cancelMsg.what = POST_CANCEL_CODE;
			handler.sendMessage(cancelMsg);
		}

		private void sendProgress(WeakHandler<?> handler, ProgressType msg) {
			Message progressMsg = Message.obtain();
			ProgressMessage progressHandled = new ProgressMessage(this, msg);
			progressMsg.obj = progressHandled;
			progressMsg.what = POST_PROGRESS_CODE;
			handler.sendMessage(progressMsg);
		}

		private void sendResult(WeakHandler<?> handler) {
			Message resultMsg = Message.obtain();
			resultMsg.obj = this;
			resultMsg.what = POST_RESULT_CODE;
			handler.sendMessage(resultMsg);
		}

		public void execute() {

			// doInBackground runs to completion on the worker thread unless the task polls
			// isCanceled itself; only afterwards does the cancel check choose which message to
			// send.
			result = task.doInBackground();

			if (cancelChecker.isCanceled()) {
				if (replyHandler != null)
					sendCancel(replyHandler);
				else
					sendCancel(TaskExecutor.this.handler);
			} else {
				if (replyHandler != null)
					sendResult(replyHandler);
				else
					sendResult(TaskExecutor.this.handler);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class MainHandler extends WeakHandler<Object> {
		public MainHandler(Object master) {
			super(master);
		}

		@Override
		protected void onMessage(Object master, Message msg) {
			switch (msg.what) {
			case POST_RESULT_CODE:
				TaskRunner task = (TaskRunner) msg.obj;
				// Cancellation is checked again because the group may have been removed while the
				// result message was queued.
				if (task.cancelChecker.isCanceled()) {
					Logger.info("POST_RESULT_CODE", "onCancel");
					task.task.onCancelled();
				} else {
					// onPostExecute runs before the task is removed from pending, so inside it the
					// task still reports not canceled.
					task.task.onPostExecute(task.result);
					synchronized (groups) {

						TaskGroup group = groups.get(task.tag);
						if (group != null && group.pendingTasks != null) {
							group.pendingTasks.remove(task.task);
						}
					}
				}
				break;
			case POST_PROGRESS_CODE:
				ProgressMessage pHandler = (ProgressMessage) msg.obj;
				TaskRunner pTask = pHandler.task;
				// Progress that arrives after cancellation is dropped without a callback.
				if (!pTask.cancelChecker.isCanceled()) {
					pTask.task.onProgressUpdate(pHandler.value);
				}
				break;
			case POST_CANCEL_CODE:
				Logger.info("POST_CANCEL_CODE", "onCancel");
				task = (TaskRunner) msg.obj;
				// A cancel message always calls onCancelled, without checking again.
				task.task.onCancelled();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pairs a progress value with its runner, because a message carries a single obj.
	 */
	private class ProgressMessage {
		TaskRunner task;
		ProgressType value;

		ProgressMessage(TaskRunner t, ProgressType v) {
			task = t;
			value = v;
		}
	}
}
