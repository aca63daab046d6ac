/*
 * Thin wrapper over android.util.Log.println; the level constants are the platform's own values,
 * so they pass straight through.
 */
package astar.client.app.core;

import android.util.Log;

/**
 * Writes to the Android log at the given level.
 */
public class AppLog
{
  public static final int INFO = Log.INFO;
  public static final int ERROR = Log.ERROR;

  public static void log(String message, int level, String tag)
  {
    Log.println(level, tag, message);
  }
}
