/*
 * Handles the application's file and view menu commands for the project held by a
 * CtsTofuController. Each getAction method creates its action object on first request, passing
 * this controller in. The path and fileName fields hold the current project file and are shared by
 * open, save, saveAs and clear. Opening reads a file through Reader and replaces each project
 * section in turn, ordered so each one can look up the sections already loaded. Saving writes the
 * whole project through Writer and clears the GUI's dirty flag, while clear, close and exit offer
 * to save first. The view commands switch MainPanel tabs or open frames that work on the project's
 * test suites.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.AttributesView;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.model.Interaction;
import com.ibm.research.testing.whitch.gui.model.Interactions;
import com.ibm.research.testing.whitch.gui.model.TestCaseView;
import com.ibm.research.testing.whitch.gui.model.TestCasesView;
import com.ibm.research.testing.whitch.gui.model.TypeView;
import com.ibm.research.testing.whitch.gui.model.TypesView;
import com.ibm.research.testing.whitch.gui.view.BuildFrame;
import com.ibm.research.testing.whitch.gui.view.ErrorPanel;
import com.ibm.research.testing.whitch.gui.view.FileManagerDialog;
import com.ibm.research.testing.whitch.gui.view.HolesFrame;
import com.ibm.research.testing.whitch.gui.view.MainPanel;
import com.ibm.research.testing.whitch.gui.view.OpenPanel;
import com.ibm.research.testing.whitch.gui.view.RegressionFrame;
import com.ibm.research.testing.whitch.gui.view.StatisticsFrame;
import com.ibm.research.testing.whitch.gui.view.TestCasesFrame;
import com.ibm.research.testing.whitch.io.ParserException;
import com.ibm.research.testing.whitch.io.Reader;
import com.ibm.research.testing.whitch.io.Writer;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MenuBarController {
	private static Class<MenuBarController> cls = MenuBarController.class;
	/**
	 * Used only in readFile, to trace a ParserException before it is shown to the user.
	 */
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
	
	/**
	 * Gives access to the project model and the GUI, which supplies the save dialog and the dirty
	 * flag.
	 */
	private CtsTofuController controller;
	
	// fields for the file accions
	private ActionOpen actionOpen;
	private ActionSave actionSave;
	private ActionSaveAs actionSaveAs;
	private ActionNew actionNew;
	private ActionClose actionClose;
	private ActionExit actionExit;	
	
	// fields for the Edit menu
	private ActionTypes actionTypes;
	private ActionAttributes actionAttributes;
	private ActionIncludes actionIncludes;
	private ActionExcludes actionExcludes;
	private ActionInteractions actionInteractions;
	private ActionAdvanced actionAdvanced;	
	private ActionShowStatistics actionStatistics;
	private ActionShowTestCases actionShowTestCases;
	private ActionShowHoles actionShowHoles;
	private ActionShowBuildPanel actionShowBuildPanel;
	private ActionShowRegressionPanel actionShowRegressionPanel;
	
	/**
	 * Location of the current project file. A null fileName means no file is known, so save() asks
	 * for one first; clear() resets both fields to null.
	 */
	private String path = null;
	private String fileName = null;	
	
	private MainPanel mainPanel;
	
	public MenuBarController(CtsTofuController controller, MainPanel mainPanel){
		this.controller = controller;
		this.mainPanel = mainPanel;		
		// Registers this instance with the controller.
		controller.setMenuBarController(this);
	}	
	
	/*** getter ***/
	
	public ActionOpen getActionOpen(){
		// Each getter builds its action once and then returns that same instance, so every caller
		// shares one action object per command.
		if (actionOpen == null)
			actionOpen = new ActionOpen(this);
		return actionOpen;
	}
	public ActionSave getActionSave(){
		if (actionSave == null)
			actionSave = new ActionSave(this);
		return actionSave;
	}
	public ActionSaveAs getActionSaveAs(){
		if (actionSaveAs == null)		
			actionSaveAs = new ActionSaveAs(this);
		return actionSaveAs;
	}
	public ActionNew getActionNew(){
		if (actionNew == null)		
			actionNew = new ActionNew(this);
		return actionNew;
	}
	public ActionClose getActionClose(){
		if (actionClose == null)		
			actionClose = new ActionClose(this);
		return actionClose;
	}
	public ActionExit getActionExit(){
		if (actionExit == null)		
			actionExit = new ActionExit(this);
		return actionExit;
	}
	public ActionTypes getActionTypes(){
		if (actionTypes == null)
			actionTypes = new ActionTypes(this);
		return actionTypes;
	}
	
	public ActionAttributes getActionAttributes(){
		if (actionAttributes == null)
			actionAttributes = new ActionAttributes(this);
		return actionAttributes;
	}

	public ActionIncludes getActionIncludes(){
		if (actionIncludes == null)
			actionIncludes = new ActionIncludes(this);
		return actionIncludes;
	}
	
	public ActionExcludes getActionExcludes(){
		if (actionExcludes == null)
			actionExcludes = new ActionExcludes(this);
		return actionExcludes;
	}
	
	public ActionInteractions getActionInteractions(){
		if (actionInteractions == null)
			actionInteractions = new ActionInteractions(this);
		return actionInteractions;
	}
	
	public ActionAdvanced getActionAdvanced(){
		if (actionAdvanced == null){
			actionAdvanced = new ActionAdvanced(this);
		}
		return actionAdvanced;
	}

	public ActionShowStatistics getActionStatistics(){
		if (actionStatistics == null){
			actionStatistics = new ActionShowStatistics(this);
		}
		return actionStatistics;
	}
	
	public ActionShowTestCases getActionTestCases(){
		if (actionShowTestCases == null){
			actionShowTestCases = new ActionShowTestCases(this);
		}
		return actionShowTestCases;
	}

	public ActionShowHoles getActionHoles(){
		if (actionShowHoles == null){
			actionShowHoles = new ActionShowHoles(this);
		}
		return actionShowHoles;
	}

	public ActionShowBuildPanel getActionBuildPanel(){
		if (actionShowBuildPanel == null){
			actionShowBuildPanel = new ActionShowBuildPanel(this);
		}
		return actionShowBuildPanel;
	}
	public ActionShowRegressionPanel getActionRegressionPanel(){
		if (actionShowRegressionPanel == null){
			actionShowRegressionPanel = new ActionShowRegressionPanel(this);
		}
		return actionShowRegressionPanel;
	}	
	
	/*** Action Handler ***/
	
	public void open(){
		// The pattern argument is passed to the panel along with the controller. Its chosen
		// directory and name are copied to the fields before the cancel check below.
		OpenPanel openPanel= new OpenPanel(controller, "*.whitch");		
		path = openPanel.getPath();
		fileName = openPanel.getFileName(); 
		// Because the fields are already overwritten, a cancel leaves fileName null, so a later
		// save() asks for a location again.
		if (fileName == null) // open canceled
			return;

		File file = new File(path, fileName);
		// Only an existing, readable, regular file is read. Anything else produces an error panel
		// that names the directory, not the file.
		if ( file != null && file.isFile() && file.canRead()){
			readFile(file);
		}else{
			new ErrorPanel("can't open file " + path);
		}
		return;
	}
	
	/**
	 * Records the name of the given file. The directory is the text before the name, e.g.
	 * "/data/p.whitch" gives path "/data/".
	 */
	public void open(File file){
		fileName = file.getName();
		path = file.getPath();
		path = path.substring(0, path.indexOf(fileName));
		readFile(file);
	}
	
	/**
	 * Replaces the project contents with the file contents. The order matters: attributes look up
	 * types loaded just before, the profile looks up attributes, and includes, excludes and
	 * interactions use the profile. On a ParserException the error is traced and shown. Sections
	 * already replaced stay replaced.
	 */
	public void readFile(File file){
		final String meth_name = "readFile";
		try{
			/* types */
			Reader reader = new Reader (file);
			// The suites are emptied before any section is read. A parse failure after this point
			// therefore leaves the project with no suites.
			controller.getProject().getSuits().clear();
			List typesRead = reader.getTypes();
			TypesView typesProject = controller.getProject().getTypes();
			// Each collection is emptied by removing index 0 until its size is 0, then refilled
			// from the reader.
			while (typesProject.size() > 0)
				typesProject.remove(0);
			for (int i = 0; i < typesRead.size(); i++){
				typesProject.add(new TypeView((Type)typesRead.get(i)));
			}
			/* attributes */
			List attributesRead = reader.getAttributes();
			AttributesView attributesProject = controller.getProject().getAttributes();
			while (attributesProject.size() > 0)
				attributesProject.remove(0);
			for (int i = 0; i < attributesRead.size(); i++){
				Type type = ((Attribute)attributesRead.get(i)).getType();
				// An attribute is kept only if its type equals a type just loaded, and it is
				// linked to the first match (break). An attribute whose type is not found is
				// dropped without notice.
				for (int j = 0; j < typesProject.size(); j++){
					if (typesProject.getType(j).getType().equals(type)){
						attributesProject.add(new AttributeView(((Attribute)attributesRead.get(i)).getName(), typesProject.getType(j)));
						break;
					}
				}
			}			
			/* profile */
			TypeProfile attributesProfileRead = reader.getProfile();
			AttributesProfileView attributesProfileProject = controller.getProject().getAttributesProfile();
			while (attributesProfileProject.size() > 0)
				attributesProfileProject.removeAttribute(0);
			for (int i = 0; i < attributesProfileRead.size(); i++){
				Attribute attribute = attributesProfileRead.getAttribute(i);
				// This loop has no break, so a profile attribute is added once for each project
				// attribute equal to it. The second argument is always 1.
				for (int j = 0; j < attributesProject.size(); j++){
					if (attributesProject.getAttribute(j).getAttribute().equals(attribute)){
						attributesProfileProject.addAttribute(attributesProject.getAttribute(j), 1);
					}
				}
			}
			/* includes */
			Tuples includesRead = reader.getIncludes();
			TestCasesView includesProject = controller.getProject().getIncludes();
			while (includesProject.size() > 0)
				includesProject.remove(0);
			for (int i = 0; i < includesRead.size(); i++){
				Tuple include = ((Tuple)includesRead.get(i));
				// Tuples whose length differs from the profile's are skipped silently. With a
				// three-attribute profile, a two-value include is dropped.
				if (include.size() == attributesProfileProject.size())
					includesProject.add(new TestCaseView(attributesProfileProject , include));
			}			
			/* excludes */
			Tuples excludesRead = reader.getExcludes();
			TestCasesView excludesProject = controller.getProject().getExcludes();
			while (excludesProject.size() > 0)
				excludesProject.remove(0);
			for (int i = 0; i < excludesRead.size(); i++){
				Tuple exclude = ((Tuple)excludesRead.get(i));
				// Excludes follow the same length rule as includes.
				if (exclude.size() == attributesProfileProject.size())
					excludesProject.add(new TestCaseView(attributesProfileProject , exclude));
			}
			/* interactions */
			List interactionsRead = reader.getInteractions();
			Interactions interactionsProject = controller.getProject().getInteractions();
			// Interactions are emptied in a single clear() call rather than one removal at a time.
			interactionsProject.clear();
			for (int i = 0; i < interactionsRead.size(); i++){
				// Each interaction read is a list, paired with the profile just rebuilt.
				interactionsProject.add(new Interaction(((List)interactionsRead.get(i)), attributesProfileProject));
			}			
			
			/* tuples */
			List testSuits = reader.getTestSuits();			
			
			// The suites were emptied before the types were replaced. The default name is
			// zero-based ("Test Suite 0", ...), and the interaction level and coverage factor
			// default to 1 when the key is absent or null.
			for(int j = 0; j < testSuits.size(); j++){
				Map testCasesRead = (Map) testSuits.get(j);
				// Each suite read is a map keyed by Reader constants. Its test cases under
				// TEST_CASES are cast to Tuples with no null check.
				Tuples tuplesRead = (Tuples) testCasesRead.get(Reader.TEST_CASES);
				String name = "Test Suite "+j;
				if(testCasesRead.containsKey(Reader.NAME) && testCasesRead.get(Reader.NAME)!= null)
					name = (String) testCasesRead.get(Reader.NAME);
				int interactionLevel = 1;
				if(testCasesRead.containsKey(Reader.INTERACTIONS_LEVEL) && testCasesRead.get(Reader.INTERACTIONS_LEVEL)!= null)
					interactionLevel = (Integer) testCasesRead.get(Reader.INTERACTIONS_LEVEL);
				int coverageFactor = 1;
				if(testCasesRead.containsKey(Reader.COVERAGE_FACTOR)  && testCasesRead.get(Reader.COVERAGE_FACTOR)!= null)
					coverageFactor = (Integer) testCasesRead.get(Reader.COVERAGE_FACTOR);
				
				StatisticalTuples tuples = new StatisticalTuples(name, tuplesRead, interactionLevel, coverageFactor);
				controller.getProject().getSuits().add(tuples);
			}
		}catch (ParserException e){
			// The exception is traced first and then shown in an error panel with the file name
			// and message.
			g_log.trace(cls, meth_name, e.getMessage(), e);
			new ErrorPanel("can't open file " + file.getName() + ": " + e.getMessage());
			return;
		}
	}	
	
	public void saveAs(){
		// The dialog is always used, even when a file is already known. Path and name are replaced
		// before the cancel check, so a cancel forgets the previous file.
		FileManagerDialog saveAsDialog = controller.getWhitchGui().getSaveAsDialog();
		path = saveAsDialog.getPath();
		fileName = saveAsDialog.getFileName(); 
		if (fileName == null) // save canceled
			return;
		try{			
			// The dirty flag is cleared only after the write and the close both complete without
			// an IOException.
			Writer writer = new Writer(new File(path,fileName), controller.getProject());
			writer.write();
			writer.close();
			controller.getWhitchGui().setDirty(false);
		}catch (IOException e){
			// An IOException is rethrown as an Error that carries only its message, so callers
			// declare no checked exception.
			throw new Error (e.getMessage());
		}			
	}
	
	public void save(){
		// The dialog is shown only when no file is recorded. Otherwise the recorded file is
		// overwritten in place.
		if (fileName == null){
			FileManagerDialog saveAsDialog = controller.getWhitchGui().getSaveAsDialog();
			path = saveAsDialog.getPath();
			fileName = saveAsDialog.getFileName(); 
		}
		if (fileName == null) // save canceled
			return;
		try{			
			Writer writer = new Writer(new File(path,fileName), controller.getProject());
			writer.write();
			writer.close();
			controller.getWhitchGui().setDirty(false);
		}catch (IOException e){
			throw new Error (e.getMessage());
		}	
	}
	
	public void clear(){
		// Closing the dialog returns CLOSED_OPTION, which is neither CANCEL nor YES. That case
		// falls through like No, and the project is cleared without saving.
		int result = JOptionPane.showConfirmDialog(new JLabel(""), "save before closing?","Close", JOptionPane.YES_NO_CANCEL_OPTION);
		if (result==JOptionPane.CANCEL_OPTION)
			return;
		if (result==JOptionPane.YES_OPTION){
			save();
			// A null fileName after save() means its dialog was canceled, so the project is left
			// untouched.
			if (fileName == null) // save canceled
				return;
		}
		//clear data in project
		CtsTofuProject project = controller.getProject();
			// The suites go first, while their tests still fit the profile that open Statistics
			// windows read. Emptying the types then empties the attributes, profile and rules.
			project.getSuits().clear();
			TypesView types = project.getTypes();
			while (types.size() > 0 )
				types.remove(0);
			
		// Forgetting the location makes the next save() ask for a new file.
		fileName = null;
		path = null;
	}
	
	public void close(){
		// clear() asks whether to save.
		this.clear();
	}
	
	public void exit(){
		// As in clear(), dismissing the dialog counts as No, and the program exits without saving.
		int result = JOptionPane.showConfirmDialog(new JLabel(""), "save before exiting?","Exit", JOptionPane.YES_NO_CANCEL_OPTION);
		if (result==JOptionPane.CANCEL_OPTION)
			return;
		if (result==JOptionPane.YES_OPTION){
			save();
			if (fileName == null) // save canceled
				return;
		}
		// Ends the JVM with status 0; no further cleanup runs here.
		System.exit(0);		
	}
	
	/*** Edit menu Handler ***/
	
	public void types(){
		// Each edit handler only switches MainPanel to the matching panel and changes no data.
		mainPanel.selectTypesPanel();
	}
	
	public void attributes(){
		mainPanel.selectAttributesPanel();
	}	

	public void includes(){
		mainPanel.selectIncludePanel();
	}	

	public void excludes(){
		mainPanel.selectExcludePanel();
	}
	
	public void interactions(){
		mainPanel.selectInteractionsPanel();
	}
	
	public void advanced(){
		mainPanel.selectAdvancedPanel();
	}
	
	public void showStatistics(){
		// Statistics, test cases and regression refuse to open with no suites and show an error
		// panel instead. Holes and build open without this check.
		if (controller.getProject().getSuits().size() == 0){
			new ErrorPanel("No Suite has been created. Use build option to create a test suite.");
			return;
		}
		StatisticsFrame frame = new StatisticsFrame(controller);
		// DISPOSE_ON_CLOSE frees the window when it is closed without ending the application. Each
		// call opens a new frame.
		frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.center();
		frame.setVisible (true);	
	}
	public void showTestCases(){
		if (controller.getProject().getSuits().size() == 0){
			new ErrorPanel("No Suite has been created. Use build option to create a test suite.");
			return;
		}
		// The frame receives the suite collection itself rather than the controller.
		TestCasesFrame frame = new TestCasesFrame(controller.getProject().getSuits());
		frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.center();
		frame.setVisible (true);		
	}
	public void showHoles(){
		HolesFrame frame = new HolesFrame(controller.getProject().getSuits());
		frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.center();
		frame.setVisible (true);
	}
	public void showBuildPanel(){
		// The build frame gets the whole controller, so it can reach the project when suites are
		// created.
		BuildFrame frame = new BuildFrame(controller);
		frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.center();
		frame.setVisible (true);
	}
	public void showRegressionPanel(){
		if (controller.getProject().getSuits().size() == 0){
			new ErrorPanel("No suites has been constructed.");
			return;
		}
		RegressionFrame frame = new RegressionFrame(controller);
		frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.center();
		frame.setVisible (true);		
	}		
	
}
