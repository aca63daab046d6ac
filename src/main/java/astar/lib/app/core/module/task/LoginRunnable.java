/*
 * Binds a LoginTask to the shared TaskRunnable run logic and adds nothing.
 */
package astar.lib.app.core.module.task;

public class LoginRunnable extends TaskRunnable {
    public LoginRunnable(LoginTask task, String[] params) {
        super(task, params);
    }
}
