/*
 * Each test gets a fresh account server on the port named in server_url, and the static state that
 * survives between tests is reset. Helpers create accounts and chosen lines directly through
 * AccountApi and the preferences. They also build the main screen with both services already bound
 * and drive UI flows that start other screens for a result. Work runs on the task executor, the
 * main looper and the proxy service, so drain pumps all three, and await repeats drain until a
 * condition holds.
 */
package io.github.alrerel.igniter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import astar.client.app.core.account.data.SessionState;
import astar.client.app.core.service.ProxyService;
import astar.client.app.core.task.pool.TaskExecutor;
import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.util.AccountApi;
import igniter.trojan.core.ProxyCore;
import io.github.alrerel.igniter.astar.line.LineListActivity;
import io.github.alrerel.igniter.astar.service.VIPValidService;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import stubs.server.AccountServer;

/**
 * Starts the account server stand-in for each test and plays the system's part for the services:
 * it creates them, hands their binders to bindService and delivers the proxy service's starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String EMAIL = "user@example.com";
    static final String PASSWORD = "secret";
    Application app;
    AccountServer server;
    ProxyService proxyService;
    VIPValidService vipService;
    ActivityController<AstarMainActivity> mainController;
    /**
     * Set by openList so a test can hand the list screen's result back to the main screen.
     */
    ShadowActivity.IntentForResult lineRequest;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port comes from the same server_url string AccountApi uses, so the app's requests
        // reach this server.
        server = AccountServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
        // Static state outlives a test, so the line check flag is cleared and any proxy core left
        // running is stopped.
        SessionState.skipLineCheck = false;
        ProxyCore.stop();
    }

    @After
    public void stopServer() throws Exception {
        // Drained first so that tasks still queued finish against the live server, not a stopped
        // one.
        drain();
        server.stop();
    }

    SharedPreferences prefs() {
        return PreferenceStore.getInstance().preferences;
    }

    void logIn(String validTime) throws Exception {
        // Registration and login go straight through AccountApi and skip the login screen; post
        // throws if either is refused.
        AccountApi.post("/register", "email", EMAIL, "password", PASSWORD);
        // Validity is set before logging in so the returned account data carries it; the tests
        // pass "0" for a non-member and a far date for a member.
        server.setValid(EMAIL, validTime);
        String user = AccountApi.post("/login", "email", EMAIL, "password", PASSWORD).getString("data");
        // Stored the way LoginTask stores it, so screens find a logged-in account.
        prefs().edit().putString("userData", user).commit();
    }

    void chooseLine(int id, int level) {
        // Writes currentLine in the same JSON shape LineTest reads back, with id and l taken from
        // the caller.
        prefs().edit().putString("currentLine", "{\"id\":" + id + ",\"name\":\"L\",\"img\":\"_unknown.png\",\"l\":" + level + "}").commit();
    }

    AstarMainActivity startMain() throws Exception {
        proxyService = Robolectric.setupService(ProxyService.class);
        vipService = Robolectric.setupService(VIPValidService.class);
        // Registers each service's binder so the main screen's bindService calls connect to these
        // exact instances.
        bind(new Intent(app, ProxyService.class), proxyService.onBind(new Intent()));
        bind(new Intent(app, VIPValidService.class), vipService.onBind(null));
        ShadowChoreographer.setPaused(true); // frames follow the clock: the pulse animation repeats forever
        mainController = Robolectric.buildActivity(AstarMainActivity.class).setup();
        shadowOf(app).clearStartedServices(); // binding records the intent as started too
        // Lets the tasks the main screen started during creation finish before the test goes on.
        drain();
        return mainController.get();
    }

    void bind(Intent intent, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    LineListActivity openList(AstarMainActivity main) {
        main.currentLineView.performClick();
        // The line list is started for a result; its intent is kept and reused to build the list
        // screen.
        lineRequest = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(LineListActivity.class, lineRequest.intent).setup().get();
    }

    static ListView listView(LineListActivity list) {
        return list.findViewById(R.id.list_view);
    }

    void startProxy(AstarMainActivity main) throws Exception {
        main.startStopButton.performClick();
        answerVpnConsent(main, Activity.RESULT_OK);
        // Waits until the service's state field reads 1 after consent.
        await(() -> proxyService.state == 1);
    }

    /** Plays the user's answer to the VPN consent screen that VpnService.prepare asked for. */
    void answerVpnConsent(AstarMainActivity main, int resultCode) throws Exception {
        // The consent screen is started asynchronously, so the test waits for it before answering.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, resultCode, null);
    }

    /** Lets the executor, the main thread and the started proxy service run what they were handed. */
    void drain() throws Exception {
        // Four rounds let a chain of hand-offs settle, each step needing the next round. For
        // example, a task ending on the executor posts its result to the main thread. That may
        // start the proxy service, and the service's start may queue more work.
        for (int round = 0; round < 4; round++) {
            // Blocks until an empty job has run on the executor.
            TaskExecutor.Holder.INSTANCE.executor.submit(() -> { }).get();
            // Runs main-looper messages due within the next 20 ms, such as posted task results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started;
            // Every recorded start is consumed. Only ProxyService starts are delivered, always
            // with start id 1, and the others are dropped.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(ProxyService.class.getName())) {
                    proxyService.onStartCommand(started, 0, 1);
                }
            }
        }
    }

    void await(BooleanSupplier condition) throws Exception {
        // Tries up to 500 times with a 10 ms sleep plus a drain each, roughly five seconds, then
        // asserts so that a timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            drain();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Text of the most recent toast, or null if none has been shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
