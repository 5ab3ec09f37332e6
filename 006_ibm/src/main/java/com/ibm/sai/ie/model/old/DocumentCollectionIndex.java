/*
 * Maps each document id to a relative file under rootDir and its zero-based position in that
 * file's gzip stream of serialized objects. readDocument opens the file, reads and discards the
 * objects before that position, returns the next one, and checks that its id matches. The
 * package-private addDocument and deepen build and adjust the map, and main loads a saved index
 * and serves lookups typed at the console.
 */
package com.ibm.sai.ie.model.old;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.RandomUtil;
import com.ibm.bluej.util.io.RefactoringObjectInputStream;
import com.ibm.sai.ie.model.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Index Documents in a DocumentCollection created by DocumentWriter
 *
 */
public class DocumentCollectionIndex implements Serializable
   {
   private static final long serialVersionUID = 1L;

   public java.io.File rootDir;
   /**
    * Keys are document ids; each value is the single location currently recorded for that id.
    */
   private Map<String, DocumentLocation> id2DocLocation;

   /**
    * Make an empty DocumentCollectionIndex based on a root directory.
    */
   public DocumentCollectionIndex(File rootDir)
      {
      this.rootDir = rootDir;
      id2DocLocation = new HashMap();
      }

   private static class DocumentLocation implements Serializable
      {
      private static final long serialVersionUID = 1L;
      public String relativeFilename;
      /**
       * Count of objects that precede the document in its file, so 0 means the first object.
       */
      public int docNumber;
      }

   public Set<String> getIds()
      {
      return id2DocLocation.keySet();
      }

   public Document readDocument(String id)
      {
      DocumentLocation dl = id2DocLocation.get(id);
      if (dl == null)
         return null;
      try
         {
         File file = new File(rootDir, dl.relativeFilename);
         InputStream is = new FileInputStream(file);
         Document doc;
         try
            {
         ObjectInputStream ois = new RefactoringObjectInputStream(new GZIPInputStream(is, 1024 * 128));
         int i = 0;
         // The object stream cannot seek, so earlier objects are read and thrown away; with
         // docNumber 3, three objects are skipped and the fourth is returned.
         while (i < dl.docNumber)
            {
            ois.readObject();
            i++;
            }
         doc = (Document) ois.readObject();
         ois.close();
            }
         finally
            {
            is.close();
            }
         // Catches an entry whose file or position does not hold the requested document.
         if (!doc.id.equals(id))
            throw new Error("Index failure, requested '" + id + "' but found '" + doc.id + "'");
         return doc;
         }
      catch (Exception e)
         {
         return Lang.error(e);
         }
      }

   boolean addDocument(String id, String filename, int docNum)
      {
      DocumentLocation dl = new DocumentLocation();
      dl.relativeFilename = filename;
      dl.docNumber = docNum;
      // False when the id was already indexed; the new location still replaces the old one.
      return id2DocLocation.put(id, dl) == null;
      }

   void deepen()
      {
      for (DocumentLocation dl : id2DocLocation.values())
         dl.relativeFilename = DocumentWriter.dirName(0) + File.separator + dl.relativeFilename;
      }

   /**
    * Read an index, then, repeatedly read, print, and provide documents by docId.
    */
   public static void main(String args[])
      {
      DocumentCollectionIndex ndx = FileUtil.loadObjectFromFile(new File(args[0]));
      System.out.println(ndx.id2DocLocation.size() + " documents, sample ids:");
      System.out.println("   " + Lang.stringList(RandomUtil.getSample(ndx.id2DocLocation.keySet(), 20), "\n   "));
      System.out.println("Enter doc id:");
      String id = null;
      // An empty input line ends the loop.
      while ((id = Lang.readln()).length() != 0)
         {
         Document doc = ndx.readDocument(id);
         if (doc == null)
            System.out.println("No doc " + id);
         else
            {
            System.out.println(doc.toSimpleInlineMarkup());
            }
         System.out.println("Enter doc id:");
         }
      }
   }
