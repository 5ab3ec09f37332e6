/*
 * Lets the user pick a jar, by typing its path or through a file dialog, and reads the builder
 * classes it contains. Each class not already among the main controller's builders is shown as a
 * checkbox row in a grid panel. The classes, checks and labels lists run in parallel, so index i
 * in each refers to the same row. Calling add hands the ticked classes to the build controller and
 * rebuilds the rows. A non-jar path, a missing file or a read failure empties the lists and the
 * panel.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.ClassReader;
import com.ibm.research.testing.whitch.gui.view.OpenPanel;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class BuildReaderController {
	
    private static Class<BuildReaderController> cls = BuildReaderController.class;
    private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
    private String jarFileName=null;
    private JTextField jarFileNameField=null;
    private File jarFile;
    private List classes=null;
    private JPanel buildPanel;
    private List labels;
    private List checks;
    private ActionBrowse actionBrowse;
    private ActionAddBuilders actionAddBuilders;
    private CtsTofuController controller;
   
    public BuildReaderController(CtsTofuController a_controller)
    {   controller = a_controller;
    	// The panel must exist before the next call: with no jar read yet, getClasses returns
    	// null, so updateClassesList goes through deleteJar, which clears this panel.
    	this.buildPanel=new JPanel(new GridBagLayout());
        updateClassesList(getClasses());
    }
    
    public JTextField getJarFileNameField() {
    	if (jarFileNameField==null)
    	{
    		jarFileNameField = new JTextField();
    		jarFileNameField.setColumns(40);
    		// reload the builder classes whenever the typed path names an existing jar file
    		jarFileNameField.addCaretListener(new CaretListener() {
    			public void caretUpdate(CaretEvent event) {
    				String text = jarFileNameField.getText();
    				// Runs on every caret move, not only on edits; any text not ending in ".jar",
    				// including an empty field, drops the loaded jar and its rows.
    				if (!text.endsWith(".jar")) {
    					deleteJar();
    					return;
    				}
    				jarFile = new File(text);
    				if (jarFile.isFile()) {
    					jarFileName = text;
    					setClasses();	
    				} else {
    					deleteJar();    					
    				}
    				
    			}
    		});
    		jarFileNameField.setEnabled(true);
    	}
    	return jarFileNameField;
    }
    

    public AbstractAction getActionBrowse() {
		if (actionBrowse==null)
			actionBrowse=new ActionBrowse(this);
		return actionBrowse;
	}
    
    public AbstractAction getActionAdd() {
		if (actionAddBuilders==null)
			actionAddBuilders=new ActionAddBuilders(this);
		return actionAddBuilders;
	}
    
	public void browse() { 
    	// The dialog gets the main controller and a jar pattern; if it yields no file name or
    	// path, the current jar and rows are kept.
    	OpenPanel openDialog = new OpenPanel(controller, "*.jar");
    	if ( (openDialog.getFileName() == null) || (openDialog.getPath() == null) )
    		return;    	
    	// Path and file name are joined as they are, with no separator added between them.
    	jarFileName = openDialog.getPath() + openDialog.getFileName();
    	jarFile = new File(jarFileName);
    	getJarFileNameField().setText(jarFileName);
    	setClasses();	
    }
	
	/**
	 * On any failure the error is printed and the list is cleared.
	 */
	private void setClasses() {
    	try {
    		// Reads the jar with this class's class loader, asking for classes of the builder
    		// type; a null result makes updateClassesList clear everything.
    		ClassReader classReader = new ClassReader(jarFile, this.getClass().getClassLoader());
    		updateClassesList(classReader.getClasses("com.ibm.research.testing.whitch.builder.Builder"));
    	} catch(Exception e) {
    		System.err.println("Error: " + e.getMessage());
    		deleteJar();
    	}
	}
	
	/**
	 * labels is left as it is, since refreshTable only reads it right after updateClassesList has
	 * rebuilt it.
	 */
	private void deleteJar() {
		jarFile = null;
		classes = null;
		checks = null;
		getBuildPanel().removeAll();
		getBuildPanel().revalidate();
	}
	
	/**
	 * Returns a new array of the shown classes, or null when none are loaded, which
	 * updateClassesList treats as a reset.
	 */
	public Class[] getClasses() {
		if (classes==null)
			return null;
		else
			return (Class[])classes.toArray(new Class[classes.size()]);
	}
	
	public JPanel getBuildPanel()
	{
		return buildPanel;
	}
	

	/**
	 * Skips any class of which the controller already holds an instance, compared by exact class.
	 * Reading A, B and C while the builders include a B gives two rows: A at index 0 and C at
	 * index 1.
	 */
	private void updateClassesList(Class[] readClasses) {
		String meth_name="updateClassesList";
    	if (readClasses == null) {
    		deleteJar();    		
    		return;
    	}
		classes=new ArrayList();
		checks=new ArrayList();
        labels=new ArrayList();
        List existingBuilders = controller.getBuilders();
        for (int i=0; i<readClasses.length; i++) {
            boolean classFound=false;
            for (int j=0; j<existingBuilders.size(); j++) {
                g_log.trace(cls, meth_name, existingBuilders.get(j).getClass().toString());
                g_log.trace(cls, meth_name, existingBuilders.get(j).getClass().toString());
                if (existingBuilders.get(j).getClass().equals( readClasses[i])) {
                    classFound=true;
                    break;
                }
            }
            if (!classFound) {
            	checks.add(createNewCheckBox());
		        // The label is the text after the last dot, so "x.y.FooBuilder" shows as
		        // "FooBuilder"; a name with no dot is kept whole, because lastIndexOf gives -1.
		        String name = readClasses[i].getName().substring(readClasses[i].getName().lastIndexOf('.')+1);
		        labels.add(createNewJLabel(name));
		        classes.add(readClasses[i]);
            }
        }

        refreshTable();
    }
    
    private JCheckBox createNewCheckBox()
    {
    	// Every rebuilt row starts unticked, and the attached listener does nothing, so a tick
    	// only matters when add reads it.
    	JCheckBox check=new JCheckBox();
    	check.setSelected(false);
    	check.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {}});
    	return  check;
    }
    
    private JLabel createNewJLabel(String name)
    {
    	return new JLabel(name);
    }
    

    
    private void refreshTable() {
    	getBuildPanel().removeAll();
        for (int i=0; i<labels.size(); i++) {
        	addNewEntry((JCheckBox)checks.get(i), (JLabel)labels.get(i), i);
        }
        
        getBuildPanel().revalidate();
    }
    
	/**
	 * The checkbox goes in column 0 pushed right, the label in column 1 pushed left, both on grid
	 * row index with a 5-pixel right gap.
	 */
	private void addNewEntry(JCheckBox check, JLabel label, int index) {
		GridBagConstraints checksConstraints = new GridBagConstraints();
		checksConstraints.gridx = 0;
		checksConstraints.gridy = index;
		checksConstraints.anchor = GridBagConstraints.EAST;
		checksConstraints.insets = new Insets(0, 0, 0, 5); 		
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 1;
		labelConstraints.gridy = index;
		labelConstraints.anchor= GridBagConstraints.WEST;
		labelConstraints.insets = new Insets(0, 0, 0, 5); 	
	
		
		getBuildPanel().add(check, checksConstraints);
		getBuildPanel().add(label, labelConstraints);
	}
	
    /**
     * Ticked rows map to classes by index. After the build controller receives them, the rows are
     * rebuilt from the same classes, so any class whose instance is now among the controller's
     * builders drops out.
     */
    public void add() {
    	List selectedClasses = new ArrayList();
    	if ( checks == null || checks.size() == 0)
    		return;
        for (int i=0; i<checks.size(); i++) {
        	if (((JCheckBox)checks.get(i)).isSelected())
        	   selectedClasses.add(classes.get(i));
        }
        controller.getBuildController().addBuilders(selectedClasses);
        updateClassesList(getClasses());
    }

}
