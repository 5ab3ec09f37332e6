/*
 * Checked exception for parser failures that can carry an underlying exception; getMessage
 * combines its own message with that exception's, and falls back to a fixed text when both are
 * empty.
 */
package com.ibm.research.testing.whitch.io;

/**
 * Exception for SAX DOM parser
 */
public class SaxDomParserException
  extends Exception
{
  private Exception exception;
  


  public SaxDomParserException()
  {
    super();
  }

  public SaxDomParserException(String message)
  {
    super(message);
  }

  public SaxDomParserException(String message, Exception e)
  {
    super(message);
    this.exception = e;
  }


  public Exception getException()
  {
    return exception;
  }


  public String getMessage()
  {
    String e = super.getMessage();
    if(e == null) {
      e = "";
    }
    
    // append the message of the exception
    if(exception != null) {
      String msg = exception.getMessage();
      // A wrapped exception without a message contributes its toString, appended with no ": "
      // separator.
      if(msg == null || msg.equals("")) {
	e += exception.toString();
      }
      else {
	if(!e.equals("")) {
	  e += ": ";
	}
	e += msg;
      }
    }

    if(e.equals("")) {
      return "Unknown Parser Error";
    }

    return e;
  }
}
