/*
 * Process-wide single-thread executor. The nested Holder class creates it on first use of
 * Holder.INSTANCE, so account, login and register requests never run in parallel.
 */
package astar.client.app.core.task.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread runs the tasks in the order they are handed in.
 */
public class TaskExecutor
{
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static class Holder
  {
    public static final TaskExecutor INSTANCE = new TaskExecutor();
  }
}
