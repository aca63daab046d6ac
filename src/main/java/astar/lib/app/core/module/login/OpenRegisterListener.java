/*
 * Starts the register screen on top of login with a plain startActivity, so no result comes back;
 * finishing it returns to this screen.
 */
package astar.lib.app.core.module.login;

import android.content.Intent;
import android.view.View;

import io.github.alrerel.igniter.astar.login.LoginActivity;
import io.github.alrerel.igniter.astar.register.RegisterActivity;

public class OpenRegisterListener implements View.OnClickListener {
    public final LoginActivity activity;

    public OpenRegisterListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
    }
}
