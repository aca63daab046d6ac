/*
 * Keeps the current state, the values of IProxyService, in state and pushes each change through
 * the ProxyBinder to whatever ProxyConnection is registered on it. Each start command calls
 * ProxyCore.start; a command carrying ACTION_STOP calls ProxyCore.stop and ends the service.
 */
package astar.client.app.core.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import astar.client.app.core.connection.ProxyConnection;
import astar.client.app.core.service.remote.IProxyService;

import igniter.trojan.core.ProxyCore;
import igniter.trojan.helper.common.TrojanHelper;

/**
 * The VPN service: starts the proxy core with the written config, stops it on ACTION_STOP, and
 * reports each state to the bound connection.
 */
public class ProxyService extends VpnService
{
  public static final String ACTION_STOP = "io.github.alrerel.igniter.STOP_PROXY";

  public class ProxyBinder extends Binder implements IProxyService
  {
    public volatile ProxyConnection connection;

    @Override
    public int getState()
    {
      return state;
    }
  }

  public final ProxyBinder binder = new ProxyBinder();
  /**
   * Starts at 3, stopped, before any command arrives.
   */
  public volatile int state = 3;

  @Override
  public IBinder onBind(Intent intent)
  {
    // The system binds with VpnService.SERVICE_INTERFACE and gets the platform's VPN binder;
    // ProxyConnection binds without an action and gets the local ProxyBinder.
    return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Stop path: it reports 2, then 3 after ProxyCore.stop returns, and ends the service;
    // START_NOT_STICKY keeps the system from restarting it on its own.
    if (ACTION_STOP.equals(intent.getAction()))
    {
      setState(2, "");
      ProxyCore.stop();
      setState(3, "");
      stopSelf();
      return START_NOT_STICKY;
    }
    // Start path: it reports 0 before the start, 1 when it returns and 3 with the exception's
    // message when it throws; the service keeps running after a failed start.
    setState(0, "");
    try
    {
      ProxyCore.start(TrojanHelper.getConfigPath());
      setState(1, "");
    }
    catch (Exception e)
    {
      setState(3, e.getMessage());
    }
    return START_NOT_STICKY;
  }

  public void setState(int state, String msg)
  {
    this.state = state;
    // Read once into a local, so a disconnect that clears the field between the check and the call
    // cannot cause a null dereference.
    ProxyConnection connection = binder.connection;
    if (connection != null)
    {
      // The callback runs on the thread that calls setState, here the main thread where
      // onStartCommand is called.
      connection.callback.onStateChanged(state, msg);
    }
  }
}
