/*
 * True only when the rwi.feature system property equals true, ignoring case.
 */
package rwi.config;

public class FeatureSwitch
{
  public static boolean isEnabled()
  {
    return Boolean.getBoolean("rwi.feature");
  }
}
