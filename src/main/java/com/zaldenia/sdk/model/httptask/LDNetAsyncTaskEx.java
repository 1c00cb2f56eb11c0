/*
 * Runs a task once in the background, like the platform AsyncTask, but on a thread pool chosen by
 * the subclass. execute calls onPreExecute on the calling thread, stores the params on worker and
 * submits future, whose call runs doInBackground. When the future completes, done posts a result
 * or cancel message to the shared static handler. The handler then calls finish, which runs
 * onPostExecute and marks the task FINISHED, or it calls onCancelled. publishProgress travels
 * through the same handler to onProgressUpdate.
 */
package com.zaldenia.sdk.model.httptask;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 异步任务类
 */
public abstract class LDNetAsyncTaskEx<Params, Progress, Result> {
    public static final int MESSAGE_POST_RESULT = 0x1;
    public static final int MESSAGE_POST_PROGRESS = 0x2;
    public static final int MESSAGE_POST_CANCEL = 0x3;

    /**
     * Shared by every task. It is built with Handler's no-argument constructor when the class
     * initializes, so it uses the looper of the thread that first loads this class. onPostExecute,
     * onProgressUpdate and onCancelled all run on that thread.
     */
    public static final InternalHandler sHandler = new InternalHandler();

    /**
     * volatile because execute writes it on the calling thread, finish writes it on the handler
     * thread, and getStatus may read it from any thread.
     */
    public volatile Status status = Status.PENDING;

    //队列任务类
    public final WorkerTask<Params, Result> worker = new WorkerTask<Params, Result>() {
        public Result call() throws Exception {
            // params were stored by execute before the future was submitted.
            return doInBackground(params);
        }
    };

    public final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @SuppressWarnings("unchecked")
        public void done() {
            Message message;
            Result result = null;

            try {
                // An interrupt or any other Throwable leaves result null and still posts it.
                // ExecutionException is rethrown on the pool thread, so nothing is posted and
                // onPostExecute never runs.
                result = get();
            } catch (InterruptedException e) {
                Log.w(getClass().getSimpleName(), e);
            } catch (ExecutionException e) {
                throw new RuntimeException(
                        "An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // A cancelled task posts only the cancel message, with a null data array that the
                // handler never reads, so onPostExecute is skipped and status stays RUNNING.
                message = getHandler().obtainMessage(MESSAGE_POST_CANCEL,
                        new AsyncTaskResult<Result>(LDNetAsyncTaskEx.this,
                                (Result[]) null));
                message.sendToTarget();
                return;
            } catch (Throwable t) {
                ;
            }

            message = getHandler().obtainMessage(MESSAGE_POST_RESULT,
                    new AsyncTaskResult<Result>(LDNetAsyncTaskEx.this,
                            result));
            message.sendToTarget();
        }
    };

    /**
     * 实际的任务类, 用后台线程进行相关操作
     *
     * @param params
     * @return 操作的结果
     */
    public abstract Result doInBackground(Params... params);

    /**
     * 任务进度更新函数, 更新ui
     *
     * @param values
     */
    public void onProgressUpdate(Progress... values) {
    }

    /**
     * 任务开始前ui操作
     */
    public void onPreExecute() {
    }

    /**
     * 任务结束后ui操作
     *
     * @param result
     */
    public void onPostExecute(Result result) {
    }

    /**
     * 任务取消ui操作
     */
    public void onCancelled() {
    }

    //获取网络异步任务线程池
    public abstract ThreadPoolExecutor getExecutor();

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    //获取任务状态
    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    //设置任务结束
    public void finish(Result result) {
        // Passes null instead of the result when the future reports cancelled, and sets FINISHED
        // only after onPostExecute returns.
        onPostExecute(isCancelled() ? null : result);
        status = Status.FINISHED;
    }

    public static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            // Each message carries its own task, which lets one static handler serve every task.
            AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                case MESSAGE_POST_CANCEL:
                    result.task.onCancelled();
                    break;
            }
        }
    }

    /**
     * 运行输出异步任务
     *
     * @param params
     * @return
     */
    public final LDNetAsyncTaskEx<Params, Progress, Result> execute(Params... params) {
        // A task object runs only once: a call while RUNNING or FINISHED throws.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        status = Status.RUNNING;

        onPreExecute();

        worker.params = params;
        ThreadPoolExecutor exec = getExecutor();
        // With no executor the method returns null, but status is already RUNNING, so this object
        // can never be executed again.
        if (exec != null) {
            exec.execute(future);
            return this;
        }

        return null;
    }

    /**
     * 发布任务进度, 由onProgressUpdate处理
     *
     * @param values
     */
    public final void publishProgress(Progress... values) {
        // The values are wrapped with this task and delivered to onProgressUpdate on the handler's
        // thread.
        sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                new AsyncTaskResult<Progress>(this, values)).sendToTarget();
    }

    /**
     * 标志位
     */
    public static enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link LDNetAsyncTaskEx#onPostExecute} has finished.
         */
        FINISHED,
    }

    /**
     * 任务结果类
     *
     * @param <Data>
     */
    public static class AsyncTaskResult<Data> {
        /**
         * Raw type so the static handler can call back whichever task posted the message.
         */
        public final LDNetAsyncTaskEx task;
        public final Data[] data;

        @SuppressWarnings({"unchecked"})
        public AsyncTaskResult(LDNetAsyncTaskEx task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * 任务结果分发处理器
     */
    public static InternalHandler getHandler() {
        return sHandler;
    }

    /**
     * 任务线程类
     *
     * @param <Params>
     * @param <Result>
     */
    public static abstract class WorkerTask<Params, Result> implements Callable<Result> {
        /**
         * Filled by execute just before the future is submitted, then read by call on the pool
         * thread.
         */
        public Params[] params;
    }
}
