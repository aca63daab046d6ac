/*
 * Routes the main start/stop button by the current connection state.
 */
package astar.client.app.core;

import android.view.View;

import io.github.alrerel.igniter.AstarMainActivity;

/**
 * Not connected: the account and the line are checked first, and the start follows the checks.
 * Connected: the proxy is stopped.
 */
public class StartStopClickListener implements View.OnClickListener
{
  public final AstarMainActivity activity;

  public StartStopClickListener(AstarMainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    if (activity.isConnected())
    {
      activity.startOrStopProxy();
    }
    else
    {
      activity.fetchAccountInfo();
    }
  }
}
