// Stand-in for the application server's VSReferenceOwnerData: the name, reference class and owner of a reference prop.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;

public class VSReferenceOwnerData<T, R extends VSRelativeReference<T>> {

  public final Atom name;
  public final Class<R> referenceClass;
  public final Object owner;

  public VSReferenceOwnerData(Atom name, Class<R> referenceClass, Object owner) {
    this.name = name;
    this.referenceClass = referenceClass;
    this.owner = owner;
  }
}
