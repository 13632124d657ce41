/*
 * Tests GvAbstractSCOOPComponent in three ways. The first checks that a property marked as polled
 * is updated on the component's own polling thread at its interval until stopRequest ends that
 * thread. The second checks that a published GvPropertiesTable, acquired through the management
 * service, yields a store proxy whose reads and writes reach the table, and a child proxy that
 * reaches a nested table by key. The third checks that the launcher main publishes the component
 * class it is given.
 */
package com.evromex.properties.scoop;

import com.evromex.properties.GvIManagement;
import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIPropertiesStore;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.properties.net.GvPropertiesStoreProxy;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

public class GvAbstractSCOOPComponentTest {

	/**
	 * Records the thread name on each update, so the test can tell which thread polls and count
	 * the passes.
	 */
	public static class Polled extends GvAbstractSCOOPComponent {
		public static final String kPROPERTY_LOAD = GvProperties.makePropertyKey(Polled.class.getName(), "load");
		final Vector<String> updatingThreads = new Vector<String>();

		protected void updateProperty(String property) {
			updatingThreads.add(Thread.currentThread().getName());
		}
	}

	@Test
	public void polledPropertyIsUpdatedOnPollingThreadUntilStopped() throws Exception {
		Polled component = new Polled();
		// The component is published first. The polled-properties map and the interval map are
		// then changed in place through getProperty, so the component sees the load key with a 100
		// ms interval.
		String address = (String) GvProperties.getManagementService().publish(component);
		((Map) component.getProperty(GvISCOOPComponentProperties.kPROPERTY_POLLED_PROPERTIES)).put(Polled.kPROPERTY_LOAD, Polled.kPROPERTY_LOAD);
		((Map) component.getProperty(GvISCOOPComponentProperties.kPROPERTY_POLLING_INTERVAL_BY_PROPERTY)).put(Polled.kPROPERTY_LOAD, 100L);
		// This read starts the polling. With a 100 ms interval and a 450 ms sleep, at least three
		// updates are expected, the first on a thread named after the component class.
		component.getProperty(Polled.kPROPERTY_LOAD);
		Thread.sleep(450);
		// After stopRequest the polling thread must end within a two-second join.
		component.stopRequest();
		Thread polling = component.getPollingThread();
		polling.join(2000);
		assertFalse(polling.isAlive());
		assertTrue(component.updatingThreads.size() >= 3, component.updatingThreads.toString());
		assertEquals(Polled.class.getName(), component.updatingThreads.get(0));
		GvProperties.getManagementService().unpublish(address);
	}

	@Test
	public void storeProxyReachesItsTarget() throws Exception {
		GvIManagement service = GvProperties.getManagementService();
		// A plain table, published and acquired, behaves as a GvIPropertiesStore whose writes land
		// in the original table.
		GvPropertiesTable store = new GvPropertiesTable(new Object[][] { { GvProperties.kPROPERTY_NAME, "Store1" } });
		String address = (String) service.publish(store);
		GvIPropertiesStore proxy = (GvIPropertiesStore) service.acquire(address);
		assertEquals("Store1", proxy.getProperty(GvProperties.kPROPERTY_NAME));
		proxy.setPropertyExternal(GvProperties.kPROPERTY_DESCRIPTION, "seen");
		assertEquals("seen", store.getProperty(GvProperties.kPROPERTY_DESCRIPTION));

		// a child store proxy reads and writes its own store within the target, by its key path
		GvPropertiesTable inner = new GvPropertiesTable(new Object[][] { { GvProperties.kPROPERTY_NAME, "Inner" } });
		// The nested table becomes the value key's value in the outer table. The child proxy built
		// for that key reads and writes only the nested table, so the outer description stays
		// "seen".
		store.setProperty(GvProperties.kPROPERTY_VALUE, inner);
		GvIPropertiesStore child = (GvIPropertiesStore) ((GvPropertiesStoreProxy) Proxy.getInvocationHandler(proxy)).newChildProxy(inner, GvProperties.kPROPERTY_VALUE);
		assertEquals("Inner", child.getProperty(GvProperties.kPROPERTY_NAME));
		child.setPropertyExternal(GvProperties.kPROPERTY_DESCRIPTION, "nested");
		assertEquals("nested", inner.getProperty(GvProperties.kPROPERTY_DESCRIPTION));
		assertEquals("seen", store.getProperty(GvProperties.kPROPERTY_DESCRIPTION));
		service.unpublish(address);
	}

	@Test
	public void launcherPublishesTheComponentItCreates() {
		// The arguments are the component class name and "noJMX". The published address must
		// contain the class name and the binary simple name followed by "?processId=".
		GvAbstractSCOOPComponent.main(new String[] { Polled.class.getName(), "noJMX" });
		assertTrue(GvProperties.getManagementService().getComponentsPublished().toString().contains("/" + Polled.class.getName() + "/GvAbstractSCOOPComponentTest$Polled?processId="));
	}
}
