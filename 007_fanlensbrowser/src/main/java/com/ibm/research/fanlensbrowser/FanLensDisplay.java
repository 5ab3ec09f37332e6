/*
 * Builds one Controller canvas with a FanLensState layout, a fixed set of input handlers, the
 * selection data model and a foreground CanvasRenderer, then adds that canvas to this display.
 * Source data reaches the controller through setSource. Callers read back the layout result and
 * the data model's notifier and target. setSelected pushes a selection into the same data model.
 */
package com.ibm.research.fanlensbrowser;

public final class FanLensDisplay extends Display {

    /** Fields */ 
    private Controller controller = null;
    public SelectableNode dataModel = new SelectableNode();    

    /**
     * C'tor.
     */
    public FanLensDisplay() {
        this.controller = new Controller(this);
        // getLayoutResult reads controller.layout, which is assigned here before any listener or
        // source is set.
        controller.layout = new FanLensState();
        
        controller.addListener(new FanNodeRenderer());
        controller.addListener(new SortChainHandler());
        controller.addListener(new DefaultInputHandler());
        controller.addListener(new ZoomDragTool());
        controller.addListener(new RotationDragHandler());
        controller.addListener(new PanTool());
        controller.addListener(new TooltipTool());
        controller.addListener(new PropertyTooltipTool());
        
        // The same dataModel instance backs getObservable, getTarget and setSelected, so this
        // registration must use it.
        controller.addListener(this.dataModel);
        controller.interactive = true;

        controller.foregroundOverlay = new CanvasRenderer();

        addCanvas(controller);
        this.setName("FanLens Display");
    }
    
    /**
     * Any FanLensException from the controller propagates to the caller unchanged.
     */
    public final void setSource(Object source) throws FanLensException {
        controller.setSource(source);
    }
    
    public final Object getLayoutResult() {
        return controller.layout.result;
    }
    
    public final Object getObservable() {
        return this.dataModel.notifier;
    }
    
    public final Object getTarget() {
        return this.dataModel.target;
    }
    
    public final void setSelected(Object selected) {
        this.dataModel.notifyChange(selected);
    }
}
