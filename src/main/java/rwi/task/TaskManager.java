/*
 * Schedules each submitted task once on the shared two-thread pool after the task's delay. It
 * catches exceptions so that a failing task is only logged.
 */
package rwi.task;

import java.util.concurrent.TimeUnit;

import rwi.executor.ThreadPool;
import rwi.util.LogUtil;

public class TaskManager
{
  private static final TaskManager instance = new TaskManager();

  public static TaskManager getInstance()
  {
    return instance;
  }

  public void submit(Task task)
  {
    ThreadPool.getInstance().getExecutor().schedule(() -> {
      try
      {
        task.execute();
      }
      catch (Exception e)
      {
        LogUtil.log("TaskManager", "task " + task.name + " failed: " + e);
      }
    }, task.delay, TimeUnit.MILLISECONDS);
  }
}
