package com.evromex.properties.datastore;

import java.beans.PropertyChangeListener;

/**
 * Add control methods to {@linkplain GvIPropertiesOwner}, for {@linkplain Runnable}
 * classes.
 */
public interface GvIAbstractPropertiesOwner
extends Runnable, GvIPropertiesOwner, PropertyChangeListener
{
	/**
	 * @return The current state.
	 * @see #setState(int)
	 */
	int getState();

	/**
	 * Sets the state of this instance.
	 * Always set the state of properties by calling this method.
	 * @param value The new state.
	 */
	void setState(int value);



	/**
	 * Begins instance operations.
	 * @see Runnable#run()
	 */
	void start();
}
