// Stand-in for the application server's AbstractSettings: the settings of one actor of a VSAction.
package com.galvedor.actionactor;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSAction;

public abstract class AbstractSettings extends PropCnr {

  public AbstractSettings() {
  }

  public AbstractSettings(Atom name) {
    super(name);
  }

  protected abstract IActionActor<? extends AbstractSettings> createActor(VSAction vsAction);

  public abstract boolean doesModifyVirtualSpace(VSAction vsAction);

  /** The actor that runs these settings for the action. */
  public IActionActor<? extends AbstractSettings> getActor(VSAction vsAction) {
    return createActor(vsAction);
  }
}
