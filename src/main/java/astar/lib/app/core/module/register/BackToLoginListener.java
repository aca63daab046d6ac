/*
 * finish closes only the register screen, and the login screen below it is left as it was.
 */
package astar.lib.app.core.module.register;

import android.view.View;

import io.github.alrerel.igniter.astar.register.RegisterActivity;

/**
 * The register screen is opened from login, so closing it returns there.
 */
public class BackToLoginListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public BackToLoginListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
