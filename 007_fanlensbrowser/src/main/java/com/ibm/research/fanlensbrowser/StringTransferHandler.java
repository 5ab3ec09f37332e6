package com.ibm.research.fanlensbrowser;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Provides a specialized implementation of a TransferHandler.
 * 
 * @see TransferHandler
 */
public abstract class StringTransferHandler extends TransferHandler {
    /**
     * Imports the dropped String into the Component.
     *
     * @param comp component that will receive the drop
     * @param text the transferred String
     */
    public abstract void importText(final JComponent comp, final String text);

    
    /**
     * Gets data to import from the Component bound as a
     * String.
     * 
     * @param comp component containing the text
     * @return the String contained in the bound Component, or null
     */
    public abstract String extractText(final JComponent comp);
    
    
    /**
     * Wraps the String into a Transferable object to be
     * transferred from the given component.
     *
     * @param comp component holding the data to be transferred
     */
    @Override
    public Transferable createTransferable(final JComponent comp) {
        // Whatever extractText returns is wrapped as is, including null.
        return new StringSelection(extractText(comp));
        
    } // end of createTransferable()
    
    
    /**
     * Tells that we support Copy and Move transfer actions.
     *
     * @param comp
     *            The component holding the data to be transfered. This argument
     *            is provided to enable sharing of TransferHandlers by multiple
     *            components.
     * @return
     *            The supported transfer actions.
     */
    @Override
    public int getSourceActions(final JComponent comp) {
        // Move is offered, but exportDone does nothing, so a move never removes the text from the
        // source component.
        return TransferHandler.COPY_OR_MOVE; 

    } // end of getSourceActions()

    
    /**
     * Imports a Transferable possibly containing a string flavor to
     * to the drop component.
     *
     * @param t The Transferable to import.
     *
     * @return True if the data was inserted into the component, false
     *            otherwise.
     */
    @Override
    public boolean importData(final JComponent comp, final Transferable t) {
        /*
         * If we can't handle the import, say so:
         */
        if (! canImport(comp, t.getTransferDataFlavors()))
            return false;
        
        /*
         * Fetch the Transferable and its data:
         */
        try {
            // Reading the data raises the exceptions caught below when the string flavor cannot be
            // delivered, which returns false before importText runs.
            importText(comp, (String) t.getTransferData(DataFlavor.stringFlavor));

            // ... and import the String:
            return true;
        }
        catch (UnsupportedFlavorException ignored) {
            // Either failure returns false without calling importText.
            return false;
        }
        catch (IOException ignored) {
            return false;
        }
    } // end of importData()

    
    /**
     * Called after an export completes; nothing to do here.
     * 
     * @param comp
     *            The component that supplied the text.
     * @param t
     *            not used here
     * @param accept
     *            not used here
     */
    @Override
    public void exportDone(final JComponent comp, final Transferable t, final int accept) {
        /* not used here */
        
    } // end of exportDone()
    
    
    /**
     * Tells whether any of the offered flavors is a String flavor.
     * 
     * @param flavor
     *            flavors offered for the transfer.
     * @return
     *            true if a String flavor is offered, otherwise false.
     */
    @Override
    public boolean canImport(final JComponent comp, final DataFlavor[] flavor) {
        /*
         * If the drop supports String, we can import it:
         */
        for (int i = 0; i < flavor.length; i++) {
            // One string flavor among those offered is enough; an empty array returns false.
            if (DataFlavor.stringFlavor.equals(flavor[i])) {
                return true;
            }
        }
        /*
         * If we get here, we don't (knowingly) support the Transferable data flavor:
         */
        return false;
        
    } // end of canImport()
    
} // end of class StringTransferHandler
