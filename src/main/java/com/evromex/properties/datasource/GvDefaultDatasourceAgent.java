/*
 * Binds datasource attributes through reflection: each binding looks up a public getX and setX
 * pair on the datasource's class. Reads call the getter, and writes call the setter after checking
 * the value's type and, in two cases, converting it. Bindings are created by the overridden
 * factory, so bindings registered through this agent are DefaultDatasourceBinding instances, which
 * the casts below rely on.
 */
package com.evromex.properties.datasource;

import com.evromex.properties.datastore.GvIDatastoreAgent;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class GvDefaultDatasourceAgent extends GvAbstractDatasourceAgent {
  @Override
  protected DatasourceBinding createDatasourceBinding(Object datasource,
      String datasourceAttribute, GvIDatastoreAgent datastoreAgent)
      throws Exception {
    DefaultDatasourceBinding binding = new DefaultDatasourceBinding(datasource, datasourceAttribute, datastoreAgent);
    return binding;
  }

  protected Object getDatasourceValue(DatasourceBinding binding) throws Exception {
    Object value =  ((DefaultDatasourceBinding)binding).getGetter().invoke(binding.getDatasource());

    return value;
  }

  protected void setDatasourceValue(DatasourceBinding binding, Object value) throws Exception {
    // data type conversion, for example: Long value to int attribute
    Class valueClass = value.getClass();
    Class attribClass = ((DefaultDatasourceBinding)binding).getAttributeClass();
    // The check runs from attribute type, boxed when primitive, to value type, so a Boolean value
    // for a boolean attribute passes as it is, and a Long value for an int attribute is converted.
    if (! MethodType.methodType(attribClass).wrap().returnType().isAssignableFrom(valueClass)) {
      Exception err = new IllegalArgumentException("Value type inconsistency");
      // err doubles as a sentinel: if no branch replaces it, no conversion applied and the
      // exception is thrown.
      Object converted = err;
      // Conversion is tried only on a type mismatch: a String-compatible attribute receives
      // toString(), e.g. Integer 5 becomes "5".
      if (attribClass.isAssignableFrom(String.class)) {
        converted = value.toString();
      }
      else if (value instanceof Number && attribClass.isPrimitive()) {
        // Among primitives only int is handled, e.g. Long 42 becomes 42, and Long 3000000000
        // becomes -1294967296 through intValue() truncation. Other primitive targets keep the
        // sentinel and throw.
        if (attribClass == Integer.TYPE) {
          converted = new Integer(((Number)value).intValue());
        }
      }
      if (converted == err)
        throw err;
      value = converted;
    }
    ((DefaultDatasourceBinding)binding).getSetter().invoke(binding.getDatasource(), value);
  }

  public Object getDatasourceValue(Object datasource, String property) {
    return null;
  }

  public void setDatasourceValue(Object datasource, String datasourceAttribute, Object value) {

  }

  public static class DefaultDatasourceBinding extends DatasourceBinding {

    protected Method getter;
    protected Method setter;
    protected Class attributeClass;

    public DefaultDatasourceBinding(Object datasource, String datasourceAttribute, GvIDatastoreAgent datastoreAgent) throws Exception{

      super(datasource, datasourceAttribute, datastoreAgent);
      // find the public getter and setter for the attribute
      String attribute = datasourceAttribute.substring(0,1).toUpperCase() + datasourceAttribute.substring(1);
      String methodName = "get" + attribute;

      Method getterCandidate;
      Method setterCandidate;
      Class classCandidate;

      Class datasourceClass = datasource.getClass();
      // getMethod finds public methods, inherited ones included, and throws NoSuchMethodException
      // when the getter is absent.
      getterCandidate = datasourceClass.getMethod(methodName, (Class[])null);
      if (! Modifier.isPublic(getterCandidate.getModifiers()))
        throw new NoSuchMethodException("Getter must be public");
      methodName = "set" + attribute;
      classCandidate = getterCandidate.getReturnType();
      // getMethod needs an exact parameter match, so the setter must take exactly the getter's
      // return type, e.g. int for an int getter, not Integer.
      setterCandidate = datasourceClass.getMethod(methodName, classCandidate);
      if (! Modifier.isPublic(setterCandidate.getModifiers()))
        throw new NoSuchMethodException("Setter must be public");
      getter = getterCandidate;
      setter = setterCandidate;
      attributeClass = classCandidate;
    }

    public Class getAttributeClass() {
      return attributeClass;
    };

    public Method getGetter() {
      return getter;
    };

    public Method getSetter() {
      return setter;
    };
  }
}
