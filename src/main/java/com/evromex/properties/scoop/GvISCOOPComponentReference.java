package com.evromex.properties.scoop;

import java.io.Serializable;

/**
 * Interface with the single purpose of indicating that an object can be used as a SCOOP
 * component reference to be passed in a method invocation.
 * When an instance of this type appears in the parameter list of an invocation occurring on the
 * server, it will be replaced by the component instance referenced.
 * Return values are not converted.
 */
public interface GvISCOOPComponentReference
	extends Serializable
{
}
