package com.evromex.util;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesTable;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Encapsulates a range of values,  providing support for proxy clients to monitor
 * changes in selection.  Selection values must be a subset of the range.  Use
 * the add methods to extend the range and setSelection to select range values.
 */
public class	GvSelection
		extends Vector
		implements GvIPropertiesOwner
{

	/**
	 * The key of the selection property.
	 */
	public static final String kPROPERTY_SELECTION = GvProperties.makePropertyKey(GvSelection.class.getName(), "selection");

	/**
	 * Storage for properties and property values that are to be remembered.
	 */
	protected GvIPropertiesStore properties;

/**
 * GvSelection constructor with an empty range and an empty selection.
 */
public GvSelection()
{
	super();
	// An empty selection is the only one valid for an empty range. This call also creates the
	// properties store, so the selection property exists from construction on.
	setSelection(new Vector(0));
}
/**
 * GvSelection constructor with an empty selection.
 * @param aCollection java.util.Collection
 */
public GvSelection(Collection aCollection)
{
	super(aCollection);
	setSelection(new Vector(0));
}
/**
 * GvSelection constructor with an empty selection.
 * @param aList java.lang.Object[]
 */
public GvSelection(Object [] aList)
{
	// The empty selection is set before the range is filled. The add calls do not revisit the
	// selection, so it stays empty.
	this();
	int iMax = (aList != null) ? aList.length : 0;
	for (int i=0;i<iMax;i++)
	{
		add(aList[i]);
	}
}
/**
 * GvSelection constructor.
 * @param aCollection java.util.Collection
 * @param aSelection java.util.Collection
 */
public GvSelection(Collection aCollection, Collection aSelection)
{
	super(aCollection);
	// The range must be in place before this call, because the selection is checked against it.
	setSelection(aSelection);
}
/**
 * GvSelection constructor.
 * @param aCollection java.util.Collection
 * @param aSelection java.lang.Object[]
 */
public GvSelection(Collection aCollection, Object[] aSelection)
{
	// This sets an empty selection first. A null selection array leaves it empty instead of
	// failing.
	this(aCollection);
	if (aSelection != null)
	{
		Vector theList = new Vector(aSelection.length);
		for (int i=0;i<aSelection.length;i++)
		{
			theList.add(aSelection[i]);
		}
		setSelection(theList);
	}
}
/**
 * GvSelection constructor.
 * @param aCollection java.lang.Object[]
 * @param aSelection java.util.Collection
 */
public GvSelection(Object [] aCollection, Collection aSelection)
{
	this(aCollection);
	// The range is filled before this call, so the selection can be checked against it. A null
	// collection fails the subset check.
	setSelection(aSelection);
}
/**
 * GvSelection constructor.
 * @param aCollection java.lang.Object[]
 * @param aSelection java.lang.Object[]
 */
public GvSelection(Object [] aCollection, Object[] aSelection)
{
	// This sets an empty selection first. A null selection array leaves it empty instead of
	// failing.
	this(aCollection);
	if (aSelection != null)
	{
		Vector theList = new Vector(aSelection.length);
		for (int i=0;i<aSelection.length;i++)
		{
			theList.add(aSelection[i]);
		}
		setSelection(theList);
	}
}
/**
 * @param aPropertyListener java.beans.PropertyChangeListener
 */
public void addPropertyChangeListener(PropertyChangeListener aPropertyListener)
{
	getProperties().addPropertyChangeListener(aPropertyListener);
}
/**
 * @param anID java.lang.String
 * @param aPropertyListener java.beans.PropertyChangeListener
 */
public void addPropertyChangeListener(String anID, PropertyChangeListener aPropertyListener)
{
	getProperties().addPropertyChangeListener(anID, aPropertyListener);
}
/**
 * @return java.lang.Object
 */
public synchronized Object clone()
{
	GvSelection theClone = (GvSelection)super.clone();
	// The shallow clone would otherwise share the properties store with the original, so both
	// copies would see the same selection and listeners.
	theClone.setProperties((GvIPropertiesStore)getProperties().clone());
	return theClone;
}
/**
 * Answer the currently selected objects.
 * @return java.util.Collection
 */
public Collection getSelection()
{
	// The constructors always set this property, so it holds a Collection unless it is overwritten
	// through setProperty.
	return (Collection)getProperty(kPROPERTY_SELECTION);
}
/**
 * @return com.evromex.properties.datastore.GvIPropertiesStore
 */
public GvIPropertiesStore getProperties()
{
	// The store is created on first use, so every accessor and listener registration works even if
	// setProperties was never called.
	if(properties == null)
	{
		properties = new GvPropertiesTable();
	}
	return properties;
}
/**
 * @param anID java.lang.String
 * @return java.lang.Object
 */
public Object getProperty(String anID)
{
	return getProperties().getProperty(anID);
}
/**
 * @param anID java.lang.String
 * @return java.lang.Object
 */
public Object getPropertyExternal(String anID)
{
	return getProperties().getPropertyExternal(anID);
}
/**
 * @param anID java.lang.String
 * @return java.lang.Object
 */
public Object getPropertyInitialValue(String anID)
{
	return getProperties().getPropertyInitialValue(anID);
}
/**
 * @param anID java.lang.String
 * @return java.lang.Object
 */
public Object getPropertyStandardValue(String anID)
{
	return getProperties().getPropertyStandardValue(anID);
}
/**
 * @return java.util.List
 * @param aFilterPropertyNamesSet java.lang.String[]
 * @param anOrderingPropertyName java.lang.String
 * @param isAscending boolean
 * @param aLimit int
 */
public List<GvIPropertiesStore> query(String[] aFilterPropertyNamesSet, String anOrderingPropertyName, boolean isAscending, int aLimit)
		throws Exception
{
	List<GvIPropertiesStore> theQueryResults = getProperties().query(aFilterPropertyNamesSet, anOrderingPropertyName, isAscending, aLimit);
	return theQueryResults;
}
/**
 * @param aPropertyListener java.beans.PropertyChangeListener
 */
public void removePropertyChangeListener(PropertyChangeListener aPropertyListener)
{
	getProperties().removePropertyChangeListener(aPropertyListener);
}
/**
 * @param anID java.lang.String
 * @param aPropertyListener java.beans.PropertyChangeListener
 */
public void removePropertyChangeListener(String anID, PropertyChangeListener aPropertyListener)
{
	getProperties().removePropertyChangeListener(anID, aPropertyListener);
}
/**
 * @param aStore com.evromex.properties.datastore.GvIPropertiesStore
 */
public void setProperties(GvIPropertiesStore aStore)
{
	properties = aStore;
}
/**
 * @return java.lang.String
 * @param anID java.lang.String
 * @param aValue java.lang.String
 */
public String setProperty(String anID, String aValue)
{
	return getProperties().setProperty(anID, aValue);
}
/**
 * @return java.lang.Object
 * @param anID java.lang.String
 * @param aValue java.lang.Object
 */
public Object setProperty(String anID, Object aValue)
{
	return getProperties().setProperty(anID, aValue);
}
/**
 * @return java.lang.Object
 * @param anID java.lang.String
 * @param aValue java.lang.Object
 */
public Object setPropertyExternal(String anID, Object aValue)
{
	return getProperties().setPropertyExternal(anID, aValue);
}
/**
 * Select the specified object if it is in the range.
 * @param anObject java.lang.Object
 */
public void setSelection(Object anObject)
{
	Collection theList = null;
	// A Collection passed as a plain Object is still treated as a set of values, not as a single
	// value. Any other object, including null, becomes a one-element selection and is valid only
	// if the range contains it.
	if (anObject instanceof Collection)
	{
		theList = (Collection)anObject;
	}
	else
	{
		theList = new Vector(1);
		theList.add(anObject);
	}
	setSelection(theList);

}
/**
 * Select the objects in the collection if these objects are in the range.
 * @param aSelection java.util.Collection
 */
public void setSelection(Collection aSelection)
{
	// Every element must already be in the range, compared with equals. An empty selection always
	// passes, and a selection equal to the whole range is accepted despite the message. A null
	// selection fails here with a NullPointerException from containsAll.
	if (!containsAll(aSelection))
	{
		throw new IllegalArgumentException("Selection must be a proper subset");
	}
	getProperties().setProperty(kPROPERTY_SELECTION, aSelection);
}
}
