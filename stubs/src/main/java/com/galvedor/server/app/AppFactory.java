// Stand-in for the application server's AppFactory: one application, with the plug-ins' server setups under "$settings".
package com.galvedor.server.app;

import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.server.prop.IServerApplicationSetup;
import com.galvedor.server.prop.IServerApplicationSetupPropCnr;
import com.galvedor.server.prop.ServerApplicationSetupException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppFactory {

  private final PropCnr settings = new PropCnr(Atom.get("$settings"));
  private final Map<String, IServerApplicationSetup> setups = new LinkedHashMap<>();

  public PropCnr getSettings() {
    return settings;
  }

  /** Registers a setup under its ID; its containers go under "$settings". */
  public void register(IServerApplicationSetup setup) {
    setups.put(setup.getID(), setup);
    for (IServerApplicationSetupPropCnr container : setup.getSetupPropertyContainers(settings)) {
      GProp<?> prop = (GProp<?>)container;
      if (prop.getParent() == null) {
        settings.addProp2(prop);
      }
    }
  }

  /** The containers of the setup registered under the ID, null when none is. */
  public IServerApplicationSetupPropCnr[] getServerApplicationSetup(String id) {
    IServerApplicationSetup setup = setups.get(id);
    if (setup == null) {
      return null;
    }
    List<IServerApplicationSetupPropCnr> containers = setup.getSetupPropertyContainers(settings);
    return containers.toArray(new IServerApplicationSetupPropCnr[0]);
  }

  public void load() throws ServerApplicationSetupException {
    for (IServerApplicationSetup setup : setups.values()) {
      setup.onApplicationLoad(this);
    }
  }

  public void unload() {
    for (IServerApplicationSetup setup : setups.values()) {
      setup.onApplicationUnload(this);
    }
  }
}
