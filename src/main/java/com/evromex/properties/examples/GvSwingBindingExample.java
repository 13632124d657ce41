/*
 * Builds a properties table with four starting values and binds five Swing controls to its keys
 * through the table's datastore agent, using a Swing datasource agent. Four of the controls are
 * grouped behind the Commit and Cancel buttons. A change listener on the table rebuilds the
 * summary property from the other four values, and the window is built afterwards on the Swing
 * event thread.
 */
package com.evromex.properties.examples;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datasource.GvSwingDatasourceAgent;
import com.evromex.properties.datastore.GvIDatastoreAgent;
import com.evromex.properties.datastore.GvPropertiesTable;

import java.awt.GridLayout;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * The library's example: Swing controls bound to the properties of a table. Edits are written to
 * the table on Commit and replaced by the table's values on Cancel; the bottom label shows the
 * table's values.
 */
public class GvSwingBindingExample {

	/**
	 * Each property key is made from this class's name as its namespace.
	 */
	public static final String kNAMESPACE = GvSwingBindingExample.class.getName();
	public static final String kPROPERTY_SIZE = GvProperties.makePropertyKey(kNAMESPACE, "size");
	public static final String kPROPERTY_COPIES = GvProperties.makePropertyKey(kNAMESPACE, "copies");
	public static final String kPROPERTY_VOLUME = GvProperties.makePropertyKey(kNAMESPACE, "volume");
	public static final String kPROPERTY_DUPLEX = GvProperties.makePropertyKey(kNAMESPACE, "duplex");
	public static final String kPROPERTY_SUMMARY = GvProperties.makePropertyKey(kNAMESPACE, "summary");

	public static void main(String[] args) throws Exception {
		// Size starts as the code M, which the map below shows as Medium; copies is an Integer,
		// while volume and duplex are Long values.
		GvPropertiesTable table = new GvPropertiesTable(new Object[][] {
			{ kPROPERTY_SIZE, "M" }, { kPROPERTY_COPIES, 1 }, { kPROPERTY_VOLUME, 50L }, { kPROPERTY_DUPLEX, 0L } });
		JComboBox<String> size = new JComboBox<String>(new String[] { "Small", "Medium", "Large" });
		JSpinner copies = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
		JSlider volume = new JSlider(0, 100);
		JCheckBox duplex = new JCheckBox("Duplex");
		JLabel summary = new JLabel();
		JButton commit = new JButton("Commit");
		JButton cancel = new JButton("Cancel");

		GvIDatastoreAgent agent = table.getDefaultDatastoreAgent();
		agent.setDefaultDatasourceAgent(new GvSwingDatasourceAgent());
		// The map pairs each combo item with the value stored in the table, for example Large with
		// L.
		agent.registerDatasource(kPROPERTY_SIZE, size, null, null, Map.of("Small", "S", "Medium", "M", "Large", "L"), null);
		agent.registerDatasource(kPROPERTY_COPIES, copies);
		agent.registerDatasource(kPROPERTY_VOLUME, volume);
		agent.registerDatasource(kPROPERTY_DUPLEX, duplex);
		agent.registerDatasource(kPROPERTY_SUMMARY, summary);
		agent.registerDatasourceGroup(new Object[] { size, copies, volume, duplex }, commit, cancel);
		table.addPropertyChangeListener(evt -> {
			// Skips the summary's own change event; without this check, setting the summary would
			// raise another event and set it again without end.
			if (evt.getPropertyName() != kPROPERTY_SUMMARY)
				table.setProperty(kPROPERTY_SUMMARY, "size=" + table.getProperty(kPROPERTY_SIZE) + " copies=" + table.getProperty(kPROPERTY_COPIES)
					+ " volume=" + table.getProperty(kPROPERTY_VOLUME) + " duplex=" + table.getProperty(kPROPERTY_DUPLEX));
		});
		// This comes after the listener is added, so any change event it raises fills in the
		// summary before the window shows.
		table.setProperty(kPROPERTY_DUPLEX, 0L);

		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("GvProperties Swing binding");
			// Zero rows with two columns lays out each pair of adds as one row, with the label on
			// the left.
			frame.setLayout(new GridLayout(0, 2));
			frame.add(new JLabel("Size")); frame.add(size);
			frame.add(new JLabel("Copies")); frame.add(copies);
			frame.add(new JLabel("Volume")); frame.add(volume);
			frame.add(new JLabel("Options")); frame.add(duplex);
			frame.add(commit); frame.add(cancel);
			frame.add(new JLabel("Table")); frame.add(summary);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
