package com.ibm.research.fanlensbrowser;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Used as an interface in the handling of events. Classes
 * may extend this multi-listener interface and use it to
 * handle all mouse and key events.
 * 
 * @see MouseMotionListener
 * @see MouseWheelListener
 * @see MouseListener
 * @see KeyListener
 */
public interface InputListener extends MouseMotionListener, MouseWheelListener,
        MouseListener, KeyListener {

    
} // end of interface InputListener
