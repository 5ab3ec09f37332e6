/*
 * Wraps a parse failure with an optional cause exception, and builds its message from both so that
 * getMessage never returns empty text.
 */
package com.ibm.research.testing.whitch.io;

public class ParserException extends Exception
{
  private Exception exception = null;

  public ParserException()
  {
    // do nothing
  }

  public ParserException( String message , Exception exception )
  {
    super( parseMessage( message ) );
    this.exception = exception;
  }

  public ParserException( String message )
  {
    this( message , null );
  }

  public ParserException( Exception exception )
  {
    this( "" , exception );
  }

  public Exception getException()
  {
    return exception;
  }

  /*
   * @see java.lang.Throwable#getMessage()
   */
  public String getMessage()
  {
    // Joins own text and cause text with ": ", so "bad" with cause "x" gives "bad: x"; a cause
    // without a message appends its toString() with no separator, and with neither text the fixed
    // fallback is returned.
    String message = super.getMessage();
    if ( message == null )
    {
      message = "";
    }

    if ( exception != null )
    {
      String message2 = exception.getMessage();
      if ( message2 == null || message2.equals( "" ) )
      {
        message += exception.toString();
      }
      else
      {
        if ( ! message.equals( "" ) )
        {
          message += ": ";
        }
        
        message += message2;
      }
    }

    if ( message.equals( "" ) )
    {
      return "Unknown Parser Error";
    }
    else
    {
      return message;
    }
  }

  private static final String parseMessage( String message )
  {
    // Maps a null message to empty so getMessage can append to it.
    if ( message == null )
    {
      return "";
    }

    return message;
  }
}
