// Stand-in for the application server's VSTableColumnReference: names a header column of the table its owner gives.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;

public class VSTableColumnReference extends VSRelativeReference<VSColumnHeader> {

  public VSTableColumnReference(Atom name, String columnName) {
    super(name, columnName, VSColumnHeader.class);
  }

  @Override
  protected VSColumnHeader resolve() {
    VSTable table = getParent() instanceof IVSTableColumnReferenceOwner ? ((IVSTableColumnReferenceOwner)getParent()).getVSTable(this) : null;
    return table != null ? table.getHeader().getProp(getPropValue(), VSColumnHeader.class) : null;
  }

  @Override
  protected void onResolved(VSColumnHeader target) {
    if (getParent() instanceof IVSColumnListener) {
      ((IVSColumnListener)getParent()).onResolved(this, target);
    }
  }
}
