/*
 * Drives the login, registration and password-reset screens against the account server. It checks
 * the toasts for local refusals and for server answers, the loading dialog around requests, and
 * which screen starts afterwards.
 */
package io.github.alrerel.igniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import astar.lib.app.core.util.AccountApi;
import io.github.alrerel.igniter.astar.login.FindPasswordActivity;
import io.github.alrerel.igniter.astar.login.LoginActivity;
import io.github.alrerel.igniter.astar.register.RegisterActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends AppTestBase {
    LoginActivity login;

    @Before
    public void openLogin() {
        // A fresh login screen for each test, built after the base class's @Before has started the
        // server.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    void submitLogin(String email, String password) {
        type(login, R.id.et_user_name, email);
        type(login, R.id.et_psw, password);
        // Fills both fields and clicks login, as a user would.
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginOpensMainScreen() throws Exception {
        AccountApi.post("/register", "email", EMAIL, "password", PASSWORD);
        submitLogin(EMAIL, PASSWORD);
        // The dialog shows as soon as the request is handed off, before the server answers.
        assertTrue(login.progressDialog.isShowing());
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(AstarMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // By the time the main screen is started, the dialog is dismissed and userData holds the
        // account.
        assertFalse(login.progressDialog.isShowing());
        assertTrue(prefs().getString("userData", "").contains(EMAIL));
    }

    @Test
    public void loginRefusals() throws Exception {
        // An empty password is refused locally with a toast, and no dialog is created, so
        // progressDialog is still null.
        submitLogin(EMAIL, "");
        assertEquals(app.getString(R.string.empty_field), toast());
        assertNull(login.progressDialog);

        submitLogin(EMAIL, PASSWORD);
        // A login for an unregistered account fails, and its message is shown as a toast with the
        // dialog closed again.
        await(() -> "Account not found".equals(toast()));
        assertFalse(login.progressDialog.isShowing());

        AccountApi.post("/register", "email", EMAIL, "password", PASSWORD);
        submitLogin(EMAIL, "wrong");
        await(() -> "Wrong password".equals(toast()));
        // None of the failed attempts started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void showPasswordTogglesCharacters() {
        CheckBox show = login.findViewById(R.id.cbDisplayPassword);
        // Each click flips the password field between visible and masked characters.
        show.performClick();
        assertTrue(login.passwordEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.performClick();
        assertTrue(login.passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    RegisterActivity openRegister() {
        login.findViewById(R.id.tv_register).performClick();
        // The register screen is built from the intent that login started.
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    void submitRegister(RegisterActivity register, String email, String password, String repeat) {
        type(register, R.id.er_user_name, email);
        type(register, R.id.er_psw, password);
        type(register, R.id.er_psw_r, repeat);
        register.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registerCreatesAccount() throws Exception {
        RegisterActivity register = openRegister();
        submitRegister(register, EMAIL, PASSWORD, PASSWORD);
        // Success finishes the register screen and shows the confirmation toast.
        await(register::isFinishing);
        assertEquals("Registered, please log in", toast());
        // Logging in through AccountApi proves the account exists, since post would throw
        // otherwise.
        AccountApi.post("/login", "email", EMAIL, "password", PASSWORD);
    }

    @Test
    public void registerRefusals() throws Exception {
        RegisterActivity register = openRegister();
        // Empty fields and mismatched passwords are refused locally before any request, so no
        // dialog exists yet.
        submitRegister(register, EMAIL, "", "");
        assertEquals(app.getString(R.string.empty_field), toast());
        submitRegister(register, EMAIL, PASSWORD, "other");
        assertEquals(app.getString(R.string.password_mismatch), toast());
        assertNull(register.progressDialog);

        // Registering the email first makes the next attempt fail with the duplicate message.
        AccountApi.post("/register", "email", EMAIL, "password", "first");
        submitRegister(register, EMAIL, PASSWORD, PASSWORD);
        await(() -> "Email already registered".equals(toast()));
        assertFalse(register.isFinishing());

        // The login link only closes the register screen.
        register.findViewById(R.id.tv_login).performClick();
        assertTrue(register.isFinishing());
    }

    void resetPassword(String email) {
        login.findViewById(R.id.tv_find_psw).performClick();
        // Find-password is started for a result; its intent builds the screen, and the result is
        // passed back to login by hand.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, request.intent).setup().get();
        type(find, R.id.fp_email, email);
        find.findViewById(R.id.fp_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        Intent result = shadowOf(find).getResultIntent();
        // Delivering the result lets login send the reset request for the returned email.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void passwordResetSendsNewPassword() throws Exception {
        resetPassword(EMAIL);
        // An unknown email is refused, and the failure message is toasted.
        await(() -> "Account not found".equals(toast()));

        AccountApi.post("/register", "email", EMAIL, "password", PASSWORD);
        resetPassword(EMAIL);
        // A registered email gets the success text from the app's resources, and the dialog is
        // closed again.
        await(() -> app.getString(R.string.rp_send_success).equals(toast()));
        assertFalse(login.progressDialog.isShowing());
    }
}
