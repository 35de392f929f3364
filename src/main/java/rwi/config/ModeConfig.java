/*
 * Reads the integer system property rwi.mode, or 1 when it is absent or not a number.
 */
package rwi.config;

public class ModeConfig
{
  public static int getMode()
  {
    return Integer.getInteger("rwi.mode", 1);
  }
}
