// Stand-in for the application server's FixedVirtualizedAbstractReference: refers to a prop by its reference name.
package com.galvedor.prop;

public abstract class FixedVirtualizedAbstractReference<T> extends GProp<String> implements IPropReference<T> {

  public FixedVirtualizedAbstractReference() {
  }

  public FixedVirtualizedAbstractReference(Atom name) {
    super(name);
  }

  /** @param propName the reference name of the target, resolved from the top container */
  public FixedVirtualizedAbstractReference(Atom name, String propName) {
    super(name, propName);
  }

  @Override
  public T getTargetReference() {
    GProp<?> target = findByReferenceName(getPropValue());
    return target != null && isReferenceValid(target) ? getPropertyClass().cast(target) : null;
  }
}
