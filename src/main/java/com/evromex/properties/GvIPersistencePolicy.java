/*
 * Describes when and how an object is saved: the trigger type and value, the history type and
 * length, and the persistence agent that does the work. Being a properties store, it holds these
 * settings under the keys declared here. The Standard enum gives three presets that
 * GvIPersistence.newPersistencePolicy can turn into a policy.
 */
package com.evromex.properties;

import com.evromex.properties.datastore.GvIPropertiesStore;

public interface GvIPersistencePolicy extends GvIPropertiesStore
{
  /**
   * The namespace is a fixed string, not this interface's class name, so the keys keep their value
   * if the interface is moved or renamed.
   */
  public static final String kNAMESPACE = "com.evromex.persistence.GvDefaultPersistencePolicy";

  public static final String kPROPERTY_HISTORY_TYPE = GvProperties.makePropertyKey( kNAMESPACE, "historyType" );
  public static final String kPROPERTY_HISTORY_LENGTH = GvProperties.makePropertyKey( kNAMESPACE, "historyLength" );
  public static final String kPROPERTY_PERSISTENCE_AGENT = GvProperties.makePropertyKey( kNAMESPACE, "persistenceAgent" );
  public static final String kPROPERTY_PERSISTENCE_AGENT_CLASSNAME = GvProperties.makePropertyKey( kNAMESPACE, "persistenceAgentClassname" );
  public static final String kPROPERTY_PERSIST_PROPERTIES = GvProperties.makePropertyKey( kNAMESPACE, "persistProperties" );
  public static final String kPROPERTY_TRIGGER_TYPE = GvProperties.makePropertyKey( kNAMESPACE, "triggerType" );
  public static final String kPROPERTY_TRIGGER_VALUE = GvProperties.makePropertyKey( kNAMESPACE, "triggerValue" );

  /**
   * History type strings, which pair by name with kPROPERTY_HISTORY_TYPE.
   */
  public static final String kHISTORY_NONE = "historyNone";
  public static final String kHISTORY_ROLLING = "historyRolling";
  public static final String kHISTORY_ONE_SHOT = "historyOneShot";

  /**
   * Trigger type strings, which pair by name with kPROPERTY_TRIGGER_TYPE.
   */
  public static final String kSAVE_EXPLICIT = "explicit";
  public static final String kSAVE_ON_ANY_CHANGE = "onAnyChange";
  public static final String kSAVE_ON_SPECIFIC_CHANGE = "onSpecificChange";
  public static final String kSAVE_ON_TIME_INTERVAL = "onTimeInterval";

  public enum Standard
  {
    kON_ANY_CHANGE,
    kEACH_SECOND,
    kEACH_MINUTE
  };

  public int getHistoryLength();
  public String getHistoryType();
  public GvIPersistenceAgent getPersistenceAgent();
  /**
   * Gives the trigger as a long number, next to the String form that getTriggerValue returns.
   */
  public long getTimeValue();
  public String getTriggerType();
  public String getTriggerValue();

}
