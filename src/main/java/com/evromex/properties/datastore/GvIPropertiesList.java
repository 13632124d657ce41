package com.evromex.properties.datastore;

import java.util.List;

/**
 * <p> A GvIPropertiesList is a list that is also a GvIPropertiesOwner, i.e. it
 * may be associated with a Properties Store (a collection of 0 or more datastore properties).</p>
 *
 */
public interface GvIPropertiesList <E>
     extends List <E>, GvIPropertiesOwner
{
}
