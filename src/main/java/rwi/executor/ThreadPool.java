/*
 * Holds one scheduled executor with two threads. It is created when the class loads, and every
 * caller of getInstance gets the same one.
 */
package rwi.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPool
{
  private static final ThreadPool instance = new ThreadPool();
  private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

  public static ThreadPool getInstance()
  {
    return instance;
  }

  public ScheduledExecutorService getExecutor()
  {
    return this.executor;
  }
}
