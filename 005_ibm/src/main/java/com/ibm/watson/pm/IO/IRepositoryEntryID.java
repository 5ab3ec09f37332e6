package com.ibm.watson.pm.IO;

import java.io.Serializable;

/**
 * Opaque key of one model in a model repository.
 */
public interface IRepositoryEntryID extends Serializable {
}
