/*
 * Runs a task's request off the main thread and wraps the outcome in a Result. Success gives code
 * 0 with the message, and any exception, including a server refusal thrown by AccountApi, gives
 * code 1 with its message.
 */
package astar.lib.app.core.module.task;

import android.os.Handler;
import android.os.Looper;

import astar.lib.app.core.module.data.Result;

public class TaskRunnable implements Runnable {
    public final AccountTask task;
    public final String[] params;

    public TaskRunnable(AccountTask task, String[] params) {
        this.task = task;
        this.params = params;
    }

    @Override
    public void run() {
        Result result;
        try {
            result = new Result(0, task.request(params), task.type);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            result = new Result(1, String.valueOf(e.getMessage()), task.type);
        }
        // A second variable is needed because result is assigned twice, and a lambda may only
        // capture an effectively final local.
        Result delivered = result;
        // The listener field is read when the main thread runs the post, not when this runnable
        // was built.
        new Handler(Looper.getMainLooper()).post(() -> task.listener.onResult(delivered));
    }
}
