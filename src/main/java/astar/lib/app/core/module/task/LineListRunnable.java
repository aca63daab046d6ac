/*
 * Binds a LineListTask to the shared TaskRunnable run logic and adds nothing.
 */
package astar.lib.app.core.module.task;

public class LineListRunnable extends TaskRunnable {
    public LineListRunnable(LineListTask task, String[] params) {
        super(task, params);
    }
}
