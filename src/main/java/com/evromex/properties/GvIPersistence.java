/*
 * Declares a persistence service that saves objects to archives and restores or instantiates them
 * from streams, URLs or classes. Its save and restore overloads range from plain defaults to full
 * control over ignored property keys, history settings, file type, pretty printing, output stream
 * and JAR output. Paired getters and setters hold the persistence agent, the default archive file
 * types, the per-class persistence delegates and the report log levels. Query access comes from
 * GvIQueryableProxy.
 */
package com.evromex.properties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public interface GvIPersistence extends GvIQueryableProxy
{
  public static final String kFILETYPE_ZML = "zml";
  /**
   * The archive path separator is given both as a String and as a char, and both are a forward
   * slash whatever File.separator is on the platform.
   */
  public String kSTD_FILE_SEPARATOR = "/";
  public char kSTD_FILE_SEPARATOR_CHAR = '/';

  /**
   * These are the file-name endings of the manifest, the signature file and the DSA certificate
   * entries in a signed JAR.
   */
  public static final String kENTRY_TYPE_MANIFEST=".MF";
  public static final String kENTRY_TYPE_SIGNATURE=".SF";
  public static final String kENTRY_TYPE_CERTIFICATE=".DSA";
  /**
   * These opening characters of an XML declaration let XML content be told apart from other data.
   */
  public static final String kXML_PREFIX = "<?xml";
  
  public abstract void addIgnorePropertyChangeListener( Class clazz );
  public abstract boolean equals( Object o1, Object o2 );
  public abstract byte[] getArchiveInputBytes( InputStream is );
  public abstract URL getArchiveURL( URL url, boolean bIfNull ) throws MalformedURLException, FileNotFoundException;
  public abstract String[] getDefaultArchiveFileTypes();
  public abstract URL getDefaultArchiveURL( Object object );
  public abstract Object getDefaultPersistenceDelegate( Class clazz );
  public abstract Map<String, Object> getDefaultPersistenceDelegates();
  public abstract GvIPersistenceAgent getPersistenceAgent();
  public abstract Integer getPersistenceInvokeReportLogLevel();
  public abstract Integer getPersistenceReportLogLevel();
  public abstract GvIPersistence getSharedInstance();
  public abstract Object newInstance( InputStream is );
  public abstract Object newInstance( URL archiveURL );
  public abstract Object newInstance( URL archiveURL, Map restoreParams );
  /**
   * A policy can be built three ways: from key strings passed as varargs, from a two-dimensional
   * array of history settings, or from one of the Standard presets.
   */
  public abstract GvIPersistencePolicy newPersistencePolicy( String... keyCsv );
  public abstract GvIPersistencePolicy newPersistencePolicy( Object[][] historySettings );
  public abstract GvIPersistencePolicy newPersistencePolicy( GvIPersistencePolicy.Standard policyStandard );
  public abstract Object restore( InputStream is );
  /**
   * The longer restore overloads add a bUpdate flag and a restoreParams map of options that the
   * shorter ones leave out.
   */
  public abstract Object restore( InputStream is, boolean bUpdate );
  public abstract Object restore( Class clazz );
  public abstract Object restore( URL archiveURL );
  public abstract Object restore( URL archiveURL, Map restoreParams );
  public abstract Object restore( URL archiveURL, boolean bUpdate );
  public abstract Object restore( URL archiveURL, Map restoreParams, boolean bUpdate );
  public abstract File save( Object object );
  public abstract Object save( Object object, GvIPersistencePolicy.Standard policyStandard );
  public abstract Object save( Object object, GvIPersistencePolicy persistencePolicy );
  /**
   * The overloads that return File take no stream, while those that take an OutputStream return
   * Object, and the longest adds bJarred for JAR output.
   */
  public abstract File save( Object object, String archiveFileType );
  public abstract File save( Object object, List ignorePropertyKeys, Object[][] historySettings, String archiveFileType, boolean bPrettyPrint );
  public abstract Object save( Object object, List ignorePropertyKeys, Object[][] historySettings, String archiveFileType, boolean bPrettyPrint, OutputStream os );
  public abstract Object save( Object object, final List ignorePropertyKeys, final Object[][] historySettings, final String fileType, final boolean bPrettyPrint, OutputStream os, boolean bJarred );
  public abstract void setDefaultArchiveFileTypes( String[] archiveFileTypes );
  public abstract void setDefaultPersistenceDelegate( Class clazz, Object persistenceDelegate );
  public abstract void setDefaultPersistenceDelegates( Map<String, Object> persistenceDelegates );
  public abstract GvIPersistenceAgent setPersistenceAgent( GvIPersistenceAgent value );
  public abstract void setPersistenceInvokeReportLogLevel( Integer value );
  public abstract void setPersistenceReportLogLevel( Integer value );
}
