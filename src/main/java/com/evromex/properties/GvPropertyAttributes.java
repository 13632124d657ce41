/*
 * Holds the descriptive attributes of one property as entries of the inherited properties table,
 * filled by the constructors from their arguments. The static defaults and the instance initial
 * values answer for keys that were never set, and fall back to the table's own rules for any other
 * key. Keys are compared by reference, so callers must pass the GvProperties constants themselves.
 * The scope and transient queries read the stored entries back.
 */
package com.evromex.properties;

import com.evromex.properties.datastore.GvPropertiesTable;

public class GvPropertyAttributes extends GvPropertiesTable {
	
    public GvPropertyAttributes(){
		super();
	}
    
    /**
     * Provide the property name and transient flag. The short description
     * is the trailing part of the dotted name.
     */
    public GvPropertyAttributes(String name, boolean bTransient){
        this(name, bTransient, null, null, null, null, null);
    }
    
    

    public GvPropertyAttributes(String name, boolean bTransient, Object lock, 
    		               String shortDescription, String description, Object format, String classname) {
        this();

        if (name != null) {
            // The stored name is the interned copy, so equal names share one instance.
            setProperty(GvProperties.kPROPERTY_NAME, name.intern());
        }

        // Only a true flag is stored; false leaves the entry unset.
        if (bTransient){
            setProperty(GvProperties.kPROPERTY_TRANSIENT, Boolean.valueOf(true));
         }      
        
        if (lock != null) {
            setProperty(GvProperties.kPROPERTY_LOCK, lock);
        }
        
        if (shortDescription != null || name != null) {
            // Without a short description, the text after the last dot is used, e.g.
            // "view.layout.width" gives "width"; a name with no dot has lastIndexOf -1 and is used
            // whole.
            setProperty(GvProperties.kPROPERTY_DESCRIPTION_SHORT, (shortDescription != null) ? shortDescription : name.substring(name.lastIndexOf('.') +1));
        }
        
        if (description != null) {
            setProperty(GvProperties.kPROPERTY_DESCRIPTION, description);
        }
        
        if (format != null) {
            setProperty(GvProperties.kPROPERTY_FORMAT, format);
        }
        
        if (classname != null) {
            setProperty(GvProperties.kPROPERTY_CLASS, classname);
        }
   }
    

    
    /**
     * Get the default value for a property.
     * @param propertyKey - the hierarchical property key pointing to the value
     */
    public static Object getPropertyDefaultValue(String propertyKey) {
        Object value = null;
        
        // Matched by reference; an equal but distinct string falls through to the table default.
        if (propertyKey == GvProperties.kPROPERTY_LOCK) {
            value = "readwrite";
        }
        else if (propertyKey == GvProperties.kPROPERTY_SCOPE) {
            value = "protected";
        }
        else if (propertyKey == GvProperties.kPROPERTY_TRANSIENT) {
            value = false;
        }
        else
        {
            value = GvPropertiesTable.getPropertyDefaultValue(propertyKey);
        }
        
        return value;
    }
   
  public Object getPropertyInitialValue(String propertyKey) {
    Object value = null;

    // An unset short description starts out as the value of getName().
    if (propertyKey == GvProperties.kPROPERTY_DESCRIPTION_SHORT) {
      value = getName();
    }
    else {
      value = super.getPropertyInitialValue(propertyKey);
    }

    return value;
  }

  protected void initialize(){
    setInstanceId(this);
    // Events are fired through the duplicate-rejecting change support, with this object as the
    // source.
    propertyChangeSupportDelegate = new GvPropertyChangeSupport(this);
  }
  
  public boolean isProtected() {
    // The stored scope is compared with the literal by reference, not by equals.
    boolean bProtected  = getProperty(GvProperties.kPROPERTY_SCOPE) == "protected";
    return bProtected;
  } 
  
  public boolean isPublic() {
    boolean bPublic = getProperty(GvProperties.kPROPERTY_SCOPE) == "public";
    return bPublic;
  } 
  
  public boolean isTransient() {
      return (Boolean)getProperty(GvProperties.kPROPERTY_TRANSIENT);
    } 
}
