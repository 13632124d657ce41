package com.evromex.properties;

import java.io.File;
import java.net.URL;

/**
 *  Interface defines standard behaviors of classes that can be persisted
 *  to external storage.
 */
public interface GvISaveable
{
  /**
   *  Restores object from URL specified (e.g., file, JAR, etc.).
   *
   *  @param url URL of stored object to restore.
   *  @return Restored object.
   **/
  public Object restore( URL url ) throws Exception;
  /**
   *  Saves object to default save location.
   *
   *  @return Default save location of the object.
   **/
  public File save() throws Exception;
}
