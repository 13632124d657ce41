package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;
import com.evromex.util.GvFileUtil;
import com.evromex.util.GvZip;
import com.evromex.util.logger.GvLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
* A java-bean {@link Map} implementation that represents the local user profile file.
*
*/
public class GvUserConfiguration extends GvPropertiesTable implements GvIUserConfiguration
{
/**
 * Persists this class with the same delegate as its parent table, so it is saved and restored like
 * a plain table.
 */
static
  {   
GvProperties.getPersistenceService().setDefaultPersistenceDelegate (GvUserConfiguration.class, GvProperties.getPersistenceService().getDefaultPersistenceDelegate (GvPropertiesTable.class));
  }

public GvUserConfiguration()
{
super();
}

/**
* Create a new instance from the specified initial entries.
*
*/
public GvUserConfiguration(Object[][] initialEntries)
{
super(initialEntries);
}

/**
* Create a new instance from the specified initial entries.
*
*/
public GvUserConfiguration(Map[] initialEntries)
{
super (initialEntries);
}

/**
* Get the alias.
*
* @return  The alias.
*/
public String getAlias()
{
return (String)this.getProperty (GvIUserConfiguration.kPROPERTY_ALIAS);
}

/**
* Get the password.
*
* @return  The password.
*/
public String getPassword()
{
return (String)this.getProperty (GvIUserConfiguration.kPROPERTY_PASSWORD);
}

/**
* Get the personal information associated with this profile.
*
* @return  The personal information.
*/
public GvIPersonalInfo getPersonalInfo()
{
return (GvIPersonalInfo)this.getProperty (GvIUserConfiguration.kPROPERTY_PERSONAL_INFO);
}

/**
* Get the default value of the specified property.
*
*/
public static Object getPropertyDefaultValue (String propertyKey)
{   
Object value = null;
// Reference comparison: only the shared source constant gets the per-user archive location.
if (propertyKey == GvProperties.kPROPERTY_SOURCE)
  {
  try {   
      // The directory property is concatenated directly, so it must end with a separator. On a
      // malformed URL this logs the error and returns null.
      value = new File (GvProperties.getProperty (GvProperties.kPROPERTY_CONFIGURATION_DIRECTORY)+"User.zml").toURL();
      }
 catch (MalformedURLException e)
      {
      GvLogger.logError (GvUserConfiguration.class, e);
      }
  }
else
  {
  value = GvPropertiesTable.getPropertyDefaultValue (propertyKey);
  }
return value;
}

@Override
public Object getPropertyInitialValue(String propertyKey)
{
Object value = null;
if (propertyKey == GvIUserConfiguration.kPROPERTY_PERSONAL_INFO)
  {
 value = new GvPersonalInfo (this);
  }
else
  {
 value = super.getPropertyInitialValue (propertyKey);
  }
return value;
}

/**
* Create a new instance from the specified properties archive.
*
*/
public static GvUserConfiguration newInstance(File userProfileFile) throws IOException
{
// Returns null if the archive holds no "User.zml" entry. Reading stops at the first match.
GvUserConfiguration userProfile = null;
ByteArrayOutputStream out = new ByteArrayOutputStream();
byte[] buffer = new byte[4096];
// The stream is closed on every path.
try (JarInputStream in = new JarInputStream (new FileInputStream (userProfileFile)))
  {
JarEntry entry = in.getNextJarEntry();
while((entry != null) && (userProfile == null))
  {  
 if (entry.getName().equals ("User.zml"))
    {
   for(int i = in.read (buffer); i != -1; i = in.read (buffer))
       {
       out.write (buffer, 0, i);
       }
   userProfile = (GvUserConfiguration)GvProperties.getPersistenceService().restore (new ByteArrayInputStream (out.toByteArray()));
   // The source is dropped from the restored object, so save fails unless a caller sets it again.
   userProfile.removeProperty (GvProperties.kPROPERTY_SOURCE);
    }
 entry = in.getNextJarEntry();
  }
  }
return userProfile;
}

@Override
public Object restore(URL archiveURL)
{
Object instance = null;
// Only file URLs are read as archives here. Other protocols use the parent's restore. On failure
// this logs and returns null.
if (!archiveURL.getProtocol().equals ("file"))
  {
 instance = super.restore (archiveURL);
  }
else
  {
 try {
     instance = newInstance (new File (archiveURL.getPath()));
 	}
 catch (Exception e)
 	{
 	GvLogger.logError (GvUserConfiguration.class, e);
 	}
  }
return instance;
}

/**
* Create a new instance from the default user profile archive, or an empty
* instance if it cannot be read.
*
*/
public static Object restore()
{
GvUserConfiguration instance;
try
  {   
 // Any failure, including a missing file or a null default source, yields an empty configuration
 // instead of an exception.
 instance = newInstance (new File (((URL)getPropertyDefaultValue (GvProperties.kPROPERTY_SOURCE)).getPath()));
  }
catch (Exception e)
  {
 instance = new GvUserConfiguration();
  }
// an archive without a profile entry gives an empty configuration too
if (instance == null)
  {
 instance = new GvUserConfiguration();
  }
return instance;   
}

/**
* Save the user profile.
*
*/
@Override
public File save()
{
File archiveFile = null;
    try
      {
     // The profile is first written to a temporary file, then packed into the archive, signed with
     // the alias if one is set. Errors are logged, and null is returned.
     String archivePath = ((URL)this.getProperty (GvProperties.kPROPERTY_SOURCE)).getPath();
     archiveFile = new File (archivePath);
File tempFile = GvFileUtil.getTemporaryFile (archiveFile.getName());
     GvProperties.getPersistenceService().save (this, null, (Object[][])null,  tempFile.getAbsolutePath(), false);
String certificateAlias = (String)this.getProperty (GvIUserConfiguration.kPROPERTY_SIGNATURE_CERTIFICATE_ALIAS);
     GvZip.jarFiles (archiveFile, new File[] { tempFile }, false, null, null, certificateAlias);
      }
    catch (Throwable t)
      {
     GvLogger.logError (this, t);
     archiveFile = null;
      } 
return archiveFile;
}
}
