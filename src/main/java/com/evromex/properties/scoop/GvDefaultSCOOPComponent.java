package com.evromex.properties.scoop;

import com.evromex.properties.GvProperties;
import com.evromex.util.logger.GvLogger;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Default implementation of a SCOOP component.
 * It wraps a managed instance; setting {@link #kPROPERTY_INVOKE} invokes a method on the
 * managed instance.
 */
public class GvDefaultSCOOPComponent
	extends GvAbstractSCOOPComponent
{
	
	
	//---------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------

	/**
	 * Default constructor.
	 * 
	 * @see GvAbstractSCOOPComponent#GvAbstractSCOOPComponent()
	 */
	public GvDefaultSCOOPComponent() {
		super();
	}
	
	public GvDefaultSCOOPComponent (final Object[][] initialProperties) {
		super (initialProperties);
	}
	
	public GvDefaultSCOOPComponent (final Map[] initialProperties) {
		super (initialProperties);
	}
	
	
	//---------------------------------------------------------------------
	// Class Constants
	//---------------------------------------------------------------------
	
	public static final String kNAMESPACE = GvDefaultSCOOPComponent.class.getName();
	public static final String kPROPERTY_MANAGED_INSTANCE = GvProperties.makePropertyKey (kNAMESPACE, "managedInstance");
	
	
	//-------------------------------------------------------------------------
	// SCOOP Methods
	//-------------------------------------------------------------------------

	/**
	 * Gets the instance managed by this component.
	 * 
	 * @return The managed instance.
	 * 
	 * @see #kPROPERTY_MANAGED_INSTANCE
	 */
	public Object getManagedInstance() {
		return getProperty (kPROPERTY_MANAGED_INSTANCE); 
	}
	
	/**
	 * Additional default property initial values:
	 * <ul>
	 * <li>{@link GvProperties#kPROPERTY_NAME} - short classname of {@link #kPROPERTY_TARGET_CLASSNAME}</li>
	 * <li>{@link #kPROPERTY_TARGET_CLASSNAME} - classname of {@link #kPROPERTY_MANAGED_INSTANCE}</li>
	 * </ul>
	 *
	 * @see GvISCOOPComponentProperties
	 */
	public Object getPropertyInitialValue (final String propertyKey) {
		Object value = null;
		if (propertyKey == GvProperties.kPROPERTY_NAME) {
			// Reading the target classname may itself compute it from the managed instance.
			String classname = (String) getProperty (kPROPERTY_TARGET_CLASSNAME);
			if (classname != null) {
				// E.g. "a.b.Widget" gives "Widget"; with no target classname the name stays null.
				value = classname.substring (classname.lastIndexOf ('.') +1);
			}
		}
		else if (propertyKey == kPROPERTY_TARGET_CLASSNAME) {
			Object managedInstance = getManagedInstance();
			if (managedInstance != null) {
				value = managedInstance.getClass().getName();
			}
		}
		else {
			value = super.getPropertyInitialValue (propertyKey);
		}
		return value;
	}

	/**
	 * Sets a property that is either external or unrecognized. For {@link #kPROPERTY_INVOKE}, invokes
	 * a method on the managed instance.
	 *
	 * @param propertyKey The name of the property
	 * @param value For {@link #kPROPERTY_INVOKE}, an array holding the method name, the parameter type
	 * names and the parameters
	 * @return The invocation result, or the exception if the invocation failed
	 * 
	 * @see GvISCOOPComponentProperties#kPROPERTY_INVOKE
	 */
	public Object setPropertyExternal (final String propertyKey, final Object value) {
		Object result = null;
		// Compared with equals, so a key that arrives from a remote call as a different String
		// instance still matches.
		if (kPROPERTY_INVOKE.equals (propertyKey)) {
			try {
				
				// get the managed instance
				Object managedInstance = getManagedInstance();
				if (managedInstance == null) {
					throw new IllegalStateException ("No managed instance");
				}
				
				// parse the method invocation
				Object[] invocation = (Object[]) value;
				String methodName = (String) invocation[0];
				String[] paramTypeNames = (String[]) invocation[1];
				Object[] params = (Object[]) invocation[2];
				Class[] paramTypes = new Class[paramTypeNames.length];
				for (int i = 0; i < paramTypeNames.length; i++) {
					String paramTypeName = paramTypeNames[i];
					try {
						// Class.forName resolves class and array names but not primitive names
						// such as "int", hence the lookup below.
						paramTypes[i] = Class.forName (paramTypeName);
					}
					catch (Exception e) {
						paramTypes[i] = kPRIMITIVE_TYPES_BY_CLASSNAME.get (paramTypeName);
						if (paramTypes[i] == null) {
							throw new ClassNotFoundException (paramTypeName);
						}
					}
				}
				
				// convert any SCOOP component references to instances
				for (int i = 0; i < params.length; i++) {
					Object param = params[i];
					// A reference is replaced by the published component, or by its managed
					// instance when that component is a default component. The params array is
					// rewritten in place.
					if (param instanceof GvISCOOPComponentReference) {
						Object referencedComponent =
							GvProperties.getManagementService().getComponentPublished (param);
						if (referencedComponent instanceof GvDefaultSCOOPComponent) {
							referencedComponent =
								((GvDefaultSCOOPComponent) referencedComponent).getManagedInstance();
						}
						params[i] = referencedComponent;
					}
				}
				
				// invoke the method
				Method method = managedInstance
					.getClass()
					.getMethod (methodName, paramTypes);
				result = method.invoke (managedInstance, params);
			}
			catch (Exception e) {
				// Failures are returned as the result instead of thrown, so callers must check for
				// an exception. An exception thrown by the method itself arrives wrapped in
				// InvocationTargetException.
				GvLogger.logError (this, e);
				result = e;
			}
		} else {
			result = super.setPropertyExternal (propertyKey, value);
		}
		return result;
	}
	
	
}
