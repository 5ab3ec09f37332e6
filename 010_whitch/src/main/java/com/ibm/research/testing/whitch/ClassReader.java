/*
 * Reads the names of all classes in a jar file and loads them through a JarClassLoader, returning
 * the ones assignable to a named superclass that are concrete and neither private nor protected.
 * The constructor must succeed first, since it sets up both the loader and the class-name array
 * that getClasses walks; main is a sample run that traces the matches.
 */
package com.ibm.research.testing.whitch;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Read classes from jar file
 *
 */
public class ClassReader {

  private JarClassLoader jarClassLoader;
private static Class cls = ClassReader.class;
private static final ITracer g_log;

/**
 * The jar is opened twice: the loader resolves classes from it, while JarReader supplies the name
 * list.
 */
public ClassReader(File file, ClassLoader l) throws Exception {
	this.jarClassLoader = new JarClassLoader(file, l);
	JarReader jr = new JarReader(file);
	this.classNames = jr.getClassNames();
}

  public Class[] getClasses(String nameSuperClass) throws ClassNotFoundException {
    Class superClass = jarClassLoader.loadClass(nameSuperClass);

    List classes = new ArrayList();

    for (int i = 0, c = classNames.length; i < c; i++) {
      Class clazz;
      try {
        clazz = jarClassLoader.loadClass(classNames[i]);
        final String METH_NAME = "getClasses";
        g_log.trace(cls, METH_NAME, classNames[i]);
      } catch (Throwable t) {

        // Catching Throwable skips any entry that fails to load, including linkage errors, instead
        // of aborting the scan.
        continue;
      }

      if (superClass.isAssignableFrom(clazz)) {
        // take only concreted classes
        int modifiers = clazz.getModifiers();
        // Interfaces and abstract types are assignable too, so this check drops them.
        if (Modifier.isPrivate(modifiers) || Modifier.isProtected(modifiers)
            || Modifier.isAbstract(modifiers) || Modifier.isInterface(modifiers)) {
          continue;
        }
        classes.add(clazz);
      }
    }

    return (Class[]) classes.toArray(new Class[classes.size()]);
  }

  private String[] classNames;

  static {
    g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
  }

  public static void main(String[] args) {
    try {
      ClassReader reader = new ClassReader(new File("c:/mdt/lib/spider.jar"), args.getClass()
          .getClassLoader());
      Class[] classes = reader.getClasses("com.ibm.hrl.spider.value.AbstractValue");
      for (int i = 0, c = classes.length; i < c; i++) {
        final String METH_NAME = "main";
        g_log.trace(cls, METH_NAME, classes[i].getName());
      }
    } catch (Exception ex) {
      System.err.println("Error: " + ex.getMessage());

    }
  }
}
