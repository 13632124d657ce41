/*
 * Declares validation, a version check and a version update step.
 */
package com.evromex.properties;

public interface GvIUpdatable
{
  public void validate() throws Exception;
  public boolean versionCheck();
  public void versionUpdate() throws Exception;
}
