// Stand-in for the application server's IVSComponent: a component of a virtual space.
package com.galvedor.prop.vs;

import com.galvedor.prop.GProp;

public interface IVSComponent {

  /** The virtual space that holds this component, or null. */
  default VirtualSpace getVirtualSpace() {
    GProp<?> prop = (GProp<?>)this;
    while (prop != null && !(prop instanceof VirtualSpace)) {
      prop = prop.getParent();
    }
    return (VirtualSpace)prop;
  }
}
