// Stand-in for the application server's VSVariables: a container of virtual space variables.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class VSVariables extends PropCnr {

  public VSVariables() {
  }

  public VSVariables(Atom name) {
    super(name);
  }

  @Override
  public VSVariables clone() {
    try {
      return (VSVariables)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
