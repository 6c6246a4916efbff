/*
 * Base class for work that TaskExecutor runs on a worker thread: subclasses compute a result in
 * doInBackground, may publish progress, and receive result, progress or cancel callbacks through
 * the executor's reply handler.
 */
package app.task;

import app.util3.Logger;

/**
 * 可取消的异步任务抽象类
 */
public abstract class BackgroundTask<ProgressType, ResultType> {

	private TaskExecutor.CancelChecker cancelChecker;

	private TaskExecutor.ProgressListener<ProgressType> progressListener;

	public BackgroundTask() {
	}

	/**
	 * 判断当前任务是否已经取消
	 * 
	 */
	public boolean isCanceled() {
		if (cancelChecker == null) {
			Logger.info("isCanceled", "草泥马 cancelFlag==null!!!! ");
		}
		Logger.info("isCanceled", "cancelFlag=" + cancelChecker);
		// Until an executor attaches a checker the task reports itself as not canceled; afterwards
		// the answer comes from the executor's pending-task state.
		return cancelChecker == null ? false : cancelChecker.isCanceled();
	}

	/**
	 * 发布当前任务进度
	 * 
	 */
	protected void publishProgress(ProgressType progress) {
		if (progressListener != null) {
			progressListener.onProgress(progress);
		}
	}

	/**
	 * 在后台执行业务逻辑，该函数在子线程中执行
	 * 
	 * @return 返回业务执行的结果
	 */
	public abstract ResultType doInBackground();

	/**
	 * 当任务结束后返回结果，该函数在主线程中执行
	 * 
	 * @param result doInBackground中返回的结果
	 */
	public void onPostExecute(ResultType result) {

	}

	/**
	 * 当任务进度更新时调用
	 */
	public abstract void onProgressUpdate(ProgressType progress);

	/**
	 * 当任务取消时调用
	 */
	public abstract void onCancelled();

	/**
	 * Package-private; the executor's runner sets both hooks when the task is enqueued, before its
	 * message reaches a worker.
	 */
	void setCancelChecker(TaskExecutor.CancelChecker cancelChecker) {
		this.cancelChecker = cancelChecker;
	}

	void setProgressListener(TaskExecutor.ProgressListener<ProgressType> progressListener) {
		this.progressListener = progressListener;
	}
}
