// Stand-in for the application server's VSParticipant: names, by reference name, the virtual space that its owner works on.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;

public class VSParticipant extends GProp<String> {

  public VSParticipant(Atom name, String virtualSpaceReferenceName) {
    super(name, virtualSpaceReferenceName);
  }

  public VirtualSpace getVirtualSpace() {
    GProp<?> target = findByReferenceName(getPropValue());
    return target instanceof VirtualSpace ? (VirtualSpace)target : null;
  }
}
