package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;

/**
 * Latitude and longitude held as Double properties in a properties store; unset values read as
 * NaN.
 */
public interface GvIGeoCoordinates
extends GvIPropertiesStore
{
	/**
	 * Changing the namespace changes both property keys.
	 */
	String	kNAMESPACE = GvIGeoCoordinates.class.getName();
	/** <p>Description: latitude in decimal degrees (-90.0 to + 90.0)</p>
	 * <p>Data Type: Double</p>
	 */
	String kPROPERTY_LATITUDE = GvProperties.makePropertyKey(kNAMESPACE, "latitude");
	/** <p>Description: longitude in decimal degrees (-180 to + 180)</p>
	 * <p>Data Type: Double</p>
	 */
	String kPROPERTY_LONGITUDE = GvProperties.makePropertyKey(kNAMESPACE, "longitude");

	/**
	 * @return {@linkplain #kPROPERTY_LATITUDE} - Double.NaN if unassigned.
	 */
	public double getLatitude();

	/**
	 * @return {@linkplain #kPROPERTY_LONGITUDE} - Double.NaN if unassigned.
	 */
	public double getLongitude();
}
