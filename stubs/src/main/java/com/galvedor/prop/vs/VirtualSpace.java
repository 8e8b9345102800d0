// Stand-in for the application server's VirtualSpace: the fields, tables and actions of an application; a session works on its own copy.
package com.galvedor.prop.vs;

import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class VirtualSpace extends PropCnr {

  private IAppSessionGyro appSessionGyro;

  public VirtualSpace(Atom name) {
    super(name);
  }

  /** The session whose copy this is, null for the definition. */
  public IAppSessionGyro getAppSessionGyro() {
    return appSessionGyro;
  }

  /** A session's own copy; it keeps this one's name and parent, so its components have the same reference names. */
  public VirtualSpace virtualize(IAppSessionGyro session) {
    try {
      VirtualSpace copy = (VirtualSpace)clone();
      copy.appSessionGyro = session;
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
