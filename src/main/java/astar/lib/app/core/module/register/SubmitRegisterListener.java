/*
 * Checks the register form on the main thread, then queues a REGISTERED task on the shared
 * executor with the register screen as listener, which receives the outcome.
 */
package astar.lib.app.core.module.register;

import android.view.View;
import android.widget.Toast;

import astar.client.app.core.task.pool.TaskExecutor;
import astar.lib.app.core.module.data.ResultType;
import astar.lib.app.core.module.task.AccountTask;
import astar.lib.app.core.module.task.TaskRunnable;
import astar.lib.app.core.ui.dialog.LoadingDialog;

import io.github.alrerel.igniter.R;
import io.github.alrerel.igniter.astar.register.RegisterActivity;

/**
 * Empty fields and unequal passwords are refused; else the account is registered while the
 * progress dialog shows.
 */
public class SubmitRegisterListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public SubmitRegisterListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String email = activity.userNameEdit.getText().toString().trim();
        String password = activity.passwordEdit.getText().toString();
        // The email is trimmed first, so whitespace alone is refused; the password is checked
        // untrimmed.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirmation is compared exactly as typed, so one trailing space makes the two
        // differ.
        if (!password.equals(activity.confirmPasswordEdit.getText().toString())) {
            Toast.makeText(activity, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        // Created once and reused, so repeated submits show the same dialog instead of stacking
        // new ones.
        if (activity.progressDialog == null) {
            activity.progressDialog = new LoadingDialog(activity);
        }
        activity.progressDialog.show();
        // The names "email" and "password" pair with params by position, so the order below must
        // match.
        AccountTask task = new AccountTask(ResultType.REGISTERED, "/register", "email", "password");
        task.listener = activity;
        String[] params = {email, password};
        // Queued on the single shared thread; the REGISTERED result reaches the activity as the
        // task's listener.
        TaskExecutor.Holder.INSTANCE.executor.execute(new TaskRunnable(task, params));
    }
}
