// Stand-in for the application server's VSAction: an action of a virtual space, holding the settings of its actors.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class VSAction extends PropCnr implements IVSComponent {

  public VSAction(Atom name) {
    super(name);
  }
}
