/*
 * Turns the find-password screen's result into a RESET_PASSWORD task on the shared executor, and
 * the outcome reaches LoginActivity as the task's listener.
 */
package astar.lib.app.core.module.login;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import astar.client.app.core.task.pool.TaskExecutor;
import astar.lib.app.core.module.data.ResultType;
import astar.lib.app.core.module.task.AccountTask;
import astar.lib.app.core.module.task.TaskRunnable;

import io.github.alrerel.igniter.astar.login.LoginActivity;

/**
 * Runs the password reset for the email that the find-password screen returns.
 */
public class FindPasswordResultCallback implements ActivityResultCallback<ActivityResult> {
    public final LoginActivity activity;

    public FindPasswordResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A cancelled screen starts no request and shows no dialog.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        // Shown before the task is queued, so the dialog is up before any result can come back.
        LoginActivity.showProgressDialog(activity);
        // The parameter name "email" pairs with params by position, so params holds exactly one
        // value.
        AccountTask task = new AccountTask(ResultType.RESET_PASSWORD, "/reset", "email");
        task.listener = activity;
        String[] params = {result.getData().getStringExtra("email")};
        // Runs on the shared single thread, after any login or register task already queued.
        TaskExecutor.Holder.INSTANCE.executor.execute(new TaskRunnable(task, params));
    }
}
