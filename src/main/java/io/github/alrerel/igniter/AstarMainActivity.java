/*
 * Main screen for a logged-in user: it starts and stops the proxy VPN, shows the chosen line and
 * VIP status, and displays user and system messages. onCreate checks the stored userData, wires up
 * views and result launchers, copies bundled files, and binds both the proxy service (through
 * vpnConnection) and VIPValidService. Service state reaches updateViews through onStateChanged and
 * onServiceConnected, and updateViews records it in proxyState, which startOrStopProxy branches
 * on. Background requests run on the shared TaskExecutor and report to onMessageResult, where
 * ACCOUNT_REFRESHED leads to a line check and LINE_CHECKED leads to startOrStopProxy. vpnService
 * is written by binder callbacks and read by the UI, always under stateLock.
 */
package io.github.alrerel.igniter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import astar.client.app.core.AppLog;
import astar.client.app.core.LineClickListener;
import astar.client.app.core.LineResultCallback;
import astar.client.app.core.MessageCloseListener;
import astar.client.app.core.StartStopClickListener;
import astar.client.app.core.StartupTask;
import astar.client.app.core.UserResultCallback;
import astar.client.app.core.VpnPermissionCallback;
import astar.lib.app.core.module.data.PreferenceStore;
import astar.client.app.core.account.data.ResultTypes;
import astar.client.app.core.account.data.SessionState;
import astar.client.app.core.account.data.TaskResult;
import astar.client.app.core.account.request.ConnectRequest;
import astar.client.app.core.account.request.ConnectRunnable;
import astar.client.app.core.account.request.LineCheckRequest;
import astar.client.app.core.account.request.LineCheckRunnable;
import astar.client.app.core.account.request.NoticeRequest;
import astar.client.app.core.account.request.NoticeRunnable;
import astar.client.app.core.account.request.TaskCallback;
import astar.client.app.core.account.request.UserInfoRequest;
import astar.client.app.core.account.request.UserInfoRunnable;
import astar.lib.app.core.module.stack.ActivityCollector;
import astar.client.app.core.account.util.LocaleHelper;
import astar.client.app.core.connection.ProxyConnection;
import astar.client.app.core.service.remote.IProxyService;
import astar.client.app.core.task.pool.BackgroundTask;
import astar.client.app.core.task.pool.TaskExecutor;
import astar.client.app.core.utils.ProxyUtils;

import igniter.trojan.helper.common.TrojanHelper;

import io.github.alrerel.igniter.astar.login.LoginActivity;
import io.github.alrerel.igniter.astar.service.VIPValidService;
import io.github.alrerel.igniter.astar.user.UserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class AstarMainActivity extends AppCompatActivity implements ProxyConnection.Callback, TaskCallback
{
  public ImageView waveOne;
  public ImageView waveTwo;
  public TextView messageView;
  public TextView messageTitleView;
  public TextView messageTitleBack;
  public TextView messageCloseView;
  public Button startStopButton;
  public ActivityResultLauncher<Intent> vpnLauncher;
  public ActivityResultLauncher<Intent> lineLauncher;
  public ActivityResultLauncher<Intent> userLauncher;
  public TextView currentLineView;
  public TextView vipDataView;
  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected; readers copy it under
   * stateLock and then make remote calls outside the lock.
   */
  public volatile IProxyService vpnService;
  /**
   * When true, the next transition to state 3 (stopped) immediately starts a new connect round
   * instead of showing the stopped view; updateViews clears it once used.
   */
  public Boolean restartPending;
  /**
   * Set by onResume before it calls fetchAccountInfo, so that the LINE_CHECKED result of that
   * refresh is consumed without toggling the proxy.
   */
  public Boolean suppressNextStop;
  public VIPValidService.LocalBinder validServiceBinder;
  /**
   * True from the moment startValidService runs until the VIP service disconnects; onResume checks
   * it to avoid starting the service twice, and onDestroy checks it before unbinding.
   */
  public Boolean serviceBound;
  public String userData;
  public Integer userMessageId;
  public String userMessage;
  public Integer sysMessageId;
  public String sysMessage;
  /**
   * 0 means no message is shown, 1 a user message and 2 a system message.
   */
  public Integer messageType;
  /**
   * Makes the notice and user-info fetch in onResume happen once; onStop clears it when
   * SessionState.keepLoadedData is 0, so the next resume fetches again.
   */
  public Boolean dataLoaded;
  /**
   * The last state passed to updateViews: -1 before any report, then 0 starting, 1 running, 2
   * stopping, 3 stopped, judging by the button text each one sets.
   */
  public int proxyState;
  public final ProxyConnection vpnConnection;
  public final Object stateLock;
  public ServiceConnection vipServiceConnection;
  
  /**
   * Two rings share one continuous expansion: the first grows from 1.0x to 1.4x while fading from
   * 1.0 to 0.5 alpha, and the second picks up at 1.4x to 1.8x and 0.5 to 0.1. Both repeat forever
   * (repeat count -1) and scale around their own centre (pivot type 1 at 0.5, 0.5). The 800 ms
   * duration on each set is also applied to the alpha animations, which set no duration of their
   * own.
   */
  public final void startPulseAnimation()
  {
    showWaves();

    AnimationSet firstAnimationSet = new AnimationSet(true);
    ScaleAnimation firstScaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, 1, 0.5f, 1, 0.5f);
    AlphaAnimation firstAlphaAnimation = new AlphaAnimation(1.0f, 0.5f);

    firstScaleAnimation.setDuration(800);
    firstScaleAnimation.setRepeatCount(-1);
    firstAlphaAnimation.setRepeatCount(-1);
    firstAnimationSet.setDuration(800);
    firstAnimationSet.addAnimation(firstScaleAnimation);
    firstAnimationSet.addAnimation(firstAlphaAnimation);

    waveOne.startAnimation(firstAnimationSet);
   
    AnimationSet secondAnimationSet = new AnimationSet(true);
    ScaleAnimation secondScaleAnimation = new ScaleAnimation(1.4f, 1.8f, 1.4f, 1.8f, 1, 0.5f, 1, 0.5f);
    AlphaAnimation secondAlphaAnimation = new AlphaAnimation(0.5f, 0.1f);

    secondScaleAnimation.setDuration(800);
    secondScaleAnimation.setRepeatCount(-1);
    secondAlphaAnimation.setRepeatCount(-1);
    secondAnimationSet.setDuration(800);
    secondAnimationSet.addAnimation(secondScaleAnimation);
    secondAnimationSet.addAnimation(secondAlphaAnimation);

    waveTwo.startAnimation(secondAnimationSet);
  }

  /**
   * Sends the stored account email to the server on the executor thread; this activity is the
   * request callback, so the answer comes back through onMessageResult.
   */
  public void fetchAccountInfo()
  {
    String user = JSON.parseObject(userData).getString("email");
    ConnectRequest request = new ConnectRequest(this);
    request.callback = this;
    String[] users = {user};
    TaskExecutor taskExecutor = TaskExecutor.Holder.INSTANCE;
    ConnectRunnable runnable = new ConnectRunnable(request, users);
    taskExecutor.executor.execute(runnable);
  }

  /**
   * Copies the reference under the lock and makes the IPC call outside it, so a slow service never
   * holds stateLock. Only state 1 counts as connected; a null service or a RemoteException gives
   * false.
   */
  public final boolean isConnected()
  {
    IProxyService service;
    synchronized (stateLock)
    {
      service = vpnService;
    }
    if (service != null)
    {
      try
      {
        if (service.getState() == 1)
        {
          return true;
        }
      }
      catch (RemoteException remoteException)
      {
        remoteException.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Shows the placeholder line and clears the stored selection with a synchronous commit, so later
   * reads of currentLine see the empty value at once.
   */
  public final void resetProxyLine()
  {
    setCurrentLine(" no proxy", "_unknown.png");
    PreferenceStore.getInstance().preferences.edit().putString("currentLine", "").commit();
  }

  /**
   * Branches on proxyState: -1, 0 and 3 start the proxy, while 1 and 2 stop it. State 0 is
   * included, so a connect round begun with updateViews(0), as updateViews does for
   * restartPending, still reaches the start path.
   */
  public final void startOrStopProxy()
  {
    Log.i("AstarMainActivity", "startOrStopProxy start " + proxyState + " connection.isServiceExist() = " + vpnConnection.isServiceExist());
    switch (proxyState)
    {
      case -1:
      case 0:
      case 3:
      {
        // Without a bound service the start cannot go ahead, so the connection is told its binder
        // died, the user is asked to retry, and nothing is written.
        if (!vpnConnection.isServiceExist())
        {

          Log.i("AstarMainActivity", "startOrStop Intent start connection.isServiceExist() = " + vpnConnection);
          vpnConnection.binderDied();
          Toast.makeText(this, R.string.proxy_restar, Toast.LENGTH_LONG).show();
          return;
        }
        // The shared running config is filled from the server address, port and password in
        // SessionState, with SNI equal to the address, IPv6 off and certificate checks on. It is
        // validated only after every field is set.
        TrojanConfig runningConfig = TrojanHelper.trojanConfig;
        runningConfig.setRemoteServerRemark("");
        runningConfig.setRemoteAddr(SessionState.serverAddress);
        runningConfig.setSNI(SessionState.serverAddress);
        runningConfig.setRemotePort(SessionState.serverPort);
        runningConfig.setPassword(SessionState.serverPassword);
        runningConfig.setEnableIpv6(false);
        runningConfig.setVerifyCert(true);
        
        if (!TrojanHelper.trojanConfig.isValidRunningConfig())
        {
          Toast.makeText(this, R.string.invalid_configuration, Toast.LENGTH_LONG).show();
          updateViews(3);
          return;
        }
        // A failed write is only logged, and the code still goes on to apply the config file at
        // that path.
        String filePath = TrojanHelper.getConfigPath();
        String jsonConfig = runningConfig.generateTrojanConfigJSON();
        File file = new File(filePath);
        try (FileOutputStream fos = new FileOutputStream(file))
        {
          fos.write(jsonConfig.getBytes());
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        TrojanHelper.applyConfigFile(TrojanHelper.getConfigPath());
        // VpnService.prepare returns an intent only when the user has not yet granted VPN consent;
        // the launcher sends its result to the VpnPermissionCallback registered in onCreate. A
        // null intent means consent already exists, so the service starts directly.
        Intent intent = VpnService.prepare(getApplicationContext());
        Log.i("AstarMainActivity", "startOrStop Intent pending " + intent + " connection.isServiceExist() = " + vpnConnection.isServiceExist());
        if (intent != null)
        {
          vpnLauncher.launch(intent, null);
          //进入vpn设置界面
        }
        else
        {
          ProxyUtils.startProxyService(getApplicationContext());
        }
        Log.i("AstarMainActivity", "startOrStop Intent end " + intent + " connection.isServiceExist() = " + vpnConnection.isServiceExist());
        break;
      }
      case 1:
      case 2:
      {
        ProxyUtils.stopProxyService(getApplicationContext());
        break;
      }
    }
  }

  /**
   * The state is stored before any view work, so a later startOrStopProxy branches on it. States 1
   * and 3 and the default case also persist conState as "1" or "0".
   */
  public final void updateViews(final int proxyState)
  {
    this.proxyState = proxyState;
    Log.i("AstarMainActivity", "startOrStopProxy updateViews " + proxyState);
    switch (proxyState)
    {
      case 0:
      {
        startStopButton.setText(R.string.button_service__starting);
        startStopButton.setEnabled(false);
        startStopButton.setBackgroundResource(R.drawable.con_button_style);
        break;
      }
      case 1:
      {
        startStopButton.setText(R.string.button_service__stop);
        startStopButton.setEnabled(true);
        startStopButton.setBackgroundResource(R.drawable.discon_button_style);
        stopAnimations();
        showWaves();
        PreferenceStore.getInstance().preferences.edit().putString("conState", "1").commit();
        break;
      }
      case 2:
      {
        startStopButton.setText(R.string.button_service__stopping);
        startStopButton.setEnabled(false);
        startStopButton.setBackgroundResource(R.drawable.discon_button_style);
        break;
      }
      case 3:
      {
        startStopButton.setText(R.string.button_service__start);
        startStopButton.setEnabled(true);
        startStopButton.setBackgroundResource(R.drawable.con_button_style);
        PreferenceStore.getInstance().preferences.edit().putString("conState", "0").commit();
        // Restart path: the pulse starts, the recursive call puts the view into state 0
        // (starting), and fetchAccountInfo begins a new round. The early return keeps the waves
        // visible instead of hiding them.
        if (restartPending)
        {
          restartPending = Boolean.FALSE;
          startPulseAnimation();
          updateViews(0);
          fetchAccountInfo();
          return;
        }
        stopAnimations();
        hideWaves();
        break;
      }
      // Covers -1 and any other value the service may report, and shows the same idle view as
      // state 3 without the restart check.
      default:
      {
        startStopButton.setText(R.string.button_service__start);
        startStopButton.setEnabled(true);
        startStopButton.setBackgroundResource(R.drawable.con_button_style);
        PreferenceStore.getInstance().preferences.edit().putString("conState", "0").commit();
        stopAnimations();
        hideWaves();
      }
    }
  }

  /**
   * Android O and later need startForegroundService to start a service from the app. The flag is
   * set before binding, so onDestroy unbinds even if onServiceConnected has not yet run.
   */
  public final void startValidService()
  {
    Log.i("AstarMainActivity", "startUserValidService");
    
    serviceBound = Boolean.TRUE;
    Intent serviceIntent = new Intent(getApplicationContext(), VIPValidService.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      getApplicationContext().startForegroundService(serviceIntent);
    }
    else
    {
      getApplicationContext().startService(serviceIntent);
    }
    // Binding as well as starting is what delivers the binder whose service receives
    // the listener.
    bindService(serviceIntent, vipServiceConnection, Context.BIND_AUTO_CREATE);
  }

  public final void stopAnimations()
  {
    waveOne.clearAnimation();
    waveTwo.clearAnimation();
  }

  public final void hideWaves()
  {
    waveOne.setVisibility(View.GONE);
    waveTwo.setVisibility(View.GONE);
  }

  public final void showWaves()
  {
    waveOne.setVisibility(View.VISIBLE);
    waveTwo.setVisibility(View.VISIBLE);
  }

  /**
   * setCompoundDrawables uses the drawable's bounds as given, so the image is fixed at 72x72
   * pixels before it is attached. The label is padded, giving " name >".
   */
  public final void setCurrentLine(String line, String image)
  {
    currentLineView.setText(" " + line + " >");
    Drawable drawable = TrojanHelper.loadAssetDrawable(this, image);
    drawable.setBounds(0, 0, 72, 72);
    currentLineView.setCompoundDrawables(drawable, null, null, null);
  }

  /**
   * Only the exact string "0" in SessionState.validTime selects the normal label and icon. Any
   * other value, null included, is shown after the VIP label together with the VIP icon.
   */
  public final void updateVipText()
  {
    String image;

    String label = getString(R.string.user_norm_msg);
    vipDataView.setText(label);

    if (!"0".equals(SessionState.validTime))
    {
      vipDataView.setText(getString(R.string.user_vip_msg) + ": " + SessionState.validTime);
      image = "link_vip.png";
    }
    else
    {
      image = "link_norm.png";
    }
    Drawable drawable = TrojanHelper.loadAssetDrawable(this, image);
    drawable.setBounds(0, 0, 64, 64);
    vipDataView.setCompoundDrawables(drawable, null, null, null);
  }

  /**
   * Clears only the user message fields and the shared message views. sysMessage and sysMessageId
   * keep their values.
   */
  public final void clearMessage()
  {
    userMessage = "";
    userMessageId = -1;
    messageTitleBack.setVisibility(View.GONE);
    messageTitleView.setText("");
    messageTitleView.setVisibility(View.GONE);
    messageCloseView.setVisibility(View.GONE);
    messageView.setVisibility(View.GONE);
    messageView.setText("");
    messageType = 0;
  }

  /**
   * Any proxy mode other than 0 counts as Clash enabled. The flag is written through the app's
   * preferences content provider.
   */
  public final void syncClashPreference()
  {
    Boolean isClashEnabled = TrojanHelper.getProxyMode() != 0;
    TrojanHelper.putBoolean(getContentResolver(), Uri.parse("content://io.github.alrerel.igniter/preferences"), "enable_clash", isClashEnabled);
  }

  /**
   * With overwrite false, an existing file is kept and only a missing one is created. The copy
   * uses 1 KB chunks until read returns -1. On an exception the stack trace is printed and a
   * partly written file may remain.
   */
  public final void copyRawResource(int resourceId, String destinationPath, boolean overwrite)
  {
    File destinationFile = new File(destinationPath);
    if (overwrite || !destinationFile.exists())
    {
      try (InputStream inputStream = getResources().openRawResource(resourceId);
           FileOutputStream outputStream = new FileOutputStream(destinationFile);)
      {

        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        while ((bytesRead = inputStream.read(buffer)) > 0)
        {
          outputStream.write(buffer, 0, bytesRead);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * The stored language and country are used only when both are non-empty; otherwise the first
   * device locale from the system configuration is taken. For example, "zh" with an empty country
   * falls back to the device locale.
   */
  private void initializeLanguage()
  {
    int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    String language = PreferenceStore.getInstance().preferences.getString("manyLang", "");
    String country = PreferenceStore.getInstance().preferences.getString("langCountry", "");

    Locale selectedLocale;

    if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country))
    {
      selectedLocale = new Locale(language, country);
    }
    else
    {
      LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
      language = locales.get(0).getLanguage();
      country = locales.get(0).getCountry();
      selectedLocale = new Locale(language, country);
    }
    LocaleHelper.applyLocale(this, selectedLocale);

  }

  /**
   * The Boolean and Integer fields get non-null starting values because the code unboxes them in
   * conditions such as if (restartPending), which would throw on null.
   */
  public AstarMainActivity()
  {
    restartPending = Boolean.FALSE;
    suppressNextStop = Boolean.FALSE;
    serviceBound = Boolean.FALSE;
    userData = "";
    userMessageId = -1;
    userMessage = "";
    sysMessageId = -1;
    sysMessage = "";
    messageType = 0;
    dataLoaded = Boolean.FALSE;
    proxyState = -1;
    vpnConnection = new ProxyConnection(true);
    stateLock = new Object();
    // The binder is cast to VIPValidService.LocalBinder, so this works only with a service in the
    // same process. The listener it installs stops the proxy when the account is reported invalid,
    // and only if the proxy is currently connected.
    vipServiceConnection = new ServiceConnection()
    {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service)
      {
        serviceBound = Boolean.TRUE;
        validServiceBinder = (VIPValidService.LocalBinder) service;

        validServiceBinder.getService().listener = new VIPValidService.ValidListener() {
          @Override
          public void onAccountInvalid() {
            if (isConnected()) {
              ProxyUtils.stopProxyService(getApplicationContext());
            }
          }
        };
      }
      @Override
      public void onServiceDisconnected(ComponentName name) {
        serviceBound = Boolean.FALSE;
      }
    };
  }

  /**
   * The result is shown from a runnable posted to the UI thread, because toasts and views must be
   * touched there. Elapsed time is formatted as milliseconds into the string resource.
   */
  @Override
  public void onTestResult(final String name, final boolean success, final long elapsed, final String error)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (success)
        {
          Toast.makeText(getApplicationContext(), getString(R.string.connected_to__in__ms, name, String.valueOf(elapsed)), Toast.LENGTH_LONG).show();
        }
        else
        {
          AppLog.log("TestError: " + error, AppLog.ERROR, "AstarMainActivity");
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_connect_to__, name, error), Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  /**
   * Each state the proxy service reports goes straight to updateViews, which keeps proxyState in
   * step with the service.
   */
  @Override
  public void onStateChanged(int state, String msg)
  {
    AppLog.log("onStateChanged# state: " + state + " msg: " + msg, AppLog.INFO, "AstarMainActivity");
    updateViews(state);
  }

  /**
   * A non-zero code is a failure. Failures of user or system message requests stay silent, while
   * other failures show the server text. A failed CLOSE_MESSAGE makes the close control clickable
   * so it can be pressed again.
   */
  @Override
  public void onMessageResult(TaskResult result)
  {
    Log.i("AstarMainActivity", "" + result.type);
    if (result.code.intValue() != 0)
    {
      if (result.type != ResultTypes.USER_MESSAGE && result.type != ResultTypes.SYS_MESSAGE)
      {
        Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
        if (result.type == ResultTypes.CLOSE_MESSAGE)
        {
          messageCloseView.setClickable(true);
        }
      }
      return;
    }
    // Checks that the saved line still exists. The "id" of currentLine is compared with the "i"
    // field of each entry in the stored "line" list. For example, id 5 against [{"i":3},{"i":5}]
    // matches and a line check is sent. No match, or an empty list, resets the line and the view
    // to -1.
    if (result.type == ResultTypes.ACCOUNT_REFRESHED)
    {
      String lineList = PreferenceStore.getInstance().preferences.getString("line", "");
      boolean find = false;
      if (!ProxyUtils.isEmpty(lineList))
      {
        int oldLineId = JSON.parseObject(PreferenceStore.getInstance().preferences.getString("currentLine", "")).getIntValue("id");
        JSONArray lines = JSON.parseArray(lineList);
        for (int i = 0; i < lines.size(); i++)
        {
          if (lines.getJSONObject(i).getIntValue("i") == oldLineId)
          {
            find = true;
          }
        }
      }
      if (!find)
      {
        resetProxyLine();
        updateViews(-1);
      }
      else
      {
        String user = JSON.parseObject(userData).getString("email");
        LineCheckRequest request = new LineCheckRequest(this);
        request.callback = this;
        String[] strings = {user};
        TaskExecutor taskExecutor = TaskExecutor.Holder.INSTANCE;
        LineCheckRunnable runnable = new LineCheckRunnable(request, strings);
        taskExecutor.executor.execute(runnable);
      }
    }
    else if (result.type == ResultTypes.LINE_CHECKED)
    {
      Log.i("AstarMainActivity", "" + suppressNextStop);
      if (suppressNextStop)
      {
        suppressNextStop = Boolean.FALSE;
        return;
      }
      startOrStopProxy();
    }
    else
    {
      Integer type = result.type;
      if (type == ResultTypes.VIP_STATUS)
      {
        updateVipText();
      }
      else if (type == ResultTypes.USER_MESSAGE)
      {
        // The message is shown only when the text is non-empty and the id is not -1. Closing it
        // later goes through MessageCloseListener and ends in clearMessage on CLOSE_MESSAGE.
        if (!"".equals(SessionState.userMessage) && SessionState.userMessageId.intValue() != -1)
        {
          userMessage = SessionState.userMessage;
          userMessageId = SessionState.userMessageId;
          messageTitleBack.setVisibility(View.VISIBLE);
          messageTitleView.setText(R.string.user_message);
          messageTitleView.setVisibility(View.VISIBLE);
          messageCloseView.setVisibility(View.VISIBLE);
          messageView.setVisibility(View.VISIBLE);
          messageCloseView.setClickable(true);
          messageView.setText(userMessage);
          messageType = 1;
        }
      }
      else if (type == ResultTypes.SYS_MESSAGE)
      {
        if (!"".equals(SessionState.sysMessage) && SessionState.sysMessageId.intValue() != -1)
        {
          // Closed system message ids are stored as a comma-wrapped list such as ",4,9,".
          // Searching for ",9," matches only whole ids, so id 9 does not match 19.
          String string = PreferenceStore.getInstance().preferences.getString("sysMessageIds", "");
          // Only show a system message that has not been closed before
          if (!ProxyUtils.isNotEmpty(string) || !string.contains("," + SessionState.sysMessageId + ","))
          {
            sysMessage = SessionState.sysMessage;
            sysMessageId = SessionState.sysMessageId;
            messageTitleBack.setVisibility(View.VISIBLE);
            messageTitleView.setText(R.string.sys_message);
            messageTitleView.setVisibility(View.VISIBLE);
            messageCloseView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(sysMessage);
            messageType = 2;
          }
        }
      }
      else if (type == ResultTypes.CLOSE_MESSAGE)
      {
        clearMessage();
      }
    }
  }

  /**
   * initializeLanguage runs before setContentView so the layout inflates with the chosen locale.
   * Without stored userData the activity finishes and opens login before it registers anything
   * else.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);
    initializeLanguage();
    setContentView(R.layout.activity_astar_main);

    userData = PreferenceStore.getInstance().preferences.getString("userData", "");
    if (ProxyUtils.isEmpty(userData))
    {
      finish();
      Intent loginIntent = new Intent(AstarMainActivity.this, LoginActivity.class);
      startActivity(loginIntent);
      return;
    }
    ActivityCollector.activities.add(this);

    vipDataView = findViewById(R.id.vip_data);
    startValidService();

    getSupportActionBar().setTitle("");

    currentLineView = findViewById(R.id.currentLine);

    // All three result launchers are registered during onCreate, because registerForActivityResult
    // must be called before the activity is started.
    lineLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LineResultCallback(this));

    currentLineView.setOnClickListener(new LineClickListener(this));

    vpnLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new VpnPermissionCallback(this));

    // A stored line with a negative id is shown as the no-proxy placeholder instead of its own
    // name and image.
    String lineStr = PreferenceStore.getInstance().preferences.getString("currentLine", "");
    if (!"".equals(lineStr))
    {
      JSONObject line = JSON.parseObject(lineStr);
      int lineId = line.getIntValue("id");
      String showName = line.getString("name");
      String img = line.getString("img");

      if (lineId < 0)
      {
        showName = " no proxy";
        img = "_unknown.png";
      }
      setCurrentLine(showName, img);
    }

    startStopButton = findViewById(R.id.startStopButton);
    startStopButton.setOnClickListener(new StartStopClickListener(this));
    // The CA certificate and country database are overwritten on every creation, while the Clash
    // config is copied only when missing, so an existing one is kept.
    copyRawResource(R.raw.cacert, TrojanHelper.getCaCertPath(), true);
    copyRawResource(R.raw.country, TrojanHelper.joinPath(TrojanHelper.dataDir, "Country.mmdb"), true);
    copyRawResource(R.raw.clash_config, TrojanHelper.getClashConfigPath(), false);

    
    syncClashPreference();
    // LAN access is written as disabled on every creation, whatever was stored before.
    TrojanHelper.putBoolean(getContentResolver(), Uri.parse("content://io.github.alrerel.igniter/preferences"), "allow_lan", Boolean.FALSE);
    waveOne = findViewById(R.id.iv_wave_1);
    waveTwo = findViewById(R.id.iv_wave_2);
    messageView = findViewById(R.id.message_show);
    messageTitleBack = findViewById(R.id.message_title_back);
    messageTitleView = findViewById(R.id.message_title);
    messageCloseView = findViewById(R.id.message_close);
    messageCloseView.setOnClickListener(new MessageCloseListener(this));
    userLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UserResultCallback(this));
    // Binds the proxy service; the outcome comes back through onServiceConnected,
    // onServiceDisconnected and onBinderDied on this activity.
    vpnConnection.connect(this, this);

    TaskExecutor taskExecutor = TaskExecutor.Holder.INSTANCE;
    StartupTask startupTask = new StartupTask(this);
    taskExecutor.executor.execute(startupTask);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  /**
   * The user menu item opens UserActivity through userLauncher, so its result is handled by
   * UserResultCallback.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    switch (menuItem.getItemId())
    {
      case R.id.main_user:
        Intent targetActivity = new Intent(this, UserActivity.class);
        userLauncher.launch(targetActivity, null);
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  /**
   * When a config file already exists, its remark, address, SNI, port, password, certificate and
   * IPv6 settings are copied into the shared running config. startOrStopProxy later overwrites the
   * server fields from SessionState before writing.
   */
  @Override
  public void onPostCreate(Bundle savedInstanceState)
  {
    Log.i("AstarMainActivity", "startOrStopProxy onPostCreate " + proxyState + " connection.isServiceExist() = " + vpnConnection.isServiceExist() + " isConnectioned() =" + isConnected());
    super.onPostCreate(savedInstanceState);

    TrojanConfig existConfig = TrojanHelper.readConfig(TrojanHelper.getConfigPath());
    if (existConfig != null)
    {
      TrojanConfig runningConfig = TrojanHelper.trojanConfig;
      String remarks = existConfig.getRemoteServerRemark();
      String remoteAddress = existConfig.getRemoteAddr();
      String sni = existConfig.getSNI();
      int remotePort = existConfig.getRemotePort();
      String password = existConfig.getPassword();
      boolean verifyCert = existConfig.getVerifyCert();
      boolean enableIpv6 = existConfig.getEnableIpv6();
      runningConfig.setRemoteServerRemark(remarks);
      runningConfig.setSNI(sni);
      runningConfig.setRemoteAddr(remoteAddress);
      runningConfig.setRemotePort(remotePort);
      runningConfig.setPassword(password);
      runningConfig.setVerifyCert(verifyCert);
      runningConfig.setEnableIpv6(enableIpv6);
    }
  }

  /**
   * The service is stored under the lock first, so isConnected can use it at once. getState is an
   * IPC call, so it runs on the executor and only the view update is posted to the UI thread. A
   * RemoteException leaves the view unchanged.
   */
  @Override
  public void onServiceConnected(final IProxyService proxyService)
  {
    Log.i("AstarMainActivity", "startOrStopProxy onServiceConnected " + proxyState + " connection.isServiceExist() = " + vpnConnection.isServiceExist() + " isConnectioned() =" + isConnected());
    synchronized (stateLock)
    {
      vpnService = proxyService;
    }
    TaskExecutor taskExecutor = TaskExecutor.Holder.INSTANCE;
    BackgroundTask stateTask = new BackgroundTask()
    {
      @Override
      public void doInBackground()
      {
        int state;
        try
        {
          state = proxyService.getState();
          runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              updateViews(state);
            }
          });
        }
        catch (RemoteException remoteException)
        {
          remoteException.printStackTrace();
        }
      }
    };
    taskExecutor.executor.execute(stateTask);
  }

  /**
   * Clearing the reference makes isConnected return false until the service binds again.
   */
  @Override
  public void onServiceDisconnected()
  {
    Log.i("AstarMainActivity", "startOrStopProxy onServiceDisconnected " + proxyState + " connection.isServiceExist() = " + vpnConnection.isServiceExist() + " isConnectioned() =" + isConnected());
    synchronized (stateLock)
    {
      vpnService = null;
    }
  }

  /**
   * Rebinds from scratch: disconnect drops the dead binding and connect starts a new one, which
   * ends in onServiceConnected.
   */
  @Override
  public void onBinderDied()
  {
    Log.i("AstarMainActivity", "startOrStopProxy onBinderDied " + proxyState + " connection.isServiceExist() = " + vpnConnection.isServiceExist() + " isConnectioned() =" + isConnected());
    vpnConnection.disconnect(this);
    vpnConnection.connect(this, this);
  }

  /**
   * The login check runs on every resume, not only in onCreate, so userData cleared elsewhere
   * sends the user back to login. The wave visibility follows the live connection state.
   */
  @Override
  public void onResume()
  {
    super.onResume();

    Log.i("AstarMainActivity", "startOrStopProxy onResume " + proxyState + " connection.isServiceExist() = " + vpnConnection.isServiceExist() + " isConnectioned() =" + isConnected());

    userData = PreferenceStore.getInstance().preferences.getString("userData", "");
    if (ProxyUtils.isEmpty(userData))
    {
      finish();
      Intent loginIntent = new Intent(AstarMainActivity.this, LoginActivity.class);
      startActivity(loginIntent);
      return;
    }

    if (!isConnected())
    {
      hideWaves();
    }
    else
    {
      showWaves();
    }

    // The VIP expiry comes from the nCurrValidTime field of the stored user data, and is then
    // shown by updateVipText.
    SessionState.validTime = JSON.parseObject(userData).getString("nCurrValidTime");
    updateVipText();
    // When skipLineCheck is set, one resume skips the line check and resets the flag. Otherwise a
    // positive stored line id refreshes the account and then the line, with suppressNextStop set
    // so the resulting LINE_CHECKED does not toggle the proxy.
    if (!SessionState.skipLineCheck)
    {
      String lineStr = PreferenceStore.getInstance().preferences.getString("currentLine", "");
      if (ProxyUtils.isEmpty(lineStr))
      {
        setCurrentLine(" no proxy", "_unknown.png");
      }
      else if (JSON.parseObject(lineStr).getIntValue("id") < 0)
      {
        resetProxyLine();
      }
      else
      {
        suppressNextStop = Boolean.TRUE;
        fetchAccountInfo();
      }
    }
    else
    {
      SessionState.skipLineCheck = Boolean.FALSE;
    }

    // Notices and user info are requested only on the first resume after creation or after an
    // onStop that cleared dataLoaded. Both report to onMessageResult.
    if (!dataLoaded)
    {
      dataLoaded = Boolean.TRUE;
      NoticeRequest noticeRequest = new NoticeRequest(this);
      noticeRequest.callback = this;
      String[] strings = new String[0];
      TaskExecutor taskExecutor = TaskExecutor.Holder.INSTANCE;
      NoticeRunnable noticeRunnable = new NoticeRunnable(noticeRequest, strings);
      taskExecutor.executor.execute(noticeRunnable);
      String user = JSON.parseObject(userData).getString("email");
      UserInfoRequest userInfoRequest = new UserInfoRequest(this);
      userInfoRequest.callback = this;
      String[] users = {user};
      UserInfoRunnable userInfoRunnable = new UserInfoRunnable(userInfoRequest, users);
      taskExecutor.executor.execute(userInfoRunnable);
    }
    // Restarts the VIP validity service when it is not bound but the proxy is connected, so the
    // account check keeps running.
    if (!serviceBound&&isConnected()){
      startValidService();
    }
  }

  /**
   * With keepLoadedData at 0, the next onResume fetches notices and user info again.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    Log.i("AstarMainActivity", "onStop called. " + SessionState.keepLoadedData);
    if (SessionState.keepLoadedData.intValue() == 0)
      dataLoaded = Boolean.FALSE;
  }

  /**
   * Left empty, so the back key does nothing on this screen.
   */
  @Override
  public void onBackPressed()
  {

  }

  /**
   * Releases the proxy binding and, only if bound, the VIP service, then removes this activity
   * from ActivityCollector. If the stored userData is empty and the proxy still reports connected,
   * the proxy is stopped too.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    Log.i("AstarMainActivity", "startOrStopProxy onDestroy " + proxyState + " connection.isServiceExist() = " + vpnConnection.isServiceExist() + " isConnectioned() =" + isConnected());
    vpnConnection.disconnect(this);
    if (serviceBound)
    {
      unbindService(vipServiceConnection);
    }
    ActivityCollector.activities.remove(this);
    if (ProxyUtils.isEmpty(PreferenceStore.getInstance().preferences.getString("userData", "")) && isConnected())
    {
      ProxyUtils.stopProxyService(getApplicationContext());
    }
  }
}
