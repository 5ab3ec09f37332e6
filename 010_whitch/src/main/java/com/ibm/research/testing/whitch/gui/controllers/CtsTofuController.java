/*
 * Builds the project model and the main window's sub-controllers, then hands them out through
 * getters. Construction order matters: the build controller is made first and given the CTS
 * builder, because the include, exclude and interactions controllers take its checkboxes. Include
 * and exclude use one class and differ only in the test-case list and checkbox they receive.
 * Builder-specific controllers are added later, and each one's panels become tabs in the main
 * frame.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.builder.CTS.CtsBuilder;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.view.Gui;

import java.util.ArrayList;
import java.util.List;

public class CtsTofuController {

  private Gui gui;

  private CtsTofuProject project;

  private BuildController buildController;

  private RegressionController regressionController;

  private TypesController typesController;

  private AttributesController attributesController;

  private AttributesProfileController attributeProfileController;

  private IncludeController includeController;

  private IncludeController excludeController;

  private InteractionsController interactionsController;

  private List builders;
  private List controllers;
  private MenuBarController menuBarController;
  
  public CtsTofuController( Gui a_gui )
  {
    // create model
    gui = a_gui;
    // The project comes first, since the type, attribute, include and interactions controllers are
    // built over its views.
    project = new CtsTofuProject();
    project.debug();
    builders = new ArrayList();
    controllers = new ArrayList();
    // create controllers
    buildController = new BuildController( this );
    // add CTS builder to list
    buildController.addBuilder( new CtsBuilder(), true );
    regressionController = new RegressionController( this );
    typesController = new TypesController( project.getTypes(), this );
    attributesController = new AttributesController( 
        project.getAttributes(), project.getAttributesProfile(), this );
    includeController = 
        new IncludeController( project.getAttributesProfile(), this, 
            project.getIncludes(), getBuildController().getCbInclude() );
    excludeController = 
        new IncludeController( project.getAttributesProfile(), this, 
            project.getExcludes(), getBuildController().getCbExclude() );
    interactionsController = 
        new InteractionsController( project.getAttributesProfile(), this,
            getBuildController().getCbInteractions() );
  }

  public CtsTofuProject getProject()
  {
    return project;
  }
  
  public BuildController getBuildController()
  {
    return buildController;
  }

  public RegressionController getRegressionController()
  {
    return regressionController;
  }

  public TypesController getTypesController()
  {
    return typesController;
  }
  
  public AttributesProfileController getAttributeProfileController()
  {
    return attributeProfileController;
  }

  public AttributesController getAttributesController()
  {
    return attributesController;
  }
  
  public IncludeController getIncludeController()
  {
    return includeController;
  }

  public IncludeController getExcludeController()
  {
    return excludeController;
  }

  public InteractionsController getInteractionsController()
  {
    return interactionsController;
  }

  /**
   * Returns the live list, not a copy; BuildReaderController reads it to hide builders that are
   * already present.
   */
  public List getBuilders()
  {
    return builders;
  }

  public Gui getWhitchGui()
  {
  	return gui;
  }
  
  /**
   * A null controller is ignored; otherwise it is kept for getArgumentsControllers, and its panels
   * map is added as tabs in the main frame.
   */
  public void addBuilderSpecificController(BuilderSpecificGuiController controller)
  { if (controller!=null) {
  		controllers.add(controller);
      getWhitchGui().addTabsToMainFrame(controller.getPanels());
    }
  }
  
  public List getArgumentsControllers()
  {
  	return controllers;
  }

  /**
   * Set after construction; getMenuBarController returns null until then.
   */
  public void setMenuBarController(MenuBarController a_menuBarController)
  {
    menuBarController = a_menuBarController;
  }
  
  public MenuBarController getMenuBarController()
  {
    return menuBarController;
  }
}
