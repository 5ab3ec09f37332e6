package com.ibm.sai.ie.model.old;

import com.ibm.sai.ie.model.Document;

/**
 * Specify how to augment corpus-wide Data with a Document and how to reduce Data objects.
 * Reduction is assumed to be associative and commutative as corpus-wide data
 * will be reduced by several layers of map/reduce.
 * <p>
 * The class used for Data must be Serializable, as partial results are stored in files.
 *
 */
public interface ICorpusAugmentReduce<Data>
   {

   /**
    * Gives the starting Data for a thread's first document. It is also the result when this
    * server's share has no documents, so it must work as an empty value.
    */
   public Data initialData();

   /**
    * The augment operation.  There should be no internal state involved in this method as the
    * same object is likely to be used across many documents.
    * @param doc the Document that is considered when the Data object is augmented
    * @param prevData an initial Corpus-wide Data (that will be augmented by info from doc)
    * @return augmented Data
    */
   public Data augmentData(Document doc, Data prevData);

   /**
    * Provide a real or conceptual reduction operator for Data objects.
    */
   public Data reduceData(Data d1, Data d2);
   }
