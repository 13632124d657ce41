/*
 * Keeps bindings between attributes of datasource objects and named properties of datastore
 * agents, and copies values between them in both directions. registerDatasource stores a binding
 * under its property, plus an optional value map with its reverse and an optional formatter, both
 * keyed by datasource, then pushes the property's current value into the datasource. Property
 * change events push new values to every datasource bound to that property, while commit and
 * cancel copy a group's changed datasources into their stores or back from them. Subclasses do the
 * actual reads and writes through the two abstract binding methods. All maps are Hashtables made
 * on first use, so null keys throw NullPointerException.
 */
package com.evromex.properties.datasource;

import com.evromex.properties.datastore.GvIDatastoreAgent;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

public abstract class GvAbstractDatasourceAgent implements GvIDatasourceAgent {

  /**
   * Positions of the forward map and its reverse in the two-element array stored per datasource in
   * valueMaps.
   */
  protected static final int kVALUEMAP_FORWARD_MAP_IDX = 0;
  protected static final int kVALUEMAP_REVERSE_MAP_IDX = 1;

  protected GvIPropertiesStore datastore;
  /**
   * Property name to a list of DatasourceBinding, one per datasource attribute bound to it.
   */
  protected Map datasourceBindingsByProperty;
  protected Map valueMaps;
  protected Map formatters;
  protected Map committers;
  protected Map cancelers;
  protected Map datasourceGroups;

  /**
   * Does nothing here; registerDatasourceGroup calls it for the commit source, the cancel source
   * and each grouped datasource.
   */
  protected void addAppropriateDatasourceListener(Object datasource) {
  }

  /**
   * Puts each bound property's current value back into each changed datasource of the group.
   */
  protected void cancel(GvDatasourceGroup cancelGroup) throws Exception {
    for (Object datasource : cancelGroup.getChangedDatasources()) {
      Map bindings = getDatasourceBindings(datasource);
      for (Object property : bindings.keySet()) {
        DatasourceBinding binding = (DatasourceBinding) bindings.get(property);
        // Each write goes through setDatasourceValue, so it is formatted with kOUT and may throw,
        // in which case clearChanged below is not reached.
        setDatasourceValue((String) property, datasource, binding.getDatasourceAttribute(), binding.getDatastoreAgent().getProperty((String) property));
      }
    }
    cancelGroup.clearChanged();
  }

  /**
   * Writes each changed datasource's value of the group to its bound properties.
   */
  protected void commit(GvDatasourceGroup commitGroup) throws Exception {
    for (Object datasource : commitGroup.getChangedDatasources()) {
      Map bindings = getDatasourceBindings(datasource);
      for (Object property : bindings.keySet()) {
        DatasourceBinding binding = (DatasourceBinding) bindings.get(property);
        // The value that is read is formatted with kIN before it is stored in the property.
        binding.getDatastoreAgent().setProperty((String) property, getDatasourceValue((String) property, datasource, binding.getDatasourceAttribute()));
      }
    }
    commitGroup.clearChanged();
  }

  protected DatasourceBinding createDatasourceBinding(Object datasource, String datasourceAttribute, GvIDatastoreAgent datastoreAgent) throws Exception {
    return new DatasourceBinding(datasource, datasourceAttribute, datastoreAgent);
  }

  protected Map getCancelers() {
    if (cancelers == null)
      cancelers = new Hashtable();
    return cancelers;
  }

  protected Map getCommitters() {
    if (committers == null)
      committers = new Hashtable();
    return committers;
  }

  /**
   * Returns null when no binding matches; the datasource is matched by reference and the attribute
   * by equals.
   */
  protected DatasourceBinding getDatasourceBinding(String property, Object datasource, String datasourceAttribute) {
    // Looking up an unknown property stores an empty list for it as a side effect.
    List bindings = getDatasourceBindings(property);
    DatasourceBinding retVal = null;

    int iMax = bindings.size();
    for (int i = 0; i < iMax; i++) {
      DatasourceBinding binding = (DatasourceBinding) bindings.get(i);
      // The datasource must be the same object; Objects.equals lets the attribute be null on both
      // sides.
      if (binding.getDatasource() == datasource && Objects.equals(binding.getDatasourceAttribute(), datasourceAttribute)) {
        retVal = binding;
        break;
      }
    }
    return retVal;
  }

  /**
   * The bindings of the datasource, by property.
   */
  protected Map getDatasourceBindings(Object datasource) {
    // A datasource bound to the same property through several attributes keeps only the last
    // binding of that property's list here.
    Map bindings = new Hashtable();
    Map bindingsByProperty = getDatasourceBindingsByPropertyMap();
    for (Object property : bindingsByProperty.keySet())
      for (Object binding : (List) bindingsByProperty.get(property))
        if (((DatasourceBinding) binding).getDatasource() == datasource)
          bindings.put(property, binding);
    return bindings;
  }

  protected List getDatasourceBindings(String property) {
    // Get the bindings
    Map bindings = getDatasourceBindingsByPropertyMap();
    List list = (List) bindings.get(property);
    if (list == null) {
      // The new list is stored before it is returned, so callers can add bindings to it directly,
      // as registerDatasource does.
      list = new Vector();
      bindings.put(property, list);
    }
    return list;
  }

  protected Map getDatasourceBindingsByPropertyMap() {
    if (datasourceBindingsByProperty == null)
      datasourceBindingsByProperty = new Hashtable();
    return datasourceBindingsByProperty;
  }

  protected Map getDatasourceGroups() {
    if (datasourceGroups == null)
      datasourceGroups = new Hashtable();
    return datasourceGroups;
  }

  protected abstract Object getDatasourceValue(GvAbstractDatasourceAgent.DatasourceBinding binding) throws Exception;

  protected Object getDatasourceValue(String property, Object datasource, String datasourceAttribute) throws Exception {
    DatasourceBinding binding = getDatasourceBinding(property, datasource, datasourceAttribute);

    // get the data source value
    Object value = getDatasourceValue(binding);

    // convert or format value
    GvIDatasourceFormatter formatter = (GvIDatasourceFormatter) getFormatters().get(datasource);
    // Formatters are looked up by datasource, so one formatter serves every property and attribute
    // bound to it; kIN marks the datasource-to-property direction.
    if (formatter != null)
      value = formatter.format(property, datasource, value, GvIDatasourceFormatter.kIN);

    return value;
  }

  protected Map getFormatters() {
    if (formatters == null) {
      formatters = new Hashtable();
    }
    return formatters;
  }

  protected Map getValueMaps() {
    if (valueMaps == null) {
      valueMaps = new Hashtable();
    }
    return valueMaps;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    String property = evt.getPropertyName();
    Object newValue = evt.getNewValue();

    List datasourceBindings = getDatasourceBindings(property);

    // Each binding of the property is updated on its own; a failure is logged and the remaining
    // bindings are still updated.
    int iMax = datasourceBindings.size();
    for (int i = 0; i < iMax; i++) {
      DatasourceBinding datasourceBinding = (DatasourceBinding) datasourceBindings.get(i);
      if (datasourceBinding != null) {
        try {
          setDatasourceValue(property, datasourceBinding.getDatasource(), datasourceBinding.getDatasourceAttribute(), newValue);
        } catch (Exception e) {
          GvLogger.logError(this, e);
        }
      }
    }
  }

  /**
   * The binding is added first because the final setDatasourceValue call looks it up by property,
   * datasource and attribute; the datastore's current value is returned.
   */
  public Object registerDatasource(String property, Object datasource, String datasourceAttribute,
       GvIDatastoreAgent datastoreAgent, Map valueMap, GvIDatasourceFormatter formatter) throws Exception {

    // add the datasource binding
    getDatasourceBindings(property).add(createDatasourceBinding(datasource, datasourceAttribute, datastoreAgent));

    // bind the value map and reverse map
    if (valueMap != null) {
      // The reverse map swaps keys and values, e.g. {"Y"=true, "N"=false} gives {true="Y",
      // false="N"}; if two keys share a value, the later key in keySet order wins.
      Map reverseMap = new Hashtable();
      Map maps[] = new Map[2];
      maps[kVALUEMAP_FORWARD_MAP_IDX] = valueMap;
      maps[kVALUEMAP_REVERSE_MAP_IDX] = reverseMap;

      Object[] keys = valueMap.keySet().toArray();
      for (int iKey = 0; iKey < keys.length; iKey++) {
        Object key = keys[iKey];
        reverseMap.put(valueMap.get(key), (key));
      }

      getValueMaps().put(datasource, maps);
    }

    // register the formatter
    if (formatter != null) {
      // Registered before the sync below so that the first value pushed to the datasource is
      // already formatted.
      getFormatters().put(datasource, formatter);
    }

    // return the current value
    Object currentValue = datastoreAgent.getProperty(property);

	// sync the datasource value to the datastore value
    setDatasourceValue(property, datasource, datasourceAttribute, currentValue);

    return currentValue;
  }

  /**
   * A datasource listed in several groups stays mapped to the last group registered; the same
   * holds for a commit or cancel source reused across groups.
   */
  public void registerDatasourceGroup(Object[] datasources, Object commitSource, Object cancelSource) {

    // create the datasource group
    GvDatasourceGroup datasourceGroup = new GvDatasourceGroup(datasources);

    // register committer
    getCommitters().put(commitSource, datasourceGroup);
    addAppropriateDatasourceListener(commitSource);

    // register canceler
    getCancelers().put(cancelSource, datasourceGroup);
    addAppropriateDatasourceListener(cancelSource);

    // register datasources
    Map datasourceGroups = getDatasourceGroups();
    for (int i = 0; i < datasources.length; i++) {
      Object datasource = datasources[i];
      datasourceGroups.put(datasource, datasourceGroup);

      addAppropriateDatasourceListener(datasource);
    }
  }

  protected abstract void setDatasourceValue(
    GvAbstractDatasourceAgent.DatasourceBinding binding,
    Object value) throws Exception;

  /**
   * Formats with kOUT before locating the binding, then hands the value to the subclass writer;
   * getDatasourceValue is the reverse path.
   */
  public void setDatasourceValue(String property, Object datasource, String datasourceAttribute, Object value) throws Exception {

    // convert or format value
    GvIDatasourceFormatter formatter = (GvIDatasourceFormatter) getFormatters().get(datasource);
    if (formatter != null) {
      value = formatter.format(property, datasource, value, GvIDatasourceFormatter.kOUT);
    }

    // get the binding and set its value
    DatasourceBinding binding = getDatasourceBinding(property, datasource, datasourceAttribute);
    setDatasourceValue(binding, value);
  }

  /**
   * Links one datasource attribute to the datastore agent holding the property; the class offers
   * no setters.
   */
  public static class DatasourceBinding {

    protected Object datasource;
    protected String datasourceAttribute;
    protected GvIDatastoreAgent datastoreAgent;

    public DatasourceBinding(Object datasource, String datasourceAttribute, GvIDatastoreAgent datastoreAgent) {
      this.datasource = datasource;
      this.datasourceAttribute = datasourceAttribute;
      this.datastoreAgent = datastoreAgent;
    }

    /**
     * @return Returns the datasource.
     */
    public Object getDatasource() {
      return datasource;
    }

    /**
     * @return Returns the datasourceAttribute.
     */
    public String getDatasourceAttribute() {
      return datasourceAttribute;
    }

    /**
     * @return Returns the datastoreAgent.
     */
    public GvIDatastoreAgent getDatastoreAgent() {
      return datastoreAgent;
    }
  }
}
