package com.evromex.properties.datasource;

/**
 * A GvIDatasourceFormatter converts data values between the format required by
 * the data source and the format required by the property.
 * 
 * The direction of the format has two values defined as constants.
 *
 */
public interface GvIDatasourceFormatter {
	
    /**
     * Direction flags for format: kIN converts datasource to property, kOUT converts property to
     * datasource.
     */
    static public boolean kIN = true;
    static public boolean kOUT = false;
    
    public Object format(String property, Object datasource,  Object value, boolean bDirection);

}
