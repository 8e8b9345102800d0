// Stand-in for the application server's GProp: a named property holding a value, inside a parent container.
package com.galvedor.prop;

public class GProp<T> implements Cloneable {

  private Atom name;
  PropCnr parent;
  private T value;
  private boolean disposed;

  public GProp() {
  }

  public GProp(Atom name) {
    this.name = name;
  }

  public GProp(Atom name, T value) {
    this.name = name;
    this.value = value;
  }

  public Atom getPropAtom() {
    return name;
  }

  public void renameProp2(Atom newName) {
    name = newName;
  }

  public PropCnr getParent() {
    return parent;
  }

  public T getPropValue() {
    return value;
  }

  protected void setPropValue(T value) {
    this.value = value;
  }

  public String getDescription() {
    return null;
  }

  /** The top container of the tree this prop is in. */
  public GProp<?> getTop() {
    GProp<?> top = this;
    while (top.parent != null) {
      top = top.parent;
    }
    return top;
  }

  /** The path from the top container down, each name after a '/'. */
  public String getReferencePropName() {
    return (parent != null ? parent.getReferencePropName() : "") + "/" + name;
  }

  /** The prop that a reference name (as given by getReferencePropName) names in this prop's tree, or null. */
  protected GProp<?> findByReferenceName(String referenceName) {
    GProp<?> top = getTop();
    String prefix = "/" + top.getPropAtom();
    if (referenceName == null || !(referenceName + "/").startsWith(prefix + "/")) {
      return null;
    }
    if (referenceName.length() == prefix.length()) {
      return top;
    }
    return top instanceof PropCnr ? ((PropCnr)top).getPropByPath(referenceName.substring(prefix.length() + 1)) : null;
  }

  public boolean isDisposed() {
    return disposed;
  }

  public void dispose() {
    if (!disposed) {
      onPropDispose();
      disposed = true;
    }
  }

  protected void onPropDispose() {
  }

  @Override
  @SuppressWarnings("unchecked")
  public GProp<T> clone() throws CloneNotSupportedException {
    return (GProp<T>)super.clone();
  }

  @Override
  public String toString() {
    return getReferencePropName();
  }
}
