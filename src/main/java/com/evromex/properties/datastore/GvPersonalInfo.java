package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;

/**
 * Information about a user.
 */
public class GvPersonalInfo extends GvObjectInfo 
                            implements GvIPersonalInfo
{
  static
  {
    // Runs once when the class loads. It reuses GvObjectInfo's persistence delegate for this
    // class.
    GvProperties.getPersistenceService()
      .setDefaultPersistenceDelegate(
        GvPersonalInfo.class
       ,GvProperties.getPersistenceService().getDefaultPersistenceDelegate(GvObjectInfo.class));
  }

  public GvPersonalInfo()
  {
    super();
  }

  public GvPersonalInfo(Object[][] initialEntries)
  {
    super(initialEntries);
  }
  
  public GvPersonalInfo(GvUserConfiguration user)
  {
    // this() sets the last-modified time before the author is assigned.
    this();
    setProperty(kPROPERTY_AUTHOR, user);
  }

  public GvPersonalInfo(GvUserConfiguration user, GvPersonalInfo template)
  {
    this(user);
    // Only the address and name fields are copied from the template, so email and demographics
    // start unset. The template must not be null.
    setProperty(kPROPERTY_ADDRESS_CITY, template.getProperty(kPROPERTY_ADDRESS_CITY));
    setProperty(kPROPERTY_ADDRESS_COUNTRY, template.getProperty(kPROPERTY_ADDRESS_COUNTRY));
    setProperty(kPROPERTY_ADDRESS_POSTAL_CODE, template.getProperty(kPROPERTY_ADDRESS_POSTAL_CODE));
    setProperty(kPROPERTY_ADDRESS_STATE, template.getProperty(kPROPERTY_ADDRESS_STATE));
    setProperty(kPROPERTY_ADDRESS_STREET, template.getProperty(kPROPERTY_ADDRESS_STREET));
    setProperty(kPROPERTY_NAME_FIRST, template.getProperty(kPROPERTY_NAME_FIRST));
    setProperty(kPROPERTY_NAME_LAST, template.getProperty(kPROPERTY_NAME_LAST));
    setProperty(kPROPERTY_NAME_INITIAL, template.getProperty(kPROPERTY_NAME_INITIAL));
  }

  protected GvIUserConfiguration createInitialAuthor()
  {
    GvIUserConfiguration author = super.createInitialAuthor();
    // The new author's personal info points back to this object, so author and personal info refer
    // to each other.
    author.setProperty(GvIUserConfiguration.kPROPERTY_PERSONAL_INFO, this);
    
    return author;
  }

  public GvIUserDemographics getDemographics()
  {
    return (GvIUserDemographics)getProperty(kPROPERTY_DEMOGRAPHICS);
  }
  
  /**
   * Get the user's email address.
   * 
   * @return String user's email address
   */
  public String getEMailAddress()
  {
    String emailAddress = (String)getProperty(kPROPERTY_ADDRESS_EMAIL);
    
    return emailAddress;
  }
  
  /**
   * Get the user's first name.
   * 
   * @return String user's first name
   */
  public String getFirstName()
  {
    String firstName = (String)getProperty(kPROPERTY_NAME_FIRST);
    
    return firstName;
  }
  
  /**
   * Get the user's last name.
   * 
   * @return String user's last name
   */
  public String getLastName()
  {
    String lastName = (String)getProperty(kPROPERTY_NAME_LAST);
    
    return lastName;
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
    // This static method hides GvObjectInfo's version and does not delegate to it. Only the user
    // id gets a default, a random string such as "0.7231"; every other key returns null.
    Object value = null;
    
    if (propertyKey == kPROPERTY_USER_ID)
    {
      value = Double.toString(Math.random());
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
    
    if (propertyKey == kPROPERTY_NAME)
    {
      String first = (String)getProperty(kPROPERTY_NAME_FIRST);
      String initl = (String)getProperty(kPROPERTY_NAME_INITIAL);
      String last = (String)getProperty(kPROPERTY_NAME_LAST);
      
      // Parts are trimmed and joined with single spaces: " Ann ", "B", "Lee" gives "Ann B Lee".
      // Without a last name a trailing space remains, as in "Ann ".
      if ((first != null) || (initl != null) || (last != null))
      {
        first = ((first != null) && (first.length() > 0)) ? first.trim() + " " : "";
        initl = ((initl != null) && (initl.length() > 0)) ? initl.trim() + " " : "";
        last = ((last != null) && (last.length() > 0)) ? last.trim() : "";

        String name = first + initl + last;
        // When all parts are empty the name is null, so the name comes from the parent class.
        value = (name.length() > 0) ? name : null;
      }
    }
    else if (propertyKey == kPROPERTY_TYPE)
    {
      // Personal info uses the entity type list rather than the content type lookup by file type.
      value = kPROPERTY_ENTITY_TYPES_AVAILABLE_DEFAULT;
    }
    
    if (value == null)
    {
      value = super.getPropertyInitialValue(propertyKey);
    }
    
    return value;
  }


}
