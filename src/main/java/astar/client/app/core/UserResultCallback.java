/*
 * Receives the user screen's result; any other code, including a plain back press, changes nothing
 * here.
 */
package astar.client.app.core;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import astar.client.app.core.utils.ProxyUtils;

import io.github.alrerel.igniter.AstarMainActivity;

/**
 * RESULT_OK means the user logged out on the user screen: a connected proxy is stopped, and the
 * main screen's onResume then opens login.
 */
public class UserResultCallback implements ActivityResultCallback<ActivityResult>
{
  public final AstarMainActivity activity;

  public UserResultCallback(AstarMainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onActivityResult(ActivityResult result)
  {
    // When not connected there is nothing to stop, and the logout is left to the main screen's
    // resume.
    if (result.getResultCode() == Activity.RESULT_OK && activity.isConnected())
    {
      ProxyUtils.stopProxyService(activity.getApplicationContext());
    }
  }
}
