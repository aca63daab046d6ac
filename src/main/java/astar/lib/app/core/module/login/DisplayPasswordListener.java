/*
 * Switches the login password field between plain and masked text as the show-password box is
 * checked or unchecked.
 */
package astar.lib.app.core.module.login;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

import io.github.alrerel.igniter.astar.login.LoginActivity;

public class DisplayPasswordListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;

    public DisplayPasswordListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // HideReturnsTransformationMethod shows the text as typed; PasswordTransformationMethod
        // masks each character.
        activity.passwordEdit.setTransformationMethod(checked
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
    }
}
