// Stand-in for the application server's VSTableReference: names a VSTable of a virtual space.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;

public class VSTableReference extends VSRelativeReference<VSTable> {

  public VSTableReference(Atom name, String path) {
    super(name, path, VSTable.class);
  }

  @Override
  protected void onResolved(VSTable target) {
    if (getParent() instanceof IVSTableListener) {
      ((IVSTableListener)getParent()).onResolved(this, target);
    }
  }
}
