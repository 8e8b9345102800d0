// Stand-in for the application server's VSFieldReference: names a VSField of a virtual space.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;

public class VSFieldReference extends VSRelativeReference<VSField> {

  public VSFieldReference(Atom name, String path) {
    super(name, path, VSField.class);
  }

  @Override
  protected void onResolved(VSField target) {
    if (getParent() instanceof IVSFieldListener) {
      ((IVSFieldListener)getParent()).onResolved(this, target);
    }
  }
}
