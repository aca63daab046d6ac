/*
 * Registration screen. onCreate binds the name, password and confirm-password fields, and hands
 * the register button and the back-to-login link to SubmitRegisterListener and
 * BackToLoginListener, each built with this activity. Those listeners drive the request. onResult
 * always clears the loading dialog and shows the returned message, and it closes the screen only
 * when the code is 0.
 */
package io.github.alrerel.igniter.astar.register;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import astar.lib.app.core.module.data.Result;
import astar.lib.app.core.module.register.BackToLoginListener;
import astar.lib.app.core.module.register.SubmitRegisterListener;
import astar.lib.app.core.module.stack.ActivityCollector;
import astar.lib.app.core.module.task.ResultListener;
import astar.lib.app.core.ui.base.BaseActivity;

import io.github.alrerel.igniter.R;

public class RegisterActivity extends BaseActivity implements ResultListener {


    public EditText userNameEdit;
    public EditText passwordEdit;

    public EditText confirmPasswordEdit;
    public Button registerButton;
    public TextView loginText;


    /**
     * Not created in this class; onResult checks it for null before dismissing it.
     */
    public Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy so the shared activity list only holds live
        // instances.
        ActivityCollector.activities.add(this);


        setContentView(R.layout.activity_astar_register);
        userNameEdit = findViewById(R.id.er_user_name);
        passwordEdit = findViewById(R.id.er_psw);
        confirmPasswordEdit = findViewById(R.id.er_psw_r);
        registerButton = findViewById(R.id.btn_register);
        loginText = findViewById(R.id.tv_login);
        registerButton.setOnClickListener(new SubmitRegisterListener(this));
        loginText.setOnClickListener(new BackToLoginListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityCollector.activities.remove(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(Result result) {
        // The dialog is dismissed before either branch, so a failed request does not leave it
        // showing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (result.code != 0) {
            Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // On success the returned message is shown, and finish() closes the screen. On failure the
        // fields stay filled so the user can retry.
        Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show();

        finish();
    }
}
