package com.evromex.properties.datasource;

import com.evromex.util.logger.GvLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableModel;

/** Binds properties to Swing components.
 *
 * Property values set by GvIpropertiesStore objects are displayed
 * in Swing components and Swing component changes are updated in
 * the properties store.
 */
public class GvSwingDatasourceAgent
		extends GvAbstractDatasourceAgent
		implements ActionListener, ChangeListener, ListDataListener {


	/** ButtonGroup group of buttons, for binding a datasource
	 *  the property to a radio button group.  Keys are the buttons
	 *  in the ButtonGroup, values are the ButtonGroup */
	protected Map buttonGroups;

	/** Map of JLists bound to data sources.  Keys are the
	 *  JList's data model, values are the JList */	
	protected Map lists;


	/** Calls commit() or cancel() after a datasource using
	 *  this agent is changed.  Delegates to handleDatasourceChange()
	 *  to update the datasource.
	 *
	 * @param evt		ActionEvent
	 * @see #handleDatasourceChange(Object)
	 */
    public void actionPerformed(ActionEvent evt) {

        // A commit or cancel control is checked first, so a control registered as both committer
        // and datasource only commits or cancels and never marks a change.
        Object source = evt.getSource();
        GvDatasourceGroup commitGroup = null;
        GvDatasourceGroup cancelGroup = null;
		
		try {
			// Lookup is by the event source itself; a null entry means the source is neither a
			// commit nor a cancel control.
			if (getCommitters().get(source) != null) {
				commitGroup = (GvDatasourceGroup)getCommitters().get(source);
			}
			else if (getCancelers().get(source) != null) {
				cancelGroup = (GvDatasourceGroup)getCancelers().get(source);
			}
			else {
				handleDatasourceChange(source);
			}
	
			// commit or cancel source has been selected
			if (commitGroup != null) {
				commit(commitGroup);
			}
			else if (cancelGroup != null) {
				cancel(cancelGroup);
			}
		}
		catch(Exception e) {
			// Errors from commit or cancel are logged, not rethrown, so the Swing event thread
			// keeps running.
			GvLogger.logError(this, e);
		}

    }


	/** Adds applicable listener to the supplied datasource. */
    protected void addAppropriateDatasourceListener(Object datasource) {

		// add the appropriate ...
		// ActionListener...
		if 	      (datasource instanceof AbstractButton) {
	   		// button click event
			AbstractButton button = (AbstractButton)datasource;
			button.addActionListener(this);
		}
		else if (datasource instanceof JComboBox) {
			// JComboBox action events
			JComboBox combo = (JComboBox)datasource;
			combo.addActionListener(this);
		}
		// ChangeListener...
		else if (datasource instanceof JSpinner) {
			// add state change listener
			JSpinner spinner = (JSpinner)datasource;
			spinner.addChangeListener(this);
		}
		else if (datasource instanceof JSlider) {
			// add state change listener
			JSlider slider = (JSlider)datasource;
			slider.addChangeListener(this);
		}
		// ListDataListener ...
		else if (datasource instanceof JList) {
			// add list data listener
			JList list = (JList)datasource;
			// The model, not the JList, raises ListDataEvents, so the model is the key that maps
			// events back to the list.
			ListModel model = list.getModel();
			model.addListDataListener(this);			
			getLists().put(model,list);
		}
		else if (datasource instanceof ButtonGroup) {
			// add action listener to each button in group
			ButtonGroup buttonGroup = (ButtonGroup)datasource;
			// Each member button maps back to its group, so a click on any button is reported as a
			// change of the whole group.
			Map buttonGroups = getButtonGroups();
			Enumeration e = buttonGroup.getElements();
			while (e.hasMoreElements()) {
				Object member = e.nextElement();
				buttonGroups.put(member, buttonGroup);
				// Recursion gives each member an ActionListener; a non-button member would throw
				// here.
				addAppropriateDatasourceListener(member);
			}
		}
		else {
			// Unsupported types fail at registration rather than silently never reporting changes.
			throw new IllegalArgumentException(datasource.getClass().getName()+" not supported");
		}
    }




	/** Calls handleDatasourceChange() after a datasource using this agent is changed.
	 *
	 * @param e
	 * @see #handleDatasourceChange(Object)
	 */
    public void contentsChanged(ListDataEvent e) {
    	// Maps the event's model to its JList; for an unregistered model the lookup is null and
    	// nothing is marked changed.
    	handleDatasourceChange(getLists().get(e.getSource()));
    }
    


	/** Gets the bound datasource's value.
	 * 
	 * @param binding
	 * @throws Exception
	 * 
	 * @see #setDatasourceValue(com.evromex.properties.datasource.GvAbstractDatasourceAgent.DatasourceBinding, java.lang.Object) 
	 */
	protected Object getDatasourceValue(GvAbstractDatasourceAgent.DatasourceBinding binding) throws Exception {
	    return getDatasourceValue(binding.getDatasource());
	}

	/** Gets and returns the specified datasource value.
	 *
	 * @param datasource		the datasource (UI component) to get the value from.
     * @return                  datasource value.
	 * @see #setDatasourceValue(java.lang.Object, java.lang.String, java.lang.Object)
     */
    protected Object getDatasourceValue(Object datasource) {
		
		Object value = null;

    	// get the value to save to the property ...
        // AbstractButton
		if 		 (datasource instanceof AbstractButton) {
			AbstractButton button = (AbstractButton)datasource;
			// check button.isSelected() for on/off
			value = new Long(button.isSelected()?1:0);
		}
		else if (datasource instanceof JComboBox) {
			// get object from combo
			JComboBox combo = (JComboBox)datasource;
			value = combo.getSelectedItem();
			// The forward value map turns a displayed item into a property value; the reverse one is
			// used in the opposite direction when setting.
			Map[] valueMaps = (Map[])getValueMaps().get(datasource);
			if (valueMaps != null) {
				// An item missing from the map yields null rather than the displayed item.
				value = valueMaps[kVALUEMAP_FORWARD_MAP_IDX].get(value);
			}
		}
		else if (datasource instanceof JLabel) {
			// get the label text
			JLabel label = (JLabel)datasource;
			value = label.getText();
		}
		else if (datasource instanceof JProgressBar) {
			value = new Long(((JProgressBar)datasource).getValue());
		}
		else if (datasource instanceof JSpinner) {
			value = ((JSpinner)datasource).getValue();
		}
		else if (datasource instanceof JSlider) {
			value = new Long(((JSlider)datasource).getValue());
		}
		else if (datasource instanceof JList) {
			ListModel model = ((JList)datasource).getModel();
			int size = model.getSize();
			// The list contents are copied into a fresh array, so the returned value does not
			// follow later model changes.
			Object[] listData = new Object[size];
			for (int i=0; i<size; i++) {
				listData[i] = model.getElementAt(i);
			}
			value = listData;			
		}
		else if (datasource instanceof ButtonGroup) {
			ButtonGroup buttonGroup = (ButtonGroup)datasource;
			AbstractButton button = null;
			Enumeration e = buttonGroup.getElements();
			while (e.hasMoreElements()) {
				button = (AbstractButton)e.nextElement();
				// If no button is selected, or the group is empty, the value is null.
				if (button.isSelected()) break;
			}
			value = (button != null && button.isSelected()) ? button : null;
			Map[] valueMaps = (Map[])getValueMaps().get(datasource);
			if (valueMaps != null && value != null) {
				value = valueMaps[kVALUEMAP_FORWARD_MAP_IDX].get(value);
			}
		}
        else {
			String msg = "GvSwingDatasourceAgent.getDatasourceValue(): "
						+datasource.getClass().getName()+" unsupported";
			GvLogger.logError(this, msg);
        	// Thrown as an Error, so callers that catch only Exception do not stop it.
        	throw new Error(msg);
        }


        return value;
    }
	

   /** Returns the ButtonGroup group of buttons, for binding a datasource
	*  the property to a radio button group. 
	*
	* @return Hashtable data structure with keys of the buttons 
	*	associated with a buttonGroup and values of the buttonGroup.
	*/
	protected Map getButtonGroups() {
		if (buttonGroups == null) {
			// Lazily created Hashtable; it rejects null keys and values and is synchronized.
			buttonGroups = new Hashtable();
		}
		return buttonGroups;
	}
	

   /** Returns the hashtable with key of list data model
    *  and values of JList.
	 * @return Hashtable containing the JList associated with the data model.
	 */
	protected Map getLists() {
		if (lists == null) {
			lists = new Hashtable();
		}
		return lists;
	}





   /** Updates properties with information from a
    *  GUI component change event.
    *
	* @param     source component of the change event.
	* @see #actionPerformed(ActionEvent)
	* @see #stateChanged(ChangeEvent)
	* @see #contentsChanged(ListDataEvent)
	 */
    protected void handleDatasourceChange(Object source) {
    	
		// A group member is swapped for its ButtonGroup, because the group, not the button, is
		// registered in the datasource groups.
		ButtonGroup buttonGroup = (ButtonGroup)getButtonGroups().get(source);
		if (buttonGroup != null) {
			source = buttonGroup;
		}			

		// After a datasource has a listener registered with this agent,
		// figure out which datasource that needs to be saved to a property
		GvDatasourceGroup datasourceGroup = (GvDatasourceGroup)getDatasourceGroups().get(source);
		// Only sources registered in a datasource group are marked; any other event is ignored.
		if (datasourceGroup != null) {
			// Only marks the source as changed; the property is written later by commit().
			datasourceGroup.setChanged(source, true);
		}

    }




	/** Calls handleDatasourceChange() after a datasource using this agent is changed.
	 *
	 * @param e
	 * @see #handleDatasourceChange(Object)
	 */
    public void intervalAdded(ListDataEvent e) {
    	handleDatasourceChange(getLists().get(e.getSource()));
    }


	/** Calls handleDatasourceChange() after a datasource using this agent is changed.
	 *
	 * @param e
	 * @see #handleDatasourceChange(Object)
	 */
    public void intervalRemoved(ListDataEvent e) {
    	handleDatasourceChange(getLists().get(e.getSource()));
    }


	/**
	 * Makes a datasource model of pointers (row and column indexes) into
	 * table model data. The table model data is bound to a datasource through this
	 * model.
	 *
	 * @param tableModel    table model holding the data.
	 * @param rowIdx    row index of a table model's data
	 * @param colIdx    column index of a table model's data.
	 */
	public GvIDatasource makeTableModelCellDatasource(TableModel tableModel, int rowIdx, int colIdx) {
		return new TableModelCellDatasource(tableModel, rowIdx, colIdx);
	}

	protected void setDatasourceValue(GvAbstractDatasourceAgent.DatasourceBinding binding, Object value) throws Exception {
		setDatasourceValue(binding.getDatasource(), binding.getDatasourceAttribute(), value);
	}

     /** Sets a datasource value to a supplied
	  *  property value.
      *
       * @param   datasource       A datasource to be edited.
       * @param   datasourceAttribute		The attribute of the datasource intended for display,
       * 							such as the label text for a button.
      * @param   value				property values.
	 */
    public void setDatasourceValue(Object datasource, String datasourceAttribute, Object value) {

	    // Set the datasource to the property value...
	    // JToggleButton
		if 		 (datasource instanceof JToggleButton) {
			// set button selected to match value
			boolean bSelected = value != null ? ((Long)value).longValue()!=0 : false;
			((JToggleButton)datasource).setSelected(bSelected);
		}
		else if (datasource instanceof JComboBox) {
			// set object from combo
			JComboBox combo = (JComboBox)datasource;
			if (value != null) {
				Map[] valueMaps = (Map[])getValueMaps().get(datasource);
				if (valueMaps != null) {
					// Maps the property value back to a displayed item with the reverse value map, the
					// inverse of the forward one.
					value = valueMaps[kVALUEMAP_REVERSE_MAP_IDX].get(value);
				}
				combo.setSelectedItem(value);
			}
			else {
				// A null value selects the first item; this throws if the combo box is empty.
				combo.setSelectedIndex(0);
			}
		}
		else if (datasource instanceof JSpinner) {
			if (value != null) {
				((JSpinner)datasource).setValue(value);
			}
		}
		else if (datasource instanceof JLabel) {
			// set the label text
			((JLabel)datasource).setText(value!=null?value.toString():"");
		}
		else if (datasource instanceof JProgressBar) {
			if (value != null) {
				((JProgressBar)datasource).setValue(((Number)value).intValue());
			}
		}
		else if (datasource instanceof JSlider) {
			if (value != null) {
				((JSlider)datasource).setValue(((Number)value).intValue());
			}
		}
		else if (datasource instanceof JList) {
			JList list = (JList)datasource;
			// A null value clears the list.
			Object[] listData = value!=null?(Object[])value:new Object[0];
			if (list.getModel() instanceof DefaultListModel) {
				DefaultListModel model = (DefaultListModel)list.getModel();
				// A DefaultListModel is updated in place, so the model registered in getLists
				// keeps its listener; setListData would install a new model without it.
				model.clear();
				for (int i = 0; i<listData.length; i++) {
					model.addElement(listData[i]);
				}
			}
			else {
				list.setListData(listData);
			}
		}
		else if (datasource instanceof ButtonGroup) {
			ButtonGroup group = (ButtonGroup)datasource;
			if (value != null) {
				Map[] valueMaps = (Map[])getValueMaps().get(datasource);
				if (valueMaps != null) {
					value = valueMaps[kVALUEMAP_REVERSE_MAP_IDX].get(value);
				}
				// After mapping, the value must be a member button, or the cast throws.
				group.setSelected(((AbstractButton)value).getModel(),true);
			}
		}
		else if (datasource instanceof TableModelCellDatasource) {
			TableModelCellDatasource cellDatasource = (TableModelCellDatasource)datasource;
			// The value is written straight into the table cell; there is no null check or
			// conversion.
			cellDatasource.tableModel.setValueAt(value, cellDatasource.rowIdx, cellDatasource.colIdx);
		}
		else {
			String msg = "GvSwingDatasourceAgent.setDatasourceValue(): "
						+datasource.getClass().getName()+" unsupported";
			GvLogger.logError(this, msg);
            throw new Error(msg);
		}

	}




   /** Updates properties with information from a
    *  GUI component change event.
    *
	* @param     e change event of the component.
	 */
    public void stateChanged(ChangeEvent e) {

        Object source = e.getSource();

		// Check for slider changes...
		if (source instanceof JSlider) {
			JSlider slider = (JSlider)source;
			// Changes are ignored while the knob is dragged; only the final value is reported.
			if (slider.getValueIsAdjusting()) return;
		}

		handleDatasourceChange(source);
		
    }



	/**
	 * Holds only a cell position; the table model's data is read or written at rowIdx and colIdx
	 * when used.
	 */
	public class TableModelCellDatasource extends GvSimpleDatasource {
		public TableModel tableModel;
		protected int rowIdx;
		protected int colIdx;
		public TableModelCellDatasource(TableModel tableModel, int rowIdx, int colIdx) {
			this.tableModel = tableModel;
			this.rowIdx = rowIdx;
			this.colIdx = colIdx;
		}

	}


}
