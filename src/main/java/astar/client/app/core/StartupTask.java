/*
 * Loads the line list once, off the main thread; a failure is only logged, so startup carries on
 * without the lines.
 */
package astar.client.app.core;

import android.content.Context;

import astar.lib.app.core.module.task.LineListTask;

/**
 * Loads the offered lines into the "line" preference before the first line check.
 */
public class StartupTask implements Runnable
{
  public final Context context;

  public StartupTask(Context context)
  {
    this.context = context;
  }

  @Override
  public void run()
  {
    try
    {
      new LineListTask(context).request(null);
    }
    catch (Exception e)
    {
      AppLog.log("Loading the lines failed: " + e.getMessage(), AppLog.ERROR, "StartupTask");
    }
  }
}
