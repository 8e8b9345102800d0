// Stand-in for the application server's AbstractVSVariable: a named variable whose target is that of its reference child.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public abstract class AbstractVSVariable<T, R extends VSRelativeReference<T>> extends PropCnr {

  public AbstractVSVariable() {
  }

  public AbstractVSVariable(Atom name) {
    super(name);
  }

  public abstract Class<T> getVSPropertyClass();

  public abstract Class<R> getVSReferenceClass();

  public String getVariableName() {
    return getPropAtom() != null ? getPropAtom().toString() : null;
  }

  public void setVariableName(String variableName) {
    renameProp2(Atom.get(variableName));
  }

  public T getVSTarget() {
    R reference = getProp(getVSReferenceClass());
    return reference != null ? reference.getVSTarget() : null;
  }

  @Override
  public AbstractVSVariable<T, R> clone() {
    try {
      return (AbstractVSVariable<T, R>)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
