/*
 * Reads the name and password fields and queues the VERIFIED task that starts the login, with
 * LoginActivity as its listener.
 */
package astar.lib.app.core.module.login;

import android.view.View;
import android.widget.Toast;

import astar.client.app.core.task.pool.TaskExecutor;
import astar.lib.app.core.module.data.ResultType;
import astar.lib.app.core.module.task.AccountTask;
import astar.lib.app.core.module.task.TaskRunnable;

import io.github.alrerel.igniter.R;
import io.github.alrerel.igniter.astar.login.LoginActivity;

/**
 * Reads the two fields and starts the verify step; an empty field is refused.
 */
public class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only the user name is trimmed; the password is taken exactly, so leading or trailing
        // spaces stay part of it.
        activity.userName = activity.userNameEdit.getText().toString().trim();
        activity.password = activity.passwordEdit.getText().toString();
        // Checked after trimming, so a name made only of spaces counts as empty.
        if (activity.userName.isEmpty() || activity.password.isEmpty()) {
            Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        LoginActivity.showProgressDialog(activity);
        // Only the email goes to "/verify"; the password stays in activity.password and is not
        // sent by this task.
        AccountTask task = new AccountTask(ResultType.VERIFIED, "/verify", "email");
        task.listener = activity;
        String[] params = {activity.userName};
        TaskExecutor.Holder.INSTANCE.executor.execute(new TaskRunnable(task, params));
    }
}
