/*
 * Overlay base whose visibility is its public enabled flag, which starts true; isVisible reads it
 * under the instance lock.
 */
package com.ibm.research.fanlensbrowser;

public abstract class EnabledComponent implements Overlay
{
  public boolean enabled = true;

  public EnabledComponent()
  {
    this.enabled = true;
  }

  public synchronized final boolean isVisible()
  {
    return this.enabled;
  }
}
