/*
 * Client side of the binding to ProxyService. connect binds with BIND_AUTO_CREATE, and the
 * platform's onServiceConnected call stores the in-process ProxyBinder and registers this object
 * on it, which lets ProxyService.setState reach callback.onStateChanged. disconnect, called with
 * the same context, clears that link and unbinds.
 */
package astar.client.app.core.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import astar.client.app.core.service.ProxyService;
import astar.client.app.core.service.remote.IProxyService;

/**
 * Binds the proxy service and hands its binder and its state changes to the callback. With
 * listenToDeath, the binder's death reaches onBinderDied.
 */
public class ProxyConnection implements ServiceConnection, IBinder.DeathRecipient
{
  public interface Callback
  {
    void onServiceConnected(IProxyService service);

    void onServiceDisconnected();

    void onBinderDied();

    void onStateChanged(int state, String msg);

    void onTestResult(String name, boolean success, long elapsed, String error);
  }

  public final boolean listenToDeath;
  public volatile Callback callback;
  /**
   * Null before binding and after a disconnect, a service disconnection or a binder death;
   * isServiceExist reads it.
   */
  public volatile ProxyService.ProxyBinder binder;
  /**
   * Keeps bindService's return value, so unbindService runs only for a binding that succeeded, and
   * only once.
   */
  public boolean bound;

  public ProxyConnection(boolean listenToDeath)
  {
    this.listenToDeath = listenToDeath;
  }

  public void connect(Context context, Callback callback)
  {
    // Set before binding because onServiceConnected calls it.
    this.callback = callback;
    bound = context.bindService(new Intent(context, ProxyService.class), this, Context.BIND_AUTO_CREATE);
  }

  public void disconnect(Context context)
  {
    if (binder != null)
    {
      // Detached first so the service no longer pushes state changes into this object.
      binder.connection = null;
      binder = null;
    }
    if (bound)
    {
      bound = false;
      context.unbindService(this);
    }
  }

  public boolean isServiceExist()
  {
    return binder != null;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    // The cast holds because ProxyService.onBind returns its ProxyBinder for every action except
    // VpnService.SERVICE_INTERFACE.
    binder = (ProxyService.ProxyBinder) service;
    binder.connection = this;
    if (listenToDeath)
    {
      try
      {
        // If the link fails, the binder is treated as already dead and onServiceConnected is not
        // reported.
        service.linkToDeath(this, 0);
      }
      catch (RemoteException e)
      {
        binderDied();
        return;
      }
    }
    callback.onServiceConnected(binder);
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    // binder.connection stays set here; only disconnect clears it.
    binder = null;
    callback.onServiceDisconnected();
  }

  @Override
  public void binderDied()
  {
    binder = null;
    callback.onBinderDied();
  }
}
