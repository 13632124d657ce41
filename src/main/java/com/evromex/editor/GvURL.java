package com.evromex.editor;

import com.evromex.properties.GvProperties;
import com.evromex.util.GvFileUtil;
import com.evromex.util.logger.GvLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Maps the placeholder prefixes ($INSTALLATION/, $PROJECT/, $APPDATA/, $APPSDATA/, $HOME/, $ROOT/)
 * to and from absolute file paths, and keeps a cache of objects keyed by generated URLs.
 */
public class GvURL
{
    /**
     * Static, so every instance shares one cache. It is created lazily by getObjectURLCache().
     */
    protected static Map objectURLCache;
  /**
   *  $INSTALLATION/ prefix is used to specify paths relative to the
   *  root of the installation directory (e.g. $INSTALLATION/resources maps to
   *  <installation directory>/resources).
   **/
  static public final String kINSTALLATION_RELATIVE = "$INSTALLATION/";
  /**
   *  $PROJECT/ prefix is used to specify paths relative to the location of the
   *  currently loaded project file.
   *  It should be used only for URLs that are guaranteed to reference files inside
   *  the current project's directory tree (e.g., $PROJECT/images).  Use $HOME/ for
   *  files that may be outside the  current project's directory tree.
   **/
  static public final String kPROJECT_RELATIVE = "$PROJECT/";
  /**
   *  $APPDATA/ prefix is used to specify locations relative to the location of
   *  the app data directory.
   **/
  static public final String kAPP_DATA_RELATIVE = "$APPDATA/";
  /**
   *  $APPSDATA/ prefix is used to specify locations relative to the location
   *  of the apps data directory.
   **/
  static public final String kAPPS_DATA_RELATIVE = "$APPSDATA/";
  /**
   *  $HOME/ prefix is used to specify locations relative to the home
   *  directory.
   **/
  static public final String kHOME_RELATIVE = "$HOME/";
  /**
   *  $ROOT/ prefix is used to specify locations relative to the root
   *  directory.
   **/
  static public final String kROOT_RELATIVE = "$ROOT/";
  /**
   *  $APPS/ prefix is used to specify locations relative to the shared
   *  applications root directory.
   **/
  static public final String kAPPS_RELATIVE = "$APPS/";
  /**
   *   The .object filetype suffix is affixed to file based object URLs.
   **/
  static public final String kOBJECT_NAME_SUFFIX = ".object";
  /**
   *  url/ separator is used to delimit control names in opaque control name
   *  window titles.
   **/
  static public final String kCONTROL_URL_PREFIX = "url/";

  static protected GvURL sharedInstance;

  /**
   * Swaps each URL-significant character for a bracket so a path can appear in a window title,
   * e.g. "a/b:c?d&e" becomes "a]b[c}d{e".
   */
  static public String toOpaquePath( String rawPath )
  {
    String opaquePath = rawPath.replace( '/', ']' ).replace( ':', '[' ).replace(  '?', '}' ).replace( '&' ,'{' );
    return opaquePath;
  }

  /**
   * Reverses toOpaquePath, e.g. "a]b[c" becomes "a/b:c". A raw path that already held brackets
   * does not come back unchanged.
   */
  static public String fromOpaquePath( String opaquePath )
  {
    opaquePath.indexOf( kCONTROL_URL_PREFIX );
    String unconvertedPath = "";
    String convertedPath = opaquePath.replace( ']', '/' ).replace( '[', ':' ).replace( '}', '?' ).replace( '{', '&' ) + unconvertedPath;
    return convertedPath;
  }

    /**
     *  Creates a dummy URL for an object and caches the object under it.
     * @param object Object to which the generated URL corresponds
     * @return URL corresponding to param object.
     **/
  public URL createObjectURL( Object object )
  {
    return createObjectURL( object, getObjectURLCache() );
  }

  /**
   * The cache entry is written through getObjectURLCache().
   */
  public URL createObjectURL( Object object, Map objectURLCache )
  {
    URL url = null;
    // The path ends in ".object", which getRelativePath and getObjectName use to recognise object
    // URLs. Its other parts come from the class name, hashCode() and toString().
    String path = object.getClass().getName() + "." + object.hashCode() + "." + object.toString() + ".object";
    try
    {
      // A relative File path is resolved against the working directory, so the URL is absolute.
      url = new File( path ).toURL();
      getObjectURLCache().put( url, object );
    }
    catch ( Exception ePROBABLY_NEVER )
    {}
    return url;
  }

  /**
   *  Translates an url into an absolute file path.
   *
   *  @param inURL - URL to be translated
   *  @return Absolute path of passed URL
   *
   **/
  public String getAbsolutePath( URL inURL )
  {
    // Paths without a known prefix are returned unchanged, apart from separator conversion on
    // platforms whose separator is not '/'. If any step throws, the error is logged and the
    // original URL path is returned.
    boolean bWindows = GvProperties.getPlatformIsWindows();
    String sourcePath = inURL.getPath();
    String absolutePath = null;
  try
  {

    // The install directory value is joined with no separator, so the property must end with one.
    // The same applies to the app data, apps data and home directories.
    if( sourcePath.startsWith( kINSTALLATION_RELATIVE ) )
      absolutePath = GvProperties.getProperty( GvProperties.kPROPERTY_INSTALL_DIRECTORY ) +
          sourcePath.substring( kINSTALLATION_RELATIVE.length() );
    else if( sourcePath.startsWith( kPROJECT_RELATIVE ) )
    {
      String projectPath = getProjectPath();
      if( projectPath != null )
        absolutePath = new File( projectPath ).getParentFile().getAbsolutePath() + "/" +
            sourcePath.substring( kPROJECT_RELATIVE.length() );
      else
        throw new IllegalStateException( "Can't convert from path relative to null project path" );
    }
    else if( sourcePath.startsWith( kAPP_DATA_RELATIVE ) )
      absolutePath = GvProperties.getProperty( GvProperties.kPROPERTY_APP_DATA_DIRECTORY ) +
          sourcePath.substring( kAPP_DATA_RELATIVE.length() );
    else if( sourcePath.startsWith( kAPPS_DATA_RELATIVE ) )
      absolutePath = GvProperties.getProperty( GvProperties.kPROPERTY_APPS_DATA_DIRECTORY ) +
          sourcePath.substring( kAPPS_DATA_RELATIVE.length() );
    else if( sourcePath.startsWith( kHOME_RELATIVE ) )
      absolutePath = GvProperties.getHomeDirectory() +
          sourcePath.substring( kHOME_RELATIVE.length() );
    else if( sourcePath.startsWith( kROOT_RELATIVE ) )
      absolutePath = ( bWindows? "C:/" : "/" ) + sourcePath.substring( kROOT_RELATIVE.length() );
    if( absolutePath != null )
    {
      if( File.separatorChar != '/' )
        absolutePath = absolutePath.replace( '/', File.separatorChar );
      // Normalising the URI collapses dot segments, e.g. "/a/b/../c" becomes "/a/c". On Windows
      // the URI path takes the form "/C:/a/c".
      absolutePath = new File( absolutePath ).toURI().normalize().getPath();
    }
    else
      absolutePath = sourcePath;
    if( File.separatorChar != '/' )
    {
      // Drops the leading slash the URI form adds, so "/C:/a/c" becomes "C:\a\c".
      if( absolutePath.startsWith( "/" ) )
        absolutePath = absolutePath.substring( 1 ) ;
      absolutePath = absolutePath.replace( '/', File.separatorChar );
    }

      sourcePath = absolutePath;
    }
    catch( Exception exception )
    {
      GvLogger.logError( GvURL.class, "GvURL.getAbsolutePath(): can't form URL for " + absolutePath, exception ) ;
    }

    return sourcePath;
  }

  /**
   *  Translates an url into an absolute file URL.
   *
   *  @param sourceURL - URL to be translated
   *  @return Absolute file URL of passed URL
   *
   **/
  public URL getAbsoluteURL( URL sourceURL ) throws MalformedURLException
  {
    URL absoluteURL = null;
    if( sourceURL != null )
      absoluteURL = new File( getAbsolutePath( sourceURL ) ).toURL();
    return absoluteURL;
  }

  public String[] getAbsolutePaths( URL[] sourceURLs )
  {
    // A null array throws NullPointerException. Each element goes through getAbsolutePath.
    String[] paths = new String[ sourceURLs.length];
    for( int i = 0; i < sourceURLs.length; i++ )
      paths[ i] = getAbsolutePath( sourceURLs[i] );
    return paths;
  }

  protected Object getObject( URL objectURL )
  {
    // The cache is checked first. A file URL not in the cache falls back to the file it names, but
    // only if that file exists.
    Object object = getObjectURLCache().get( objectURL );
    if( ( object == null ) && ( objectURL.getProtocol().equals( "file" ) ) )
    {
      File candidate = new File( getAbsolutePath( objectURL ) );
      if( candidate.exists() )
        object = candidate;
    }
    return object;
  }

  public String getObjectName( URL objectURL )
  {
    String name = null;

    Object object = getObject( objectURL );
    if( object != null )
    {
      try
      {
        // Any object with a public no-argument getName() supplies the name. Non-File objects get
        // ".object" appended, e.g. "foo" becomes "foo.object".
        Method method = object.getClass().getMethod( "getName" );
        name = ( String)method.invoke( object );
        if( !( object instanceof File ) )
          name += kOBJECT_NAME_SUFFIX;
      }
      catch( Exception ignore )
      {}
    }
    // If reflection fails or no object is found, the last element of the resolved path is used.
    if( name == null )
      name = new File( getAbsolutePath( objectURL ) ).getName();

    return name;
  }

  public Map getObjectURLCache()
  {
    // The null check is not synchronized. Hashtable rejects null keys and values.
    if( objectURLCache == null )
      objectURLCache = new Hashtable();
    return objectURLCache;
  }

  /**
   * Always returns null here, so the $PROJECT/ branches are never taken unless a subclass
   * overrides this.
   */
  public String getProjectPath()
  {
    String projectPath = null;

    return projectPath;
  }

  /**
   * Only file URLs not already carrying a prefix are converted. Candidates are tried in this
   * order: install directory, project, app data, apps data, home. The first match wins; if none
   * match, the path is returned as is.
   */
  public String getRelativePath( URL sourceURL )
  {
    String absolutePath = sourceURL.getPath();
    String relativePath = absolutePath;
    if( ( sourceURL.getProtocol().equals( "file" ) ) &&
      !( absolutePath.startsWith( kINSTALLATION_RELATIVE ) ) &&
      !( absolutePath.startsWith( kPROJECT_RELATIVE ) ) &&
      !( absolutePath.startsWith( kAPP_DATA_RELATIVE ) ) &&
      !( absolutePath.startsWith( kAPPS_DATA_RELATIVE ) ) &&
      !( absolutePath.startsWith( kHOME_RELATIVE ) )
    )
    {
      // Object URLs are always mapped under $INSTALLATION/ by file name alone, wherever the file
      // sits.
      boolean bObjectURL = absolutePath.endsWith( kOBJECT_NAME_SUFFIX );
      boolean bAbsolute = bObjectURL;
      File absoluteFile = new File( absolutePath );
      File installationDirectory = new File
          (( String )GvProperties.getProperty( GvProperties.kPROPERTY_INSTALL_DIRECTORY ));
      if( ! bAbsolute )
        bAbsolute = GvFileUtil.isAncestorFile( new File( absolutePath ), installationDirectory );
      if( bAbsolute )
      {
        // File that are in or below the install directory have $INSTALLATION/ replacing installation directory path as the root directory
        if( bObjectURL )
          relativePath = kINSTALLATION_RELATIVE + new File( absolutePath ).getName();
        else
          relativePath = kINSTALLATION_RELATIVE +
              absolutePath.substring( installationDirectory.getAbsolutePath().length() + 1 );
      }
      else
      {
        String projectPath = getProjectPath();
        if( projectPath != null )
        {
          File projectFile = new File( projectPath );
          File commonAncestor = GvFileUtil.getCommonAncestor( absoluteFile, projectFile );
          // A common ancestor that has a parent means the file and project share more than the
          // filesystem root.
          if( commonAncestor.getParent() != null )
          {
            // File that are in but not above the project directory have $PROJECT/ replacing project directory path as the root directory
            try
            {
              relativePath = kPROJECT_RELATIVE + GvFileUtil.getRelativePath( absoluteFile, projectFile );
            }
            catch( Exception exception)
            {
              GvLogger.logError( GvURL.class, "Can't generate relative URL for " + relativePath ) ;
            }
          }
        }
        // App data, apps data and home are tried only when the project mapping did not apply or
        // failed.
        if( ! relativePath.startsWith( kPROJECT_RELATIVE ) )
        {
          File appDataDir = new File( ( String)GvProperties.getProperty( GvProperties.kPROPERTY_APP_DATA_DIRECTORY ) );
          if( GvFileUtil.isAncestorFile( absoluteFile, appDataDir ) )
          {
            // File url that are in or below the app data directory have $APPDATA/ replacing app data directory path as the root directory
            try
            {
              relativePath = kAPP_DATA_RELATIVE + GvFileUtil.getRelativePath( absoluteFile, appDataDir );
            }
            catch( Exception exception)
            {
              GvLogger.logError( GvURL.class, "Can't generate relative URL for " + relativePath ) ;
            }
          }
          else
          {
            File appsDataDir = new File( ( String)GvProperties.getProperty( GvProperties.kPROPERTY_APPS_DATA_DIRECTORY ) );
            if( GvFileUtil.isAncestorFile( absoluteFile, appsDataDir ) )
            {
              // File url that are in or below the apps data directory have $APPSDATA/ replacing apps data directory path as the root directory
              try
              {
                relativePath = kAPPS_DATA_RELATIVE + GvFileUtil.getRelativePath( absoluteFile, appsDataDir );
              }
              catch( Exception exception)
              {
                GvLogger.logError( GvURL.class, "Can't generate relative URL for " + relativePath ) ;
              }
            }
            else
            {
              File homeDir = new File( GvProperties.getHomeDirectory() );
              if( GvFileUtil.isAncestorFile( absoluteFile, homeDir ) )
              {
                // File url that are in or below the home directory have $HOME/ replacing home directory path as the root directory
                try
                {
                  relativePath = kHOME_RELATIVE + GvFileUtil.getRelativePath( absoluteFile, homeDir );
                }
                catch( Exception exception)
                {
                  GvLogger.logError( GvURL.class, "Can't generate relative URL for " + relativePath ) ;
                }
              }
            }
          }
        }
      }
    }
    else if( sourceURL.getProtocol().equals( "jar" ) )
      relativePath = sourceURL.toString();

    return relativePath;
  }

  /**
   *  Translates an url into a filesystem relative form ("file" protocol).
   *
   *  @param sourceURL - URL to be translated
   *  @return Filesystem relative form of passed URL
   **/
  public URL getRelativeURL( URL sourceURL ) throws MalformedURLException
  {
    return new URL( "file", null, getRelativePath( sourceURL ) );
  }

  /**
   * Created on first call without locking.
   */
  static public GvURL getSharedInstance()
  {
    if( sharedInstance == null )
      sharedInstance = new GvURL();

    return sharedInstance;
  }

  /**
   *  Generates array of URL objects represented by the passed list of external forms.
   *
   *  @param externalForms Array of URL objects as Strings.
   **/
  public URL[] listFromExternalForms( String[] externalForms )
  {
    // Entries that fail to parse are logged and left null in the result.
    URL[] list = new URL[ externalForms.length];
    for( int i = 0; i < list.length; i++ )
      try
      {
        list[ i] = new URL( externalForms[ i] );
      }
      catch( MalformedURLException mue )
      {
        GvLogger.logError( GvURL.class, "GvURL.listFromExternalForms(): can't generate URL for " + externalForms[ i] ) ;
      }

    return list;
  }

  /**
   *  Generates array of URL objects from the passed array of file paths.
   *
   *  @param filePaths Array of file paths as Object references.
   **/
  public URL[] listFromPaths( Object[] filePaths )
  {
    URL[] list = new URL[ filePaths.length];
    for( int i = 0; i < list.length; i++ )
      try
      {
        // Each element's toString() is treated as a file path.
        list[ i] = new File( filePaths[ i].toString() ).toURL();
      }
      catch( MalformedURLException mue )
      {
        GvLogger.logError( GvURL.class, "GvURL.listFromPaths(): can't generate URL for " + filePaths[ i] ) ;
      }

    return list;
  }

  /**
   *  Generates array of URL objects from the tokens represented by the
   *  delimiter and the source string.  URL tokens are treated as file
   *  system paths.
   *
   *  @param src String containing multiple URL delimited by the delim string.
   *  @param delim Delimiter used to parse the string into URL paths.
   *  @return URL array, or null if src is null.
   **/
  public URL[] listFromString( String src, String delim )
  {
    URL[] list = null;
    if( src != null )
    {
      Vector vList = new Vector();
      // StringTokenizer skips empty tokens, and each token is trimmed, so "a, ,b" with delim ","
      // gives two URLs. Failed entries are logged and left out, so the result may be shorter than
      // the token count.
      StringTokenizer tokens = new StringTokenizer( src, delim );
      while( tokens.hasMoreElements() )
        try
        {
          vList.addElement( new File( ( ( String)tokens.nextElement() ).trim() ).toURL() );
        }
        catch( MalformedURLException mue )
        {
          GvLogger.logError( GvURL.class, mue ) ;
        }
      list = (URL[])vList.toArray( new URL[ vList.size()] );
    }

    return list;
  }

  /**
   *  Outputs a flat string of the absolute paths of the passed URL array.
   *
   *  @param src URL array containing URL objects to marshal into a
   *      string representation of those URL objects.
   *  @param delim Delimiter used to separate URL objects in the output string.
   *  @return Delimiter separated string representing the URL objects passed in.
   **/
  public String stringFromList( URL[] src, String delim )
  {
    String retVal = "";
    // A null or empty array gives "".
    if( ( src != null ) && ( src.length > 0 ) )
    {
      for( int i = 0; i < src.length; i++ )
      {
        if( i > 0 )
          retVal += delim;

        retVal += getAbsolutePath( src[ i] );
      }
    }

    return retVal;
  }
}
