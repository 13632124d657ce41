package com.evromex.properties;

import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Performs the actual saving and restoring for a persistence policy.
 */
public interface GvIPersistenceAgent extends GvIQueryableProxy
{
  /**
   * Carries a checked exception, unlike the save methods.
   */
  public void custodial( Object object, GvIPersistencePolicy persistencePolicy ) throws Exception;
  public URL getDefaultArchiveURL( Object object );
  public Object restore( URL archiveURL, Map restoreParams ) throws Exception;
  /**
   *  Saves an object according to the passed persistence policy.
   *
   *  @param object Object persisted.
   **/
  public Object save( Object object, GvIPersistencePolicy persistencePolicy );
  /**
   *  Saves an object.
   *
   *  @param object Object persisted.
   *  @param ignorePropertyKeys List of property keys to be ignored.
   *  @param historySettings History settings of the save.
   *  @param fileType Type of the persistence file.
   *  @param bPrettyPrint Pretty (indented) output of streamed data.
   *  @param os Destination of the saved data.
   *  @param bJarred Saves archive to a JAR format file.
   **/
  public Object save( Object object, List ignorePropertyKeys, Object[][] historySettings, String fileType, boolean bPrettyPrint, OutputStream os, boolean bJarred );
  public void setIgnoreProperties( String[] ignoreProperties );
}
