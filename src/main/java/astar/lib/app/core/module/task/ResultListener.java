/*
 * Callback that TaskRunnable invokes on the main thread with a task's outcome.
 */
package astar.lib.app.core.module.task;

import astar.lib.app.core.module.data.Result;

public interface ResultListener {
    void onResult(Result result);
}
