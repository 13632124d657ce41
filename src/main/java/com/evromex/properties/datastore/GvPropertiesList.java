/*
 * A list whose elements are mirrored into a properties store under their index as the key, so the
 * contents can be read as properties and watched through property change listeners. Each mutating
 * list method changes a lazily created Vector and then calls synchronizeProperties, which rewrites
 * keys "0" to "n-1" from the list and sets trailing keys to null. Read methods go straight to the
 * Vector. The store is also created on first use and told this list is its owner. setProperty
 * works the other way: a numeric key replaces that list slot and writes the same key into the
 * store.
 */
package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class GvPropertiesList<E> implements GvIPropertiesList<E>
{
protected GvIPropertiesStore properties;
/**
 * Raw list that holds the elements, created as a Vector on the first call to getList.
 */
protected List list;

public GvPropertiesList()
{
super();
}

public GvPropertiesList(Collection<? extends E> target)
{
  this();
addAll (target);
}

public GvPropertiesList(E[] target)
{
  this();
addAll (Arrays.asList (target));
}

/**
 * A Collection argument adds its members, an Object array adds each of its elements, and any other
 * value is added as one element.
 */
public GvPropertiesList(E target)
{
  this();
if (target instanceof Collection)
  {
 addAll ((Collection)target);
  }
else if (target instanceof Object[])
  {
 addAll (Arrays.asList ((E[])target));
  }
else
  {
 add (target);
  }
}

@Override
public boolean add(E o)
{
boolean bRetVal = getList().add (o);
        synchronizeProperties();
return bRetVal;
}

@Override
public void add(int index, E element)
{
        getList().add (index, element);
        synchronizeProperties();
}

@Override
public boolean addAll(Collection<? extends E> c)
{
boolean bRetVal = getList().addAll (c);
        synchronizeProperties();
return bRetVal;
}

@Override
public boolean addAll(int index, Collection<? extends E> c)
{
boolean bRetVal = getList().addAll (index, c);
        synchronizeProperties();
return bRetVal;
}

@Override
public void addPropertyChangeListener(PropertyChangeListener listener)
{
getProperties().addPropertyChangeListener (listener);
}

@Override
public void addPropertyChangeListener(String property, PropertyChangeListener listener)
{
getProperties().addPropertyChangeListener (property, listener);
}

@Override
public void clear()
{
        getList().clear();
        synchronizeProperties();
}

@Override
public boolean contains(Object o)
{
return getList().contains (o);
}

@Override
public boolean containsAll(Collection<?> c)
{
return getList().containsAll (c);
}

@Override
public boolean equals(Object o)
{
// True when the argument equals either the list or the store, while hashCode uses only the list.
return (getList().equals (o)) || (getProperties().equals (o));
}

@Override
public E get(int index)
{
return (E)getList().get (index);
}

protected List getList()
{
if (this.list == null)
  {
 this.list = new Vector();
  }
return this.list;
}

public GvIPropertiesStore getProperties()
{
if (this.properties == null)
  {
 // Goes through setProperties rather than the field so the new store gets this list as its owner.
 this.setProperties(new GvPropertiesTable());
  }
return this.properties;
}

public Object getProperty(String propertyKey)
{
Object value = this.getProperties().getProperty (propertyKey);
return value;
}

public Object getPropertyExternal(String propertyKey)
{
return this.getProperty (propertyKey);
}

public Object getPropertyInitialValue(String propertyKey)
{
return this.getProperties().getPropertyInitialValue (propertyKey);
}

public Object getPropertyStandardValue(String propertyKey)
{
return this.getProperties().getPropertyStandardValue (propertyKey);
}

@Override
public int hashCode()
{
return getList().hashCode();
}

@Override
public int indexOf(Object o)
{
return getList().indexOf (o);
}

@Override
public boolean isEmpty()
{
return getList().isEmpty();
}

@Override
public Iterator<E> iterator()
{
return getList().iterator();
}

@Override
public int lastIndexOf(Object o)
{
return getList().lastIndexOf (o);
}

@Override
public ListIterator<E> listIterator()
{
return getList().listIterator();
}

@Override
public ListIterator<E> listIterator(int index)
{
return getList().listIterator (index);
}

@Override
public List<GvIPropertiesStore> query(String[] filterPropertyKeys, String orderByPropertyKey, boolean bAscending, int limit) throws Exception
{
List<GvIPropertiesStore> results = this.getProperties().query (filterPropertyKeys, orderByPropertyKey, bAscending, limit);
return results;
}

@Override
public boolean remove(Object o)
{
boolean bRetVal = getList().remove (o);
        synchronizeProperties();
return bRetVal;
}

@Override
public E remove(int index)
{
E retVal = (E)getList().remove (index);
        synchronizeProperties();
return retVal;
}

@Override
public boolean removeAll(Collection<?> c)
{
boolean bRetVal = getList().removeAll (c);
        synchronizeProperties();
return bRetVal;
}

@Override
public void removePropertyChangeListener(PropertyChangeListener listener)
{
this.getProperties().removePropertyChangeListener (listener);
}

@Override
public void removePropertyChangeListener(String property, PropertyChangeListener listener)
{
this.getProperties().removePropertyChangeListener (property, listener);
}

@Override
public boolean retainAll(Collection<?> c)
{
boolean bRetVal = getList().retainAll (c);
        synchronizeProperties();
return bRetVal;
}

@Override
public E set(int index, E element)
{
E retVal = (E)getList().set (index, element);
        synchronizeProperties();
return retVal;
}

public void setProperties(GvIPropertiesStore properties)
{
this.properties = properties;
// The store must not be null; the field is assigned before setOwner is called, so a null argument
// still replaces the old store.
this.properties.setOwner (this);
}

public String setProperty(String propertyKey, String value)
{
Object oldValue = this.setProperty (propertyKey, (Object)value);
// The old value is returned only when it is a String; any other old value gives null.
Object retVal = (oldValue instanceof String) ? oldValue : null;
return (String)retVal;
}

public Object setProperty(String propertyKey, Object value)
{
Object oldValue = null;
// Compared with == by reference, so only the same constant instance takes this branch; it updates
// only the store and leaves the list unchanged.
if (propertyKey == GvProperties.kPROPERTY_META_SERIALIZABLE_PROPERTIES)
  {
 oldValue = this.getProperties().setProperty (propertyKey, value);
  }
else
  {
try {
     // For example, key "2" replaces the element at index 2 and stores the value under "2" without
     // a full resync. A non-numeric key is caught below, so nothing changes and null is returned.
     // An index outside the list throws from set and is not caught.
     oldValue = getList().set (Integer.parseInt (propertyKey), value);
     this.getProperties().setProperty (propertyKey, value);
    }
catch (NumberFormatException e)
    {
    }
  }
return oldValue;
}

@Override
public Object setPropertyExternal(String propertyKey, Object value)
{
return this.setProperty (propertyKey, value);
}

@Override
public int size()
{
return getList().size();
}

@Override
public List<E> subList(int fromIndex, int toIndex)
{
return getList().subList (fromIndex, toIndex);
}

/**
 * Holds this list's lock while the store is rewritten, but the list mutation that comes before the
 * call runs outside that lock.
 */
protected synchronized void synchronizeProperties()
{
GvIPropertiesStore properties = this.getProperties();
// Counts every key in the map, not only index keys, and that count bounds the clearing loop. For
// example, a list that shrinks from 5 to 3 elements while the map holds 5 keys gets "3" and "4"
// set to null.
int numProperties = properties.getPropertiesMap().size();
List list = this.getList();
int listLength = list.size();
for(int i = 0; i < listLength; i++)
  {        
 properties.setProperty (Integer.toString (i), list.get (i));
  }
for(int i = listLength; i < numProperties; i++)
  {        
 properties.setProperty (Integer.toString (i), null);
  }
}

@Override
public Object[] toArray()
{
return getList().toArray();
}

@Override
public <T> T[] toArray(T[] a)
{
return (T[])getList().toArray (a);
}
}
