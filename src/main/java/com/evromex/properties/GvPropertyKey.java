/*
 * Holds one public string, set from the constructor's template argument.
 */
package com.evromex.properties;

public class GvPropertyKey {
	
   public String string;
    
    public GvPropertyKey() {
        super();
    }

    public GvPropertyKey(String template) {
        this();
        string = template;
    }

}
