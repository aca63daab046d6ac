package io.github.alrerel.igniter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import astar.client.app.core.account.data.SessionState;
import igniter.trojan.core.ProxyCore;
import igniter.trojan.helper.common.TrojanHelper;
import io.github.alrerel.igniter.astar.line.LineListActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ProxyTest extends AppTestBase {
    String button(AstarMainActivity main) {
        return main.startStopButton.getText().toString();
    }

    @Test
    public void startAndStop() throws Exception {
        logIn("0");
        chooseLine(1, 1);
        AstarMainActivity main = startMain();
        assertEquals(app.getString(R.string.button_service__start), button(main));
        startProxy(main);
        assertEquals(app.getString(R.string.button_service__stop), button(main));
        assertEquals("1", prefs().getString("conState", ""));
        assertTrue(ProxyCore.isRunning());


        main.startStopButton.performClick();
        await(() -> proxyService.state == 3);
        assertEquals(app.getString(R.string.button_service__start), button(main));
        assertEquals("0", prefs().getString("conState", ""));
        assertFalse(ProxyCore.isRunning());

        TrojanHelper.trojanConfig = new TrojanConfig();
        Robolectric.buildActivity(AstarMainActivity.class).setup();
        assertEquals(14431, TrojanHelper.trojanConfig.getRemotePort());
        assertEquals("pw-tokyo", TrojanHelper.trojanConfig.getPassword());
    }

    @Test
    public void choosingALineWhileConnectedRestartsOverIt() throws Exception {
        logIn("0");
        chooseLine(1, 1);
        AstarMainActivity main = startMain();
        startProxy(main);
        LineListActivity list = openList(main);
        drain();
        shadowOf(listView(list)).performItemClick(1);
        shadowOf(main).receiveResult(lineRequest.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        answerVpnConsent(main, Activity.RESULT_OK);
        await(() -> proxyService.state == 1 && TrojanHelper.trojanConfig.getRemotePort() == 14432);
        assertEquals(app.getString(R.string.button_service__stop), button(main));
    }

    @Test
    public void refusals() throws Exception {
        logIn("0");
        chooseLine(1, 1);
        AstarMainActivity main = startMain();
        main.vpnConnection.disconnect(main);
        main.startStopButton.performClick();
        await(() -> app.getString(R.string.proxy_restar).equals(toast()));
        assertTrue(main.vpnConnection.isServiceExist());

        main.startStopButton.performClick();
        answerVpnConsent(main, Activity.RESULT_CANCELED);
        drain();
        assertEquals(3, proxyService.state);
        assertEquals(app.getString(R.string.button_service__start), button(main));

        SessionState.serverAddress = "";
        main.startOrStopProxy();
        assertEquals(app.getString(R.string.invalid_configuration), toast());
        assertEquals(app.getString(R.string.button_service__start), button(main));

        chooseLine(3, 2);
        main.startStopButton.performClick();
        await(() -> "Premium line needs a membership".equals(toast()));
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertEquals(3, proxyService.state);
        assertEquals(app.getString(R.string.button_service__start), button(main));
    }
}
