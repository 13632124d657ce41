/*
 * Declares an empty interface with no methods for classes to implement.
 */
package com.evromex.properties;

public interface GvILicensable
{
}
