/*
 * Lets the screens query the state of the running service.
 */
package astar.client.app.core.service.remote;

import android.os.RemoteException;

/**
 * The proxy service's binder. States: 0 starting, 1 started, 2 stopping, 3 stopped.
 */
public interface IProxyService
{
  int getState() throws RemoteException;
}
