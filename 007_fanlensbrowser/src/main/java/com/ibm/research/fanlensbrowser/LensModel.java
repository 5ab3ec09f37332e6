package com.ibm.research.fanlensbrowser;

import java.awt.geom.Rectangle2D;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Provides a basic implementation of a movable, weightable lens
 * model for the radial hierarchy view.
 */
public class LensModel implements Layoutable {
    /**
     * The lens's position on the X-axis
     */
    public float lensPositionX;
    /**
     * The lens's position on the Y-axis
     */
    public float lensPositionY;
    /**
     * Maximum radial distance from the lens
     */
    public float focusRadius;
    /**
     * The Lens's weight
     */
    public float focusHeight;
    /**
     * Owning object concerned about property-change events.
     */
    public SwingPropertyChangeSupport changeSupport;
    
    /**
     * Whether the lens is enabled
     */
    public boolean enabled;

    /**
     * Boundaries for the lens
     */
    public transient Rectangle2D.Float bounds;
    
    
    /**
     * Initializes the LensModel with default parameters
     */
    public LensModel() {
        // Defaults are a radius of 30, weight 0, position (0, 0), not selected, and no change
        // support, so nothing fires until changeSupport is set.
        focusRadius = 30.0f;
        bounds = new Rectangle2D.Float();
        
    }
    
    
    /**
     * Returns the weight of the lens
     * 
     * @return the weight of the lens
     */
    public final float getWeight() {
        return focusHeight;
        
    } // end of getWeight()
    
    
    /**
     * Sets the weight of the lens, clamped to the range [0, 10]
     * 
     * @param value to set the lens's weight
     */
    public final void setWeight(float value) {
        // Out-of-range weights are clamped rather than rejected, so -3 becomes 0 and 12.5 becomes
        // 10.
        if (value < 0.0f) {
            value = 0;
        }
        else if (value > 10.0f) {
            value = 10;
        }
        // Equality is checked after clamping, so setting 15 when the weight is already 10 fires no
        // event.
        if (focusHeight == value)
            return;

        // The event fires before the field is assigned, so a listener that reads focusHeight
        // during the event still sees the old weight.
        fireFloatChange("focusHeight",
                focusHeight, value);

        focusHeight = value;
        
    } // end of setWeight()
    

    /**
     * Returns the selection state of the lens
     * 
     * @return the selection state
     */
    public final boolean isSelected() {
        return enabled;
        
    } // end of isSelected()
    
    
    /**
     * Sets the selection state of the lens
     * 
     * @param value to set the lens's selection state
     */
    public final void setSelected(boolean value) {
        // Same value as before?
        if (enabled == value)
            return;
        
        // Unlike the float setters, the field is assigned before firing, so listeners reading
        // enabled see the new state; the old value is rebuilt as !enabled.
        enabled = value;
        
        fireBooleanChange("enabled", !enabled, enabled);
        
    } // end of setSelected()
    
    
    /**
     * Returns the boundaries for the lens
     * 
     * @return a non-null bounds
     */
    public final Rectangle2D getBounds() {
        // bounds is transient, so it is null after deserialization and is recreated here on first
        // use.
        if (bounds == null) {
            bounds = new Rectangle2D.Float(lensPositionX - focusRadius,
                    lensPositionY - focusRadius, focusRadius * 2, focusRadius * 2);
        }
        else {
            // The rectangle is recomputed on every call from the position and radius; for a lens
            // at (100, 50) with radius 30 it becomes (70, 20, 60, 60).
            bounds.setRect(lensPositionX - focusRadius, lensPositionY - focusRadius,
                    focusRadius * 2, focusRadius * 2);
        }
        
        // The same rectangle instance is returned every time, so a caller holding it sees it
        // change on the next call.
        return bounds;
        
    } // end of getBounds()
    
    
    /**
     * Sets the lens's position
     * 
     * @param x position
     * @param y position
     */
    public final void setPosition(float x, float y) {
        // X and Y fire as two separate events, X first, so a listener on lensPositionX still sees
        // the old Y.
        setLensPositionX(x);
        setLensPositionY(y);

    } // end of setPosition()


    /**
     * Sets the lens's position on the X-axis
     * 
     * @param x position
     */
    public void setLensPositionX(float x) {
        if (lensPositionX == x) {
            return;
        }
        // Same order as setWeight: the event fires before the field changes.
        fireFloatChange("lensPositionX", lensPositionX, x);
        lensPositionX = x;
        
    } // end of setLensPositionX()
    

    /**
     * Sets the lens's position on the Y-axis
     * 
     * @param y position
     */
    public void setLensPositionY(float y) {
        if (lensPositionY == y) {
            return;
        }
        fireFloatChange("lensPositionY", lensPositionY, y);
        lensPositionY = y;
        
    } // end of setLensPositionY()
    
    
    /**
     * Sets the lens's radial size
     * 
     * @param value radius of the lens
     */
    public final void setFocusRadius(float value) {
        if (focusRadius == value) {
            return;
        }
        fireFloatChange("focusRadius", focusRadius, value);
        focusRadius = value;
        
    } // end of setFocusRadius()

    
    /**
     * Fires an int property change
     * 
     * @param prop name of the property
     * @param oldVal old value of the property
     * @param newVal new value of the property
     */
    public final void fireIntChange(String prop, int oldVal, int newVal) {
        // With no change support attached, all the fire methods do nothing and the setters just
        // assign.
        if (changeSupport == null) {
            return;
        }
        changeSupport.firePropertyChange(prop,
                new Integer(oldVal), new Integer(newVal));
        
    } // end of fireIntChange()

    
    /**
     * Fires a float property change
     * 
     * @param prop name of the property
     * @param oldVal old value of the property
     * @param newVal new value of the property
     */
    public final void fireFloatChange(String prop, float oldVal, float newVal) {
        if (changeSupport == null)
            return;
        changeSupport.firePropertyChange(prop,
                new Float(oldVal), new Float(newVal));
        
    } // end of fireFloatChange()

    
    /**
     * Fires a boolean property change
     * 
     * @param prop name of the property
     * @param oldVal old value of the property
     * @param newVal new value of the property
     */
    public final void fireBooleanChange(String prop, boolean oldVal, boolean newVal) {
        if (changeSupport == null)
            return;
        changeSupport.firePropertyChange(prop,
                new Boolean(oldVal), new Boolean(newVal));
        
    } // end of fireBooleanChange()

} // end of class LensModel
