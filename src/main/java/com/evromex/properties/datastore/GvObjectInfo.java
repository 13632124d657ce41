package com.evromex.properties.datastore;

import com.evromex.properties.GvILicensable;
import com.evromex.properties.GvIPersistence;
import com.evromex.properties.GvProperties;
import com.evromex.util.GvSelection;
import com.evromex.util.logger.GvLogger;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An object that contains a description of a Java resident properties object.
 */
public class GvObjectInfo extends GvPropertiesTable 
                          implements GvIObjectInfo
{
  /**
   * Runs once when the class loads. It gives this class the same persistence delegate as
   * GvPropertiesTable, so instances are stored like a plain properties table.
   */
  static
  {
    GvIPersistence persistenceService =
      GvProperties.getPersistenceService();

    persistenceService.setDefaultPersistenceDelegate(
       GvObjectInfo.class
      ,persistenceService.getDefaultPersistenceDelegate(GvPropertiesTable.class));
  }

  /**
   * Create an empty object information list.
   */
  public GvObjectInfo()
  {
    super();
    // Every new instance is stamped with its creation time as the last-modified value.
    setProperty(kPROPERTY_LAST_MODIFIED, new Date(System.currentTimeMillis()));
  }
  
  public GvObjectInfo(Object[][] initialEntries)
  {
    super(initialEntries);
    setProperty(kPROPERTY_LAST_MODIFIED, new Date(System.currentTimeMillis()));
  }
  
  /**
   * Create an object information list preloaded with user-specific properties.
   * 
   * @param initialProperties Map[] properties initially assigned to the newly-created properties object. 
   */
  public GvObjectInfo(Map[] initialProperties)
  {
    super(initialProperties);
    setProperty(kPROPERTY_LAST_MODIFIED, new Date(System.currentTimeMillis()));
  }

  /**
   * Copy the properties in this object's properties store into the specified object information store.
   * Only non-transient properties assigned to this object's namespace are copied.
   * 
   * @param objectInfo Map to receive a copy of the properties, or null to create a new one
   * @return Map destination object
   */
  public Map addObjectInfo(Map objectInfo)
  {
    String infoGroup = GvProperties.getPropertyNamespace(kPROPERTY_NAME);
    // Keys are snapshot into an array first, so the loop still works when objectInfo is this same
    // map and gets written to while being read.
    String[] keys = (String[])keySet().toArray(new String[size()]);

    if (objectInfo == null)
    {
      objectInfo = new Hashtable();
    }
    for (int iKey = 0; iKey < keys.length; iKey ++)
    {
      String key = keys[iKey];
      // Only keys in the same namespace as kPROPERTY_NAME that are not transient are copied.
      // Values are copied by reference.
      if ((GvProperties.getPropertyNamespace(key).equals(infoGroup)) && (! GvProperties.isTransientProperty(key)))
      {
        objectInfo.put(key, getProperty(key));
      }
    }

    return objectInfo;
  }

  /**
   * Appends to the given list in place and returns it. A null list yields a new Vector, and null
   * additions add nothing.
   */
  public static List createCopyTemplatePropertiesList(List propertiesList, String[] addTemplateProperties)
  {
    if (propertiesList == null)
    {
      propertiesList = new Vector();
    }
    
    if (addTemplateProperties != null)
    {
      propertiesList.addAll(Arrays.asList(addTemplateProperties));
    }
    
    return propertiesList;
  }

  protected GvIUserConfiguration createInitialAuthor()
  {
    return new GvUserConfiguration();
  }
  
  /**
   * Get the additional properties store for an object described by this object information object.
   * 
   * @return GvIPropertiesStore additional properties for this content.
   */
  public GvIPropertiesStore getAdditionalProperties()
  {
    return (GvIPropertiesStore)getProperty(kPROPERTY_ADDITIONAL_PROPERTIES);
  }

  /**
   * Get the short name for the content described by this content type object.
   * 
   * @return String short name for the content
   */
  public String getAlias()
  {
    return (String)getProperty(kPROPERTY_ALIAS);
  }
  
  /**
   * Get the address accessible by the end user (e.g. via a web browser) to retrieve
   * the content described by this codec.
   * 
   * @return URL containing the web location of the content
   */
  public URL getAnnouncement()
  {
    URL announcement = (URL)getProperty(kPROPERTY_ANNOUNCEMENT);
    
    return announcement;
  }
  
  /**
   * Get the user who authored the content described by this codec.
   * 
   * @return GvIUserConfiguration user who authored the content
   */
  public GvIUserConfiguration getAuthor()
  {
    return (GvIUserConfiguration)getProperty(kPROPERTY_AUTHOR);
  }
  
  public String getContentCanonicalName()
  {
    return (String)getProperty(kPROPERTY_CONTENT_CANONICAL_NAME);
  }
  
  public String getContentQualifiedName()
  {
    return (String)getProperty(kPROPERTY_CONTENT_QUALIFIED_NAME);
  }
  
  /**
   * Get the description of the content described by this object information list.
   * 
   * @return String description of the content.
   */
  public String getDescription()
  {
    return (String)getProperty(kPROPERTY_DESCRIPTION);
  }
 
  /**
   * Get the file type described by a URL.
   * The file type is the substring trailing the "." at the end the file's path component.
   * If no file type exists, an empty string is returned.
   * 
   * @param sourceURL URL
   * @return String file type 
   */
  public static String getFileType(URL sourceURL)
  {
    String filename = sourceURL.getPath();
    int idx = filename.lastIndexOf('.');
    // Takes the text after the last dot of the file name. For "/a/b.tar.gz" this gives "gz",
    // and for "/v1.2/readme" it gives "".
    String type = (idx > filename.lastIndexOf('/')) ? filename.substring(idx+1) : "";
    
    return type;
  }
  
  public String getInfoURL()
  {
    return (String)getProperty(kPROPERTY_INFO_URL);
  }
  
  public long getLength()
  {
    Long length = (Long)getProperty(kPROPERTY_LENGTH);

    // Returns -1 when no length has been stored.
    return (length != null) ? length.longValue() : -1;
  }

  /**
   * Get the license that restricts access to the content described by this codec.
   * 
   * @return Object license controlling access to the content
   */
  public Object getLicense()
  {
    return getProperty(kPROPERTY_LICENSE);
  }
  
  /**
   * Get the public license identifier that validates that a user is licensed to access the content described by this codec.
   * An unlicensed object is assigned the value "Unassigned".
   * 
   * @return String license identifier
   */
  public String getLicenseId()
  {
    return (String)getProperty(kPROPERTY_LICENSE_ID);
  }

  /**
   * Get the object that should be used to manage the license for the content described by this codec.
   * 
   * @return Object that should manage the license for this object.
   */
  public Object getLicenseManager()
  {
    return getProperty(kPROPERTY_LICENSE_MANAGER);
  }

  /**
   * Get the name for the content described by this content type object.
   * 
   * @return String full name for the content
   */
  public String getName()
  {
    return (String)getProperty(kPROPERTY_NAME);
  }
  
  /**
   * Get the packageName to identify content associated with the hostname in the specified URL.
   *  
   * @param url URL URL that identifies a location associated with the content identified by the package name.
   * @return String package name associated with the URL.
   */
  public static String getPackageFromURL(URL url)
  {
    String hostname = url.getHost();
    String[] elements = hostname.split("\\.", -1);
    String packageName = "";
    
    for (int i = elements.length - 1, iMin = Math.max(i - 1, 0); i >= iMin; i --)
    {
      packageName += elements[i] + ".";
    }
    // Drops the trailing dot added by the loop. An empty host gives "".
    packageName = packageName.substring(0, packageName.length() - 1);
    
    return packageName;
  }
  
  public String getPreviewURL()
  {
    return (String)getProperty(kPROPERTY_PREVIEW_URL);
  }
  
  /**
   * Get the default value for the specified property.
   * The propertyKey must be a prefixed final static kPROPERTY value.
   * 
   * @param propertyKey String key for a property defined in this class. 
   * @return Object default value
   */
  public static Object getPropertyDefaultValue(String propertyKey)
  {
    Object value = null;
    
    // Keys are compared with ==, so only the kPROPERTY constants themselves match. An equal string
    // built elsewhere falls through to the parent's defaults.
    if (propertyKey == kPROPERTY_TYPE_BY_FILETYPE)
    {
      value = kPROPERTY_TYPE_BY_FILETYPE_DEFAULT;
    }
    else if (propertyKey == kPROPERTY_TYPES_AVAILABLE)
    {
      value = kPROPERTY_TYPES_AVAILABLE_DEFAULT;
    }
    else if (propertyKey == kPROPERTY_TEMPLATE_PROPERTIES)
    {
      value = createCopyTemplatePropertiesList(null, null);
    }
    else
    {
      value = GvPropertiesTable.getPropertyDefaultValue(propertyKey);
    }
    
    return value;
  }
  
  /**
   * Get the initial value for the specified property.
   * The propertyKey must be a prefixed final static kPROPERTY value.
   * 
   * @param propertyKey String key for a property defined in this class. 
   * @return Object initial value
   */
  public Object getPropertyInitialValue(String propertyKey)
  {
    Object value = null;
    
    // Each branch may leave value null. Any key left null is resolved by the parent class at the
    // end.
    if (propertyKey == kPROPERTY_AUTHOR)
    {
      value = createInitialAuthor();
    }
    else if (propertyKey == kPROPERTY_CONTENT_CANONICAL_NAME)
    {
      String licenseId = getLicenseId();
      if (!"Unassigned".equals(licenseId))
      {
        // The canonical name is the license id, a "]" and the qualified name, for example
        // "L7]show.mp4". Without a license id, the author's email takes the place of the license
        // id.
        value = licenseId + "]" + getContentQualifiedName();
      }
      else
      {
        GvIUserConfiguration author = getAuthor();
        GvIPersonalInfo personalInfo = author.getPersonalInfo();
        String authorEMail = personalInfo.getEMailAddress();
        if (authorEMail != null)
        {
          value = authorEMail + "]" + getContentQualifiedName();
        }
      }
    }
    else if (propertyKey == kPROPERTY_CONTENT_QUALIFIED_NAME)
    {
      URL srcURL = (URL)getProperty(kPROPERTY_SOURCE_URL);
      if (srcURL != null)
      {
        value = getQualifiedName(srcURL.getPath());
      }
    }
    else if (propertyKey == kPROPERTY_DESCRIPTION)
    {
      value = (String)getProperty(kPROPERTY_SHORT_DESCRIPTION) + ".";
    }
    else if (propertyKey == kPROPERTY_LENGTH)
    {
      URL srcURL = (URL)getProperty(kPROPERTY_SOURCE_URL);
      if (srcURL != null)
      {
        try
        {
          // The length is fetched by opening a connection to the source URL. getContentLength
          // reports -1 when the server gives no length.
          value = new Long(srcURL.openConnection().getContentLength());
        }
        catch (IOException e)
        {
          GvLogger.logError(this, e);
        }
      }
    }
    else if (propertyKey == kPROPERTY_LICENSE)
    {
      if (this instanceof GvILicensable)
      {
        try
        {
          // The license class is loaded by name only for GvILicensable instances. If loading
          // fails, the error is logged and the value falls to the parent.
          value = Class.forName("tv.iwonder.license.IwLicense").newInstance();
        }
        catch (Exception e)
        {
          GvLogger.logError(this, e);
        } 
      }
    }
    else if (propertyKey == kPROPERTY_LICENSE_CLASSNAME)
    {
      value = "tv.iwonder.license.IwLicense";
    }
    else if (propertyKey == kPROPERTY_LICENSE_ID)
    {
      value= "Unassigned";
    }
    else if (propertyKey == kPROPERTY_LICENSE_MANAGER)
    {
      Object license = getLicense();
      if (license != null)
      {
        if (license instanceof GvIPropertiesOwner)
        {
          value = ((GvIPropertiesOwner)license).getProperty(kPROPERTY_LICENSE_MANAGER);
        }
      }
    }
    else if (propertyKey == kPROPERTY_NAME)
    {
      value = (String)getProperty(kPROPERTY_CONTENT_QUALIFIED_NAME);
      if (value == null)
      {
        // Falls back to the owner's class name, or to this class's name when there is no owner.
        value = (getOwner() != null) ? getOwner().getClass().getName() : this.getClass().getName();
      }
    }
    else if (propertyKey == kPROPERTY_SHORT_DESCRIPTION)
    {
      // The short description is built from the type only when a source URL key is present.
      // Otherwise it is the name.
      if (getPropertiesMap().containsKey(kPROPERTY_SOURCE_URL))
      {
        GvSelection type = (GvSelection)getProperty(kPROPERTY_TYPE);
        // Only the first selected type is used. For example, "Video" with name "x" gives "Video
        // named x".
        String typeName = (String)type.getSelection().toArray()[0];
        String name = (String)getProperty(kPROPERTY_NAME);

        String shortDsc = typeName;
        if ((name != null) && (name.length() > 0))
        {
          shortDsc += " named " + name;
        }

        value = shortDsc;
      }
      else
      {
        value = getName();
      }
    }
    else if (propertyKey == kPROPERTY_THUMBNAIL)
    {
      String thumbnailURL = (String)getProperty(kPROPERTY_THUMBNAIL_URL);
      if (thumbnailURL != null)
      {
        try
        {
          value = thumbnailCreate(new URL(thumbnailURL));
        }
        catch (IOException e)
        {
          GvLogger.logWarning(this, e.getMessage());
        }
      }
    }
    else if (propertyKey == kPROPERTY_THUMBNAIL_URL)
    {
      GvSelection type = (GvSelection)getProperty(kPROPERTY_TYPE);
      if (type != null)
      {
        // Spaces are removed and the text lower-cased, so type "Video Clip" gives
        // "videoclipThumbnail.jpg" in the image directory.
        String imageName =
          ((String)type.getSelection().toArray()[0])
               .replaceAll(" ", "")
               .toLowerCase() + 
               "Thumbnail.jpg"; ;
        String imageDir =
          (String)GvProperties.getProperty(GvProperties.kPROPERTY_IMAGE_DIRECTORY);

        try
        {
          value = new File(imageDir, imageName).toURL().toString();
        }
        catch (MalformedURLException e)
        {
          GvLogger.logError(this, e);
        }
      }
    }
    else if (propertyKey == kPROPERTY_TYPE)
    {
      URL sourceURL = (URL)getProperty(kPROPERTY_SOURCE_URL);
      List available = (List)getProperty(kPROPERTY_TYPES_AVAILABLE);
      Object typeValue = null;

      if (sourceURL != null)
      {
        typeValue = ((Map)getProperty(kPROPERTY_TYPE_BY_FILETYPE)).get(getFileType(sourceURL));
      }
      // Falls back to the first available type when there is no source URL, when the extension is
      // unmapped, or when the mapped type is not available. An empty available list throws here.
      if ((typeValue == null) || (! available.contains(typeValue)))
      {
        typeValue = available.get(0);
      }
      value = new GvSelection(available, new Object[]{typeValue});
    }
    
    if (value == null)
    {
      value = super.getPropertyInitialValue(propertyKey);
    }
    
    return value;
  }
  
  /**
   * Get the qualified name from a URL, truncated after the jar file name
   * when the content resides inside a jar.
   * 
   * @param contentURL URL for the content whose base name is required
   * @return String qualified base name
   */
  public static String getQualifiedBaseName(URL contentURL)
  {
    return getQualifiedBaseName(contentURL.toExternalForm());
  }

  /**
   * Get the qualified name from a URL string, truncated after the jar file name
   * when the content resides inside a jar.
   * 
   * @param contentURL String URL for the content whose base name is required
   * @return String qualified base name
   */
  public static String getQualifiedBaseName(String contentURL)
  {
    String qualifiedBaseName = getQualifiedName(contentURL);
    // index + 4 keeps the text through ".jar". For "jar:file:/lib/app.jar!/res/a.png" the
    // qualified name is "app.jar!/res/a.png" and the base name is "app.jar".
    int index = qualifiedBaseName.indexOf(".jar!");
    if (index > 0)
    {
      qualifiedBaseName = qualifiedBaseName.substring(0, index + 4);
    }
    
    return qualifiedBaseName;
  }

  /**
   * Get the qualified content name from a URL (content URL or content canonical name).
   * 
   * @param contentURL URL for the content whose qualified name is required
   * @return String qualified content name
   */
  public static String getQualifiedName(URL contentURL)
  {
    return getQualifiedName(contentURL.toExternalForm());
  }

  /**
   * Get the qualified content name from a URL (content URL or content canonical name).
   * 
   * @param contentURL String URL for the content whose qualified name is required
   * @return String qualified content name
   */
  public static String getQualifiedName(String contentURL)
  {
    String qualifiedName = contentURL;
    // Everything up to the last colon is dropped, which removes schemes such as "jar:file:" and
    // "file:".
    int index = qualifiedName.lastIndexOf(':');
    if (index >= 0)
    {
      qualifiedName = qualifiedName.substring(index + 1);
    }
    index = qualifiedName.indexOf(".jar!");
    if (index < 0)
    {
      // Outside a jar only the final path element is kept: "/d/show.mp4" becomes "show.mp4".
      qualifiedName = new File(qualifiedName).getName();
    }
    else
    {
      int start = 0, chase = -1;
      // Finds the last '/' before ".jar!" so that the jar's file name and its inner path are both
      // kept.
      while (((chase = qualifiedName.indexOf('/', chase + 1)) < index) && (chase >= 0))
      {
        start = chase + 1;
      }
      qualifiedName = qualifiedName.substring(start);
    }

    // Cuts at the first ".s01.e": "show.s01.e02.mp4" becomes "show". A match at position 0 is
    // ignored.
    index = qualifiedName.indexOf(".s01.e");
    if (index > 0)
    {
      qualifiedName = qualifiedName.substring(0, index);
    }
    
    return qualifiedName;
  }
  
  /**
   * Get the URL that describes the location of the source content.
   * 
   * @return URL URL for the source content.
   */
  public URL getSourceURL()
  {
    return (URL)getProperty(kPROPERTY_SOURCE_URL);
  }
  
  public Icon getThumbnail()
  {
    return (Icon)getProperty(kPROPERTY_THUMBNAIL);
  }
  
  /**
   * Create the thumbnail icon from the thumbnail image, scaling the image and padding to
   * fill the specified thumbnail size.
   * 
   * @param thumbnailWidth int width of the specified thumbnail
   * @param thumbnailHeight int height of the specified thumbnail
   * @return Icon thumbnail icon
   */
  public Icon getThumbnail(int thumbnailWidth, int thumbnailHeight)
  {
    String thumbnailURL = (String)getProperty(kPROPERTY_THUMBNAIL_URL);
    Icon thumbnail = null;
    if (thumbnailURL != null)
    {
      try
      {
        thumbnail = thumbnailCreate(new URL(thumbnailURL), thumbnailWidth, thumbnailHeight);
      }
      catch (IOException e)
      {
        GvLogger.logWarning(this, e.getMessage());
      }
    }
    
    return thumbnail;
  }
  
  /**
   * Get the URL that describes the location of the thumbnail image.
   * 
   * @return String URL for the thumbnail image
   */
  public String getThumbnailURL()
  {
    return (String)getProperty(kPROPERTY_THUMBNAIL_URL);
  }
  
  /**
   * Get the type of content described by this content type object.
   * 
   * @return String type of content
   */
  public String getType()
  {
    // Assumes the type selection is a Vector with at least one selected entry.
    String type = (String)((Vector)((GvSelection)getProperty(kPROPERTY_TYPE)).getSelection()).get(0);
    
    return type;
  }
  
  /**
   * Read an image resource directly into a BufferedImage.
   * 
   * @param imageURL URL that identifies the location of the image. 
   * @return BufferedImage from the image resource.
   * 
   * @throws IOException
   */
  public static BufferedImage imageRead(URL imageURL)
  throws IOException
  {
    InputStream in = imageURL.openStream();
    ImageInputStream imageStream = ImageIO.createImageInputStream(in);

    BufferedImage image = null;
    try
    {
      Iterator iterator = ImageIO.getImageReaders(imageStream);
      if (iterator.hasNext() && (image == null))
      {
        image = ImageIO.read(imageStream);
      }
      if (image == null)
      {
        // Thrown without a message when no reader accepts the stream or decoding gives null.
        // Callers that log getMessage() then log null. ImageIO.read closes the image stream only
        // when it gives an image.
        if (imageStream != null) imageStream.close();
        throw new IOException();
      }
    }
    finally
    {
      in.close();
    }
    
    return image;
  }
  
  public static boolean isContentQualifiedBaseName(URL contentURL)
  {
    String contentURLPath = contentURL.getPath();
    String contentQualifiedName = getQualifiedName(contentURL);
    // True only when the URL path already equals its qualified name, which means the path has no
    // directory part and no scheme.
    boolean bRetVal = contentURLPath.equals(contentQualifiedName);
    
    return bRetVal;
  }

  /**
   * Create a content thumbnail image from the image referenced by the specified URL,
   * padding and scaling to thumbnail size, defined to be 128x128.
   * 
   * @param imageURL URL for the thumbnail image
   * @return Icon for the thumbnail icon
   */
  public static Icon thumbnailCreate(URL imageURL)
  throws IOException
  {
    // The default thumbnail size is 128 by 128.
    return thumbnailCreate(imageURL, kTHUMBNAIL_WIDTH, kTHUMBNAIL_HEIGHT);
  }
  
  /**
   * Create a content thumbnail image from the image referenced by the specified URL,
   * padding and scaling to fill the specified thumbnail width and height.
   * 
   * @param imageURL URL for the thumbnail image
   * @param thumbnailWidth width of the specified thumbnail
   * @param thumbnailHeight height of the specified thumbnail
   * @return Icon for the thumbnail icon
   */
  public static Icon thumbnailCreate(URL imageURL, int thumbnailWidth, int thumbnailHeight)
  throws IOException
  {
    BufferedImage image = imageRead(imageURL);
    int unscaledImageWidth = image.getWidth();
    int unscaledImageHeight = image.getHeight();

    ImageIcon thumbnail = null;
    // An image already at the exact thumbnail size is wrapped as is, with no copy or scaling.
    if ((unscaledImageWidth != thumbnailWidth) || (unscaledImageHeight != thumbnailHeight))
    {
      // Scale by the image dimension that meets its frame edge first, then pad to fill the
      // thumbnail frame with the scaled image centered.
      float scale;
      if ((float)thumbnailWidth / unscaledImageWidth < (float)thumbnailHeight / unscaledImageHeight)
      {
        // For example, a 256x128 image in a 128x128 frame gets a scale of 0.5, drawn 128x64 at x
        // 0, y 32. An image of the frame's proportions scales by height.
        scale = (float)thumbnailWidth / (float)unscaledImageWidth;
      }
      else
      {
        scale = (float)thumbnailHeight / (float)unscaledImageHeight;
      }
      int scaledImageWidth = (int)(scale * unscaledImageWidth);
      int scaledImageHeight = (int)(scale * unscaledImageHeight);
      int x = (thumbnailWidth - scaledImageWidth) / 2;
      int y = (thumbnailHeight - scaledImageHeight) / 2;

      BufferedImage offscreen =
        new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2D = offscreen.createGraphics();

      g2D.drawImage(image, x, y, scaledImageWidth, scaledImageHeight, null);
      thumbnail = new ImageIcon(offscreen);
    }
    else
    {
      thumbnail = new ImageIcon(image);
    }

    return thumbnail;
  }


}
