package com.evromex.properties.net;

import com.evromex.properties.GvIManagement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The default component proxy: an invocation handler that calls each method on its target.
 */
public class GvComponentProxy implements GvIManagement.GvIInvocationHandler {

	protected Object target;
	protected Object proxy;
	protected int configuration;	// 0, the polled configuration

	public GvComponentProxy() {
	}

	public GvComponentProxy(Object target) {
		this.target = target;
	}

	public int getConfiguration() {
		return configuration;
	}

	public Object getProxy() {
		return proxy;
	}

	public Object getTarget() {
		return target;
	}

	/**
	 * Calls the method on the target and throws what the method throws.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			// With a null target, calling an instance method makes Method.invoke throw
			// NullPointerException.
			return method.invoke(target, args);
		}
		catch (InvocationTargetException ite) {
			// Rethrowing the InvocationTargetException itself would reach proxy callers as an
			// UndeclaredThrowableException. The unwrapped cause keeps the method's own exception.
			throw ite.getTargetException();
		}
	}

	public void setConfiguration(int configuration) {
		this.configuration = configuration;
	}

	public void setProxy(Object proxy) {
		this.proxy = proxy;
	}
}
