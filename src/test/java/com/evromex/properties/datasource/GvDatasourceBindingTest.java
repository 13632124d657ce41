/*
 * Tests binding properties to datasources: bean properties, GvSimpleDatasource objects and Swing
 * controls, on a single table and on the global GvProperties. Values flow from the table into each
 * bound object when it is registered and again on every set. The Swing tests first call
 * bindControls, which binds and edits the controls. They then check that the commit button writes
 * the edits into the table and that cancel puts the table's values back into the controls. JUnit
 * makes a new test instance for each test, so every test gets fresh controls and a fresh table.
 */
package com.evromex.properties.datasource;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvIDatastoreAgent;
import com.evromex.properties.datastore.GvPropertiesTable;
import org.junit.jupiter.api.Test;

import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import static org.junit.jupiter.api.Assertions.*;

public class GvDatasourceBindingTest {

	static final String kNAMESPACE = GvDatasourceBindingTest.class.getName();
	public static final String kPROPERTY_SIZE = GvProperties.makePropertyKey(kNAMESPACE, "size");
	public static final String kPROPERTY_COUNT = GvProperties.makePropertyKey(kNAMESPACE, "count");
	public static final String kPROPERTY_LEVEL = GvProperties.makePropertyKey(kNAMESPACE, "level");
	public static final String kPROPERTY_ON = GvProperties.makePropertyKey(kNAMESPACE, "on");
	public static final String kPROPERTY_TITLE = GvProperties.makePropertyKey(kNAMESPACE, "title");

	/**
	 * Bound by property name, so "x" and "on" reach the getters and setters below.
	 */
	public static class Bean {
		String x;
		public String getX() { return x; }
		public void setX(String x) { this.x = x; }
		boolean on;
		public boolean getOn() { return on; }
		public void setOn(boolean on) { this.on = on; }
	}

	@Test
	public void beanFollowsTableAndGlobalProperty() throws Exception {
		GvPropertiesTable table = new GvPropertiesTable();
		Bean bean = new Bean();
		table.setProperty(kPROPERTY_TITLE, "first");
		// Registering returns the current value and pushes it into the bean at once.
		assertEquals("first", table.getDefaultDatastoreAgent().registerDatasource(kPROPERTY_TITLE, bean, "x"));
		assertEquals("first", bean.getX());
		table.setProperty(kPROPERTY_TITLE, "second");
		assertEquals("second", bean.getX());
		table.setProperty(kPROPERTY_ON, Boolean.TRUE);
		table.getDefaultDatastoreAgent().registerDatasource(kPROPERTY_ON, bean, "on");
		assertTrue(bean.getOn());

		Bean global = new Bean();
		GvProperties.setProperty(kPROPERTY_TITLE, "g1");
		// Global registration works the same way through GvProperties, and later global sets reach
		// the bean.
		GvProperties.registerDatasource(kPROPERTY_TITLE, global, "x");
		GvProperties.setProperty(kPROPERTY_TITLE, "g2");
		assertEquals("g2", global.getX());
	}

	@Test
	public void simpleDatasourceFollowsTableAndGlobalProperty() throws Exception {
		GvPropertiesTable table = new GvPropertiesTable();
		GvSimpleDatasource simple = new GvSimpleDatasource();
		table.getDefaultDatastoreAgent().registerDatasource(kPROPERTY_SIZE, simple);
		GvPropertiesTable other = new GvPropertiesTable();
		other.setProperty(kPROPERTY_SIZE, 100);
		GvSimpleDatasource otherSimple = new GvSimpleDatasource();
		other.getDefaultDatastoreAgent().registerDatasource(kPROPERTY_SIZE, otherSimple);
		// Registering a plain Object under the simple datasource's agent is expected to be
		// rejected.
		assertThrows(IllegalArgumentException.class, () -> table.getDefaultDatastoreAgent().registerDatasource(kPROPERTY_SIZE, new Object(), null, simple.getDatasourceAgent(), null, null));
		table.setProperty(kPROPERTY_SIZE, 3);
		assertEquals(3, simple.getValue());
		// The other table's datasource keeps 100, so a set reaches only datasources registered on
		// the same table.
		assertEquals(100, otherSimple.getValue());
		GvSimpleDatasource global = new GvSimpleDatasource();
		GvProperties.setProperty(kPROPERTY_SIZE, 5);
		GvProperties.registerDatasource(kPROPERTY_SIZE, global);
		assertEquals(5, global.getValue());
		GvProperties.setProperty(kPROPERTY_SIZE, 6);
		assertEquals(6, global.getValue());
	}

	/**
	 * The stored types differ from the controls' types on purpose: "M" must map to a display item,
	 * and the Long values must fit an int slider and a checkbox.
	 */
	GvPropertiesTable table = new GvPropertiesTable(new Object[][] {
		{ kPROPERTY_SIZE, "M" }, { kPROPERTY_COUNT, 2 }, { kPROPERTY_LEVEL, 30L }, { kPROPERTY_ON, 0L }, { kPROPERTY_TITLE, "t" } });
	JComboBox<String> combo = new JComboBox<String>(new String[] { "Small", "Medium", "Large" });
	JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, 10, 1));
	JSlider slider = new JSlider(0, 100, 0);
	JCheckBox check = new JCheckBox();
	JLabel label = new JLabel();
	JButton commit = new JButton("Commit");
	JButton cancel = new JButton("Cancel");

	void bindControls() throws Exception {
		GvIDatastoreAgent agent = table.getDefaultDatastoreAgent();
		agent.setDefaultDatasourceAgent(new GvSwingDatasourceAgent());
		// The map goes from displayed item to stored value, so the table's "M" selects "Medium"
		// and choosing "Large" stores "L".
		agent.registerDatasource(kPROPERTY_SIZE, combo, null, null, Map.of("Small", "S", "Medium", "M", "Large", "L"), null);
		agent.registerDatasource(kPROPERTY_COUNT, spinner);
		agent.registerDatasource(kPROPERTY_LEVEL, slider);
		agent.registerDatasource(kPROPERTY_ON, check);
		agent.registerDatasource(kPROPERTY_TITLE, label);
		// The four editing controls form one group that waits for commit or cancel. The label is
		// left out, so it follows the table directly.
		agent.registerDatasourceGroup(new Object[] { combo, spinner, slider, check }, commit, cancel);
		assertEquals("Medium", combo.getSelectedItem());
		assertEquals(2, spinner.getValue());
		assertEquals(30, slider.getValue());
		assertFalse(check.isSelected());
		assertEquals("t", label.getText());
		combo.setSelectedItem("Large");
		spinner.setValue(7);
		// The adjusting flag is turned on and off around setValue, as during a drag, so the slider
		// ends at 90 with adjusting finished.
		slider.setValueIsAdjusting(true);
		slider.setValue(90);
		slider.setValueIsAdjusting(false);
		// Clicking toggles the unchecked box to checked.
		check.doClick();
	}

	@Test
	public void swingCommitWritesTheEdits() throws Exception {
		bindControls();
		// Edits are held until commit, so the table still has "M".
		assertEquals("M", table.getProperty(kPROPERTY_SIZE));
		commit.doClick();
		assertEquals("L", table.getProperty(kPROPERTY_SIZE));
		assertEquals(7, table.getProperty(kPROPERTY_COUNT));
		// The slider and checkbox are written back as Long values, matching the types the table
		// held: 90L, and 1L for checked.
		assertEquals(90L, table.getProperty(kPROPERTY_LEVEL));
		assertEquals(1L, table.getProperty(kPROPERTY_ON));
		table.setProperty(kPROPERTY_TITLE, "new title");
		assertEquals("new title", label.getText());
	}

	@Test
	public void swingCancelPutsTheTableValuesBack() throws Exception {
		bindControls();
		cancel.doClick();
		assertEquals("Medium", combo.getSelectedItem());
		assertEquals(2, spinner.getValue());
		assertEquals(30, slider.getValue());
		assertFalse(check.isSelected());
		assertEquals("M", table.getProperty(kPROPERTY_SIZE));
		assertEquals(2, table.getProperty(kPROPERTY_COUNT));

		// The adjusting flag is left on, so commit is expected to ignore 55 and keep 30L.
		slider.setValueIsAdjusting(true);
		slider.setValue(55);
		commit.doClick();
		assertEquals(30L, table.getProperty(kPROPERTY_LEVEL));
	}
}
