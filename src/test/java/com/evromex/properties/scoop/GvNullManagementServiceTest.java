/*
 * Runs the management service from GvProperties through a component's whole lifecycle in a JVM
 * where it is a GvNullManagementService. A factory aliased F1 is published, found through several
 * address queries and acquired as a proxy. Through that proxy it creates a StringBuilder
 * component, which is driven by the invoke property and then unpublished. Finally, a proxy for an
 * owner-valued property is shown to pass a replaced store back to the root factory.
 */
package com.evromex.properties.scoop;

import com.evromex.properties.GvIManagement;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesOwner;
import com.evromex.properties.datastore.GvPropertiesTable;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;

import static org.junit.jupiter.api.Assertions.*;

public class GvNullManagementServiceTest {

	@Test
	public void publishQueryAcquireCreateInvokeUnpublish() throws Exception {
		GvIManagement service = GvProperties.getManagementService();
		assertTrue(service instanceof GvNullManagementService);
		GvSCOOPComponentFactory factory = new GvSCOOPComponentFactory();
		factory.setProperty(GvProperties.kPROPERTY_NAME, "F1");
		// The returned canonical address is what later queries are expected to resolve to and what
		// the proxy reports as its canonical name.
		String address = (String) service.publish(factory);
		String factoryClass = GvSCOOPComponentFactory.class.getName();

		assertEquals(address, service.queryComponentAddress("file://thisVM/" + factoryClass + "/F1"));
		// The class segment does not have to match: a thisVM query with any class name still
		// resolves to F1.
		assertEquals(address, service.queryComponentAddress("file://thisVM/dummyClassname/F1"));
		// A host other than thisVM or the local address resolves to nothing.
		assertNull(service.queryComponentAddress("file://other.example/" + factoryClass + "/F1"));
		assertEquals(address, service.queryComponentAddress("file://thisVM/" + factoryClass + "/F1"));
		String host = InetAddress.getLocalHost().getHostAddress();
		// The local IP address counts as this VM, just as the thisVM host does.
		assertEquals(address, service.queryComponentAddress("file://" + host + "/" + factoryClass + "/F1"));

		GvISCOOPComponent proxy = (GvISCOOPComponent) service.acquire(address);
		assertEquals("F1", proxy.getProperty(GvProperties.kPROPERTY_NAME));
		assertEquals(address, proxy.getProperty(GvISCOOPComponentProperties.kPROPERTY_CANONICAL_NAME));

		// A host-less specification gets port -1 and this process's id, as the next assertion
		// checks.
		String builderAddress = (String) proxy.setPropertyExternal(GvISCOOPComponentFactoryProperties.kPROPERTY_NEW_COMPONENT_INSTANCE, "java.lang.StringBuilder/B1");
		assertTrue(builderAddress.endsWith(":-1/java.lang.StringBuilder/B1?processId=" + GvProperties.getProcessId()), builderAddress);
		GvIPropertiesOwner builder = (GvIPropertiesOwner) service.acquire(builderAddress);
		assertTrue(((GvDefaultSCOOPComponent) service.getComponentPublished(builderAddress)).getManagedInstance() instanceof StringBuilder);
		// The invoke value is an array of the method name, its parameter type names and its
		// arguments.
		builder.setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE, new Object[] { "append", new String[] { "java.lang.String" }, new Object[] { "ab" } });
		Object text = builder.setPropertyExternal(GvISCOOPComponentProperties.kPROPERTY_INVOKE, new Object[] { "toString", new String[0], new Object[0] });
		assertEquals("ab", text);

		// Unpublishing returns null, and the address then disappears from the published list, the
		// lookup and queries.
		assertNull(service.unpublish(factory));
		assertFalse(service.getComponentsPublished().contains(address));
		assertNull(service.getComponentPublished(address));
		assertNull(service.queryComponentAddress("file://thisVM/" + factoryClass + "/F1"));

		// a child proxy of an owner-valued property hands a new store to the root owner
		factory.setProperty(GvProperties.kPROPERTY_VALUE, new GvPropertiesTable());
		// The proxy acquired earlier still answers getProperty after the factory is unpublished.
		GvIPropertiesOwner child = (GvIPropertiesOwner) proxy.getProperty(GvProperties.kPROPERTY_VALUE);
		GvPropertiesTable replacement = new GvPropertiesTable();
		child.setProperties(replacement);
		assertSame(replacement, factory.getProperties());
	}
}
