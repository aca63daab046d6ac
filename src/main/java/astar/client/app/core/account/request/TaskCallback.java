/*
 * Receives each TaskResult on the main thread, posted there by AccountRequest.deliver.
 */
package astar.client.app.core.account.request;

import astar.client.app.core.account.data.TaskResult;

public interface TaskCallback
{
  void onMessageResult(TaskResult result);
}
