/*
 * Accepts file names whose extension after the last dot is exactly "ats", compared
 * case-sensitively.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.io.File;
import java.io.FilenameFilter;

public class CtsTofuFileFilter implements FilenameFilter
{
  private static String[] extentions;
  
  static
  {
    extentions = new String[1];
    extentions[0]="ats";
  }
  
  /**
   * @see java.io.FilenameFilter#accept(File, String)
   */
  public boolean accept(File dir, String fileName)
  {  
    int dotIndex=fileName.lastIndexOf('.');
    // A name with no dot or a trailing dot is rejected: "run" and "run." fail, "run.ats" passes,
    // "run.ATS" fails.
    if ((dotIndex<0)||(dotIndex==fileName.length()-1)) return false;
    String extention=fileName.substring(dotIndex+1);
    for (int i=0; i<extentions.length;i++)
      if (extentions[i].equals(extention)) return true;
    return false;
  }
}
