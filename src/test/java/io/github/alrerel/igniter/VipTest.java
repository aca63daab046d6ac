package io.github.alrerel.igniter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import astar.client.app.core.account.data.SessionState;
import io.github.alrerel.igniter.astar.service.VIPValidService;
import org.junit.Test;

public class VipTest extends AppTestBase {
    void check(String expectedValidTime) throws Exception {
        SessionState.validTime = "unchecked";
        vipService.onStartCommand(new Intent(app, VIPValidService.class), 0, 1);
        await(() -> expectedValidTime.equals(SessionState.validTime));
        drain();
    }

    @Test
    public void stopsPremiumLineWhenMembershipEnds() throws Exception {
        logIn("2099-12-31");
        chooseLine(3, 2);
        AstarMainActivity main = startMain();
        startProxy(main);
        Notification notification = shadowOf(vipService).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AstarMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        server.setValid(EMAIL, "0");
        long now = SystemClock.elapsedRealtime();
        check("0");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(now + 300000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs(), 1000);
        await(() -> proxyService.state == 3);
    }

    @Test
    public void keepsRunningOtherwise_stopsAfterThreeFailures() throws Exception {
        logIn("2099-12-31");
        chooseLine(3, 2);
        AstarMainActivity main = startMain();
        startProxy(main);
        check("2099-12-31");
        assertEquals(1, proxyService.state);

        server.setValid(EMAIL, "0");
        chooseLine(1, 1);
        check("0");
        assertEquals(1, proxyService.state);

        server.stop();
        for (int failures = 1; failures < 3; failures++) {
            int expected = failures;
            vipService.onStartCommand(new Intent(), 0, 1);
            await(() -> vipService.count == expected);
            assertEquals(1, proxyService.state);
        }
        vipService.onStartCommand(new Intent(), 0, 1);
        await(() -> proxyService.state == 3);
        assertEquals(0, (int) vipService.count);
    }
}
