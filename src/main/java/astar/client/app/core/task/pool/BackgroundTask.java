/*
 * Runnable whose run only calls doInBackground, for tasks handed to an executor.
 */
package astar.client.app.core.task.pool;

public abstract class BackgroundTask implements Runnable
{
  public abstract void doInBackground();

  @Override
  public void run()
  {
    doInBackground();
  }
}
