/*
 * Reads the .classpath file of each listed project under a fixed base directory, collects the path
 * attribute of every lib-kind classpath entry, and prints the distinct paths sorted, one per line.
 */
package com.ibm.sai.ie.formats;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>Eclipse</code> lists the library jars referenced by the .classpath files
 * of a set of Eclipse projects.
 * 
 */
public class Eclipse {

  /** Creates a new instance of Eclipse */
  public Eclipse() {
  }
  
  public static void main(String[] args) {
    // The quoted prefix must match exactly, so kind must come before path with a single space
    // between them; group 1 takes everything up to the closing quote.
    Pattern lib = Pattern.compile(Pattern.quote("<classpathentry kind=\"lib\" path=\"")+"([^\"]*)\"");
    
    String[] projs = new String[] {"com.ibm.sai.ie.annotation","com.ibm.sai.ie.conversion","com.ibm.sai.ie.corpora",
        "com.ibm.sai.ie.entity_linking","com.ibm.sai.ie.event_detect","com.ibm.sai.ie.formats",
        "com.ibm.sai.ie.lib","com.ibm.sai.ie.model","com.ibm.sai.ie.parse","com.ibm.sai.ie.seqlbl"};
    String baseDir = "/users/jdoe/workspaces/workspace615/";
    // The set merges jars that several projects share before sorting.
    Set<String> allLibs = new HashSet<String>();
    for (String proj : projs) {
      Matcher m = lib.matcher(FileUtil.readFileAsString(baseDir+proj+"/.classpath"));
      while (m.find()) {
        allLibs.add(m.group(1));
      }
    }
    List<String> sorted = new ArrayList<String>(allLibs);
    Collections.sort(sorted);
    System.out.println(Lang.stringList(sorted,"\n"));
  }
}
