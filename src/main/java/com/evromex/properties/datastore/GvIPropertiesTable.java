package com.evromex.properties.datastore;

import com.evromex.properties.GvIUpdatable;

/**
 * A properties store that can also be updated and cloned, and that carries its own name and
 * description.
 */
public interface GvIPropertiesTable
    extends GvIPropertiesStore, GvIUpdatable, Cloneable
{
    /**
     * The table's name, which toVerboseString and getDescription sit alongside as descriptive
     * accessors.
     */
    public String  getName();

    /**
   * Return the instanceId of the owner of this store. Generally, the Id will be a key or identifier
   * of a DBMS focal entity.
   *
   * @return             The unique key of the owner of this store.
   */
  public int getInstanceId();

  /**
     * Returns the description of this table.
     * @return  The description
     */
    public String getDescription();
    /**
   * Sets the specified property on this instance to the specified value.
   *
   * @param  propertyKey         A fully-qualified unique identifier for a datastore property
   * @param  newValue            The unformatted value for this property - see {@link GvProperty#setValue}
   * @return Old value of the property
   */
  public Object setPropertyExternal(  String propertyKey,
                                                                String newValue);


    /**
     * A longer text form of the table, separate from the usual toString output.
     */
    public String toVerboseString();

}
