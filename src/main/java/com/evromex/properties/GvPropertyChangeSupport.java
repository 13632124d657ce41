/*
 * Wraps the standard bean change support so that a listener already registered, either for all
 * properties or for the given name, is refused with a warning, and a null listener is refused with
 * an error. Both add methods run the check and the add under this object's lock.
 */
package com.evromex.properties;

import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 *  Protect property listeners from adding duplicates because this 
 *  can lead to an incorrect number of events being fired.
 *
 */
public class GvPropertyChangeSupport extends PropertyChangeSupport {

  public GvPropertyChangeSupport(Object sourceBean) {
    super(sourceBean);
  }

  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    if (checkListener(null, listener))
      super.addPropertyChangeListener(listener);
  }

  public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    if (checkListener(propertyName, listener))
      super.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Returns true only for a non-null listener not yet in the relevant list; the lists are searched
   * with equals, so a listener equal to one already present is refused too.
   */
  public boolean checkListener(String propertyName, PropertyChangeListener candidate) {
    boolean bCandidateOK = true;
    if (candidate == null) {
       bCandidateOK = false;
       GvLogger.logError(this, "GvPropertyChangeSupport.checkListener(): cannot add null listener");
    }
    else 
    {
        if (propertyName == null) {            
            if (Arrays.asList(getPropertyChangeListeners()).contains(candidate))
                bCandidateOK = false;
        }
        else
        {
            if (Arrays.asList(getPropertyChangeListeners(propertyName)).contains(candidate))
                bCandidateOK = false;
        }        
        
        if (!bCandidateOK){
            GvLogger.logWarning(this, "GvPropertyChangeSupport.addPropertyChangeListener():" + candidate + " is already a listener on " + propertyName + " , ignoring add request.");
        }
    }

    return bCandidateOK;
  }
}
