/*
 * A unit of work that TaskManager runs after a delay in milliseconds, logging its name on failure.
 * Action subclasses implement perform, which throws no checked exception.
 */
package rwi.task;

public abstract class Task
{
  public String name;
  public long delay;

  public Task()
  {
  }

  public Task(long delay)
  {
    this.delay = delay;
  }

  public Task(String name)
  {
    this.name = name;
  }

  public abstract void execute() throws Exception;

  public abstract static class Action extends Task
  {
    @Override
    public void execute()
    {
      perform();
    }

    public abstract void perform();
  }
}
