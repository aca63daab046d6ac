/*
 * Receives the line list screen's result and hands the chosen line's name and image to the main
 * screen.
 */
package astar.client.app.core;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import astar.client.app.core.utils.ProxyUtils;
import astar.lib.app.core.module.line.list.LineItem;

import io.github.alrerel.igniter.AstarMainActivity;

/**
 * Shows the picked line. While connected the proxy is stopped, and updateViews(3) restarts it over
 * the new line.
 */
public class LineResultCallback implements ActivityResultCallback<ActivityResult>
{
  public final AstarMainActivity activity;

  public LineResultCallback(AstarMainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onActivityResult(ActivityResult result)
  {
    // A cancelled pick leaves the current line and the connection unchanged.
    if (result.getResultCode() != Activity.RESULT_OK)
    {
      return;
    }
    // The LineItem arrives serialized under "currentLine", and its transient image is not part of
    // it, so only name and img are passed on.
    LineItem line = (LineItem) result.getData().getSerializableExtra("currentLine");
    activity.setCurrentLine(line.name, line.img);
    if (activity.isConnected())
    {
      // Set before the stop so that the restart over the new line is known to be wanted when the
      // stopped state arrives.
      activity.restartPending = Boolean.TRUE;
      ProxyUtils.stopProxyService(activity.getApplicationContext());
    }
  }
}
