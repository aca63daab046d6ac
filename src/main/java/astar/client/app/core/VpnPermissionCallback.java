/*
 * Completes the start path after the system's VPN consent dialog; the proxy service is started
 * only once consent comes back as RESULT_OK.
 */
package astar.client.app.core;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import astar.client.app.core.utils.ProxyUtils;

import io.github.alrerel.igniter.AstarMainActivity;

/**
 * VPN permission granted: the proxy service starts. Refused: the screen returns to stopped.
 */
public class VpnPermissionCallback implements ActivityResultCallback<ActivityResult>
{
  public final AstarMainActivity activity;

  public VpnPermissionCallback(AstarMainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onActivityResult(ActivityResult result)
  {
    if (result.getResultCode() == Activity.RESULT_OK)
    {
      ProxyUtils.startProxyService(activity.getApplicationContext());
    }
    else
    {
      // 3 is the stopped state of IProxyService, so the screen drops its starting look.
      activity.updateViews(3);
    }
  }
}
