/*
 * Opens the line list screen through the main screen's lineLauncher, so the picked line comes back
 * as an activity result and not from a plain start.
 */
package astar.client.app.core;

import android.content.Intent;
import android.view.View;

import io.github.alrerel.igniter.AstarMainActivity;
import io.github.alrerel.igniter.astar.line.LineListActivity;

public class LineClickListener implements View.OnClickListener
{
  public final AstarMainActivity activity;

  public LineClickListener(AstarMainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    activity.lineLauncher.launch(new Intent(activity, LineListActivity.class));
  }
}
