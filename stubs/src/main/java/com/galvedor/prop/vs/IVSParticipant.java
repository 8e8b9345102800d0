// Stand-in for the application server's IVSParticipant: a prop that works on a virtual space.
package com.galvedor.prop.vs;

import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.Atom;

public interface IVSParticipant {

  String getParticipantDescription();

  String getParticipantType();

  VSParticipant getVSReference(Atom name);

  VirtualSpace getVirtualSpace();

  void onVirtualSpaceVirtualized(IAppSessionGyro appSessionGyro, VirtualSpace virtualSpace);
}
