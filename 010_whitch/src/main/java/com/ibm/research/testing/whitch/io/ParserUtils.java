/*
 * Static helpers for the parsers: copying a classpath resource into a cached temporary file,
 * logging parse errors, recognizing test-suite and .ted files by extension, and checking that a
 * path exists and is readable. The check methods throw ParserException whose message carries the
 * canonical path built by fullName.
 */
package com.ibm.research.testing.whitch.io;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class ParserUtils
{
  
  private static Class<ParserUtils> cls = ParserUtils.class;
  private static final ITracer g_log =
                      RlmTracer.getTracer( com.ibm.research.testing.whitch.util.PluginConstants.PLUGIN_ID );
  private static final int BUFFER_LENGTH = 1024;
  /**
   * Maps a resource location to the temp file holding its copy; entries are never removed, so a
   * location is copied once per run while its file still exists.
   */
  private static Map /* <String,File> */ fileCache = new HashMap();

  public static File getTempFile( String location )
  throws IOException
  {
    File file = (File)fileCache.get( location );

    // A missing or deleted cached file gets a new temp file and a fresh copy; otherwise the cached
    // copy is returned as is.
    if ( file == null || ! file.exists() )
    {
      file = File.createTempFile( "tparser_" , ".tmp" );
      file.deleteOnExit();
    }
    else
    {
      return file;
    }

    // Resolved through the nested class, so a location without a leading slash is looked up
    // relative to this package.
    InputStream in = dummy.getResourceAsStream( location );
    if ( in == null )
    {
      // The empty temp file is not cached, so a later call for the same location tries again.
      return null;
    }

    try
    {
      OutputStream out = new BufferedOutputStream( new FileOutputStream( file ) );
      try
      {
        byte[] buffer = new byte[ BUFFER_LENGTH ];
        int len = -1;
        while ( ( len = in.read( buffer , 0 , BUFFER_LENGTH ) ) != -1 )
        {
          out.write( buffer , 0 , len );
        }
      }
      finally
      {
        out.close();
      }
    }
    finally
    {
      in.close();
    }

    // Cached only after the copy completes; an exception in the copy loop skips this step.
    fileCache.put( location , file );

    return file;
  }

  public static void printError( String fileName , ParserException e )
  {
    String meth_name="printError";
   
    g_log.trace( cls, meth_name,  fileName + " -> ERROR: " + e.getMessage(), e);
    System.err.println( "--- Following is a snapshot of the stack when the error occurred: ---" );
    e.printStackTrace();
    System.err.println( "---------------------------------------------------------------------" );
  }

  public static final boolean isTedFile( File file )
  {
    String fileName = file.getName().toLowerCase();

    return fileName.endsWith( ".ted" );
  }

  
  public static final boolean isTsFile( File file )
  {
    String fileName = file.getName().toLowerCase();

    // Case-insensitive, so "Suite.ATS" is lowered to "suite.ats" and accepted.
    if ( !fileName.endsWith( ".ats" ) && !fileName.endsWith( ".set" ) )
    {
      return false;
    }

    return true;
  }
  
  /*
   * Check if the file is either a test suite file or a .ted file
   */
  public static final boolean isTsOrTedFile( File file )
  {
    if ( !isTsFile( file ) && !isTedFile( file ) )
    {
      return false;
    }

    return true;
  }

  /*
   * Throws if the file does not exist or cannot be read
   */
  public static final void checkReadability( File file ) throws ParserException
  {
    if ( ! file.exists() )
    {
      throw new ParserException( "file not found: " + fullName( file ) );
    }

    if ( ! file.canRead() )
    {
      throw new ParserException( "cannot read file: " + fullName( file ) );
    }
  }

  public static final void checkFile( File file ) throws ParserException
  {
    // Existence and readability come first, so a missing path reports "file not found" rather than
    // "not a regular file".
    checkReadability( file );

    if ( ! file.isFile() )
    {
      throw new ParserException( "not a regular file: " + fullName( file ) );
    }
  }

  public static final void checkDirectory( File dir ) throws ParserException
  {
    checkReadability( dir );

    if ( ! dir.isDirectory() )
    {
      throw new ParserException( "not a directory: " + fullName( dir ) );
    }
  }

  public static final String fullName( File file )
  {
    if ( file == null ) return "";

    String fullName = file.getPath();
    // The canonical form resolves relative segments; on IOException the plain path assigned above
    // is kept.
    try
    {
      fullName = file.getCanonicalPath();
    }
    catch ( IOException e )
    {
      // use file.getPath() instead
    }

    return fullName;
  }

  /*
   * used to create a class object to reference the resource
   */
  private static final class Dummy
  {
  }

  /**
   * Supplies the Class object whose getResourceAsStream getTempFile uses.
   */
  private static final Class dummy = (new Dummy()).getClass();
}
