/*
 * Binds a VipValidTask to the shared TaskRunnable run logic and adds nothing.
 */
package astar.lib.app.core.module.task;

public class VipValidRunnable extends TaskRunnable {
    public VipValidRunnable(VipValidTask task, String[] params) {
        super(task, params);
    }
}
