/*
 * Launches FindPasswordActivity through the login screen's loginLauncher, so the email comes back
 * as an activity result.
 */
package astar.lib.app.core.module.login;

import android.content.Intent;
import android.view.View;

import io.github.alrerel.igniter.astar.login.FindPasswordActivity;
import io.github.alrerel.igniter.astar.login.LoginActivity;

/**
 * Opens the screen that asks for the email; FindPasswordResultCallback gets it.
 */
public class FindPasswordClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public FindPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loginLauncher.launch(new Intent(activity, FindPasswordActivity.class));
    }
}
