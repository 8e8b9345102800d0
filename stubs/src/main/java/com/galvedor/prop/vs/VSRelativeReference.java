// Stand-in for the application server's VSRelativeReference: names a component by its path inside a virtual space.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;

public abstract class VSRelativeReference<T> extends GProp<String> {

  private final Class<T> targetClass;

  protected VSRelativeReference(Atom name, String path, Class<T> targetClass) {
    super(name, path);
    this.targetClass = targetClass;
  }

  /** The component named, or null; a resolved target is handed to the owner. */
  public T getVSTarget() {
    T target = resolve();
    if (target != null) {
      onResolved(target);
    }
    return target;
  }

  /** Resolves the path inside the virtual space of the nearest IVSParticipant above. */
  protected T resolve() {
    GProp<?> prop = getParent();
    while (prop != null && !(prop instanceof IVSParticipant)) {
      prop = prop.getParent();
    }
    VirtualSpace virtualSpace = prop != null ? ((IVSParticipant)prop).getVirtualSpace() : null;
    GProp<?> target = virtualSpace != null ? virtualSpace.getPropByPath(getPropValue()) : null;
    return targetClass.isInstance(target) ? targetClass.cast(target) : null;
  }

  /** Tells the owner, when it is the matching listener. */
  protected abstract void onResolved(T target);
}
