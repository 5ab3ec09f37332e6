package com.ibm.research.testing.whitch;

/**
 * The class to indicate errors in a model.
 */
public class ModelException extends Exception {
    /**
     * The message is passed unchanged to Exception, so getMessage returns it.
     */
    public ModelException(String message){
        super(message);
    }
}
