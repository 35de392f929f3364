/*
 * A version name and version code, as read from a stored record.
 */
package rwi.entity;

public class UpgradeInfo
{
  public String name;
  public int code;
}
