package com.ibm.research.fanlensbrowser;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Provides a mutable label with a String-based label.
 * 
 * @see JLabel
 */
public final class ColoredLabel extends JLabel {
    /**
     * Creates an instance with the label and coloring indicated.
     * 
     * @param text to used as a label
     * @param fontFg to assign to the Foreground
     * @param fontBg to assign to the Background
     * @param opaque to assign
     */
    public ColoredLabel(final String text, final Color fontFg, final Color fontBg, final boolean opaque) {
        super(text);
        
        // The background color only shows when opaque is true, because a non-opaque label paints
        // no background and fontBg then has no visible effect.
        this.setForeground(fontFg);
        this.setBackground(fontBg);
        this.setOpaque(opaque);
        
    } // end of ColoredLabel()

    
    /**
     * Creates an instance with the label specified and default formatting
     * of font and background colors and opaqueness.
     * 
     * @param text to use
     */
    public ColoredLabel(final String text) {
        // Colors and opacity keep the look-and-feel defaults, which for a JLabel means not opaque.
        super(text);
        
    } // end of ColoredLabel()
    
} // end of class ColoredLabel
