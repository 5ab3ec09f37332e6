package com.ibm.sai.ie.model.old;

import com.ibm.sai.ie.model.Document;

/**
 * Specify what to map a Document to and how to reduce that map.
 * Reduction is assumed to be associative and commutative as corpus-wide data
 * will be reduced by several layers of map/reduce.
 *
 * The class used for Data must be Serializable, as partial results are stored in files.
 *
 */
public interface ICorpusMapReduce<Data>
   {
   /**
    * The map operation.  There should be no internal state involved in this method as the
    * same object is likely to be used across many documents.
    */
   public Data mapToData(Document doc);

   /**
    * Provide a real or conceptual reduction operator for Data objects.
    */
   public Data reduceData(Data d1, Data d2);

   }
