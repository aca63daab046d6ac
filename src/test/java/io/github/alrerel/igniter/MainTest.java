package io.github.alrerel.igniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.util.AccountApi;
import igniter.trojan.helper.common.TrojanHelper;
import io.github.alrerel.igniter.astar.login.LoginActivity;
import io.github.alrerel.igniter.astar.user.UserActivity;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainTest extends AppTestBase {
    @Test
    public void mainScreenShowsMembershipAndLine() throws Exception {
        logIn("2099-12-31");
        AstarMainActivity main = startMain();
        assertEquals(app.getString(R.string.user_vip_msg) + ": 2099-12-31", text(main, R.id.vip_data));
        assertEquals("  no proxy >", text(main, R.id.currentLine));
        assertTrue(new File(TrojanHelper.getCaCertPath()).exists());
        assertTrue(new File(TrojanHelper.getClashConfigPath()).exists());
        assertFalse(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("allow_lan", true));
        assertTrue(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).contains("enable_clash"));
        assertTrue(main.validServiceBinder.getService().listener != null);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void messagesAreShownAndClosed() throws Exception {
        logIn("0");
        AstarMainActivity main = startMain();
        assertEquals(app.getString(R.string.user_norm_msg), text(main, R.id.vip_data));
        assertEquals(app.getString(R.string.user_message), text(main, R.id.message_title));
        assertEquals("Welcome, " + EMAIL, text(main, R.id.message_show));
        main.messageCloseView.performClick();
        await(() -> main.messageView.getVisibility() == View.GONE);
        assertEquals(-1, AccountApi.post("/user", "email", EMAIL).getIntValue("messageId"));

        AstarMainActivity again = startMain();
        assertEquals(app.getString(R.string.sys_message), text(again, R.id.message_title));
        again.messageCloseView.performClick();
        assertEquals(View.GONE, again.messageView.getVisibility());
        assertEquals(",1,", prefs().getString("sysMessageIds", ""));
        assertEquals(0, (int) startMain().messageType);
    }

    @Test
    public void resumeChecksAChosenLineWithoutStarting() throws Exception {
        logIn("0");
        chooseLine(2, 1);
        AstarMainActivity main = startMain();
        assertEquals(" L >", text(main, R.id.currentLine));
        assertEquals(14432, SessionState.serverPort);
        assertEquals(3, proxyService.state);
    }

    @Test
    public void errorPaths() throws Exception {
        logIn("0");
        chooseLine(99, 1);
        AstarMainActivity main = startMain();
        assertEquals("  no proxy >", text(main, R.id.currentLine));
        assertEquals("", prefs().getString("currentLine", null));

        server.stop();
        main.messageCloseView.performClick();
        assertFalse(main.messageCloseView.isClickable());
        await(main.messageCloseView::isClickable);
        assertEquals(View.VISIBLE, main.messageView.getVisibility());
        assertTrue(toast() != null);
    }

    @Test
    public void userScreenLogsOut() throws Exception {
        logIn("2099-12-31");
        chooseLine(3, 2);
        AstarMainActivity main = startMain();
        startProxy(main);
        shadowOf(main).clickMenuItem(R.id.main_user);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, request.intent).setup().get();
        assertEquals(EMAIL, text(user, R.id.user_email));
        assertEquals(app.getString(R.string.user_vip_msg) + ": 2099-12-31", text(user, R.id.user_vip));

        user.findViewById(R.id.user_logout).performClick();
        assertFalse(prefs().contains("userData"));
        assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> proxyService.state == 3);
        mainController.pause().resume();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
