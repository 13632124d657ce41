package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;

/**
 * This class represents the latitude and longitude of a model
 * resource, measured in decimal degrees.  
 */
public class GvGeoCoordinates
extends GvPropertiesTable
implements GvIGeoCoordinates
{
	// Persist instances the same way as GvPropertiesTable:
	static
	{
		// Runs once at class load so archived coordinates are saved and restored with the table's
		// persistence delegate.
		GvProperties.getPersistenceService().setDefaultPersistenceDelegate(
			GvGeoCoordinates.class,
			GvProperties.getPersistenceService().getDefaultPersistenceDelegate(GvPropertiesTable.class)
			);
	}

	/**
	 * Construct a default geo coordinate object.
	 */
	public GvGeoCoordinates() {
		super();
	}

	/**
	 * Construct a geo coordinate object.
	 * @param initialEntries A table of &lt;key, value&gt; pairs, each representing
	 * initial &lt;property key, property value&gt; pairs.
	 */
	public GvGeoCoordinates(Object[][] initialEntries) {
		super(initialEntries);
	}

	/**
	 * Constructor
	 * @param latitude The geographic latitude, in decimal degrees.
	 * @param longitude The geographic longitude, in decimal degrees.
	 */
	public GvGeoCoordinates(double latitude, double longitude) {
		this(
			new Object[][] {
				{ kPROPERTY_LATITUDE, Double.valueOf(latitude) },
				{ kPROPERTY_LONGITUDE, Double.valueOf(longitude) }
				});
	}



	/**
	 * @return {@linkplain #kPROPERTY_LATITUDE} - Double.NaN if unassigned.
	 */
	public double getLatitude()
	{
		Double latitude = (Double)getProperty(kPROPERTY_LATITUDE);
		
		// A missing value reads as NaN rather than 0, so 0.0 stays a valid coordinate.
		return latitude != null ? latitude.doubleValue() : Double.NaN;
	}

	/**
	 * @return {@linkplain #kPROPERTY_LONGITUDE} - Double.NaN if unassigned.
	 */
	public double getLongitude()
	{
		Double longitude = (Double)getProperty(kPROPERTY_LONGITUDE);
		
		return longitude != null ? longitude.doubleValue() : Double.NaN;
	}



	/**
	 * @return A string, comprised of the latitude and longitude values concatenated
	 * without a separator.  Unassigned fields (that will interpret as Double.NaN)
	 * are shown with the string 'unassigned'.
	 */	
	public String toString()
	{
		double	Latitude = getLatitude();
		double	Longitude = getLongitude();
		// No separator is added: latitude 1.5 and longitude 2.0 give "1.52.0".
		String	stringValue =
			(Double.isNaN(Latitude) ? "unassigned" : Double.toString(Latitude)) + 
			(Double.isNaN(Longitude) ? "unassigned" : Double.toString(Longitude)) 
								;
		return stringValue;
	}
}
