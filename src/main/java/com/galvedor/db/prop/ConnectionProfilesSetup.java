package com.galvedor.db.prop;

import com.galvedor.ILog;
import com.galvedor.db.DatabasePlugin;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.server.app.AppFactory;
import com.galvedor.server.gyro.AppSessionGyro;
import com.galvedor.server.monitor.EndPointPropCnr;
import com.galvedor.server.prop.IServerApplicationSetup;
import com.galvedor.server.prop.IServerApplicationSetupPropCnr;
import com.galvedor.server.prop.ServerApplicationSetupException;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup container for all database connection profiles
 */
public class ConnectionProfilesSetup extends PropCnr implements IServerApplicationSetup, IServerApplicationSetupPropCnr {

  /**
   * Number of applications currently loaded against these profiles. Pools are created on the first
   * load and disposed after the last unload.
   */
  private int loadCount;

  /**
   * Default constructor
   */
  public ConnectionProfilesSetup() {
    super();
  }

  /**
   * Constructor to create a new ConnectionProfilesSetup
   * 
   * @param name Atom the name for this PropCnr
   */
  public ConnectionProfilesSetup(Atom name) {
    super(name);
  }

  @Override
  public ConnectionProfilesSetup clone() {
    try {
      ConnectionProfilesSetup result = (ConnectionProfilesSetup)super.clone();
      // A clone starts with no loads counted, so its own first load creates pools.
      result.loadCount = 0;
      return result;
    } catch (CloneNotSupportedException e) {
      throw new InternalError("Shouldn't be", e);
    }
  }

  /**
   * Returns the ConnectionProfileSetup by name
   * 
   * @param profileName String the name of the ConnectionProfile
   * @return ConnectionProfileSetup the profile or <code>null</code> when not present
   */
  public ConnectionProfileSetup getConnectionProfileSetup(String profileName) {
    // Returns the first profile whose name matches. A null profileName matches nothing.
    for (GProp prop : getProps()) {
      if (prop instanceof ConnectionProfileSetup) {
        ConnectionProfileSetup profile = (ConnectionProfileSetup)prop;

        if (profile.getName().equals(profileName)) {
          return profile;
        }
      }
    }
    return null;
  }

  @Override
  public String getID() {
    return DatabasePlugin.PLUGIN_ID;
  }

  @Override
  public String getDescription() {
    return getString(Atom.DESCR, "Database connection profiles");
  }

  @Override
  public String getDefaultName(PropCnr parentPropCnr) {
    return "default";
  }

  @Override
  public List<IServerApplicationSetupPropCnr> getSetupPropertyContainers(PropCnr parentPropCnr) {
    List<IServerApplicationSetupPropCnr> setups = new ArrayList<IServerApplicationSetupPropCnr>();
    setups.add(this);
    return setups;
  }

  @Override
  public void onApplicationLoad(AppFactory appFactory) throws ServerApplicationSetupException {
    synchronized (this) {
      loadCount++;

      // Only the step from zero to one load creates pools. The loop runs outside this lock.
      if (loadCount > 1) {
        return;
      }
    }

    for (GProp prop : getProps()) {
      if (prop instanceof ConnectionProfileSetup) {
        ConnectionProfileSetup profile = (ConnectionProfileSetup)prop;

        profile.createPool();
      }
    }
  }

  @Override
  public void onApplicationUnload(AppFactory appFactory) {
    synchronized (this) {
      // An unload without a matching load is logged and ignored, so the count never goes negative.
      if (loadCount == 0) {
        ILog.SEVERE(getClass(), "onApplicationUnload called without prior loaded applications (internal server error?)");
        return;
      }
      loadCount--;
      // Pools are disposed only when the last loaded application unloads, under this lock, so a
      // load that follows waits and then creates them again.
      if (loadCount > 0) {
        return;
      }
      for (GProp prop : getProps()) {
        if (prop instanceof ConnectionProfileSetup) {
          ConnectionProfileSetup profile = (ConnectionProfileSetup)prop;

          profile.disposePool();
        }
      }
    }
  }

  @Override
  public void onApplicationSessionStarted(AppSessionGyro appSessionGyro) {}

  @Override
  public void onApplicationSessionStopped(AppSessionGyro appSessionGyro) {}

  @Override
  public void onAppSessionEndPoint(EndPointPropCnr endPointPropCnr, AppSessionGyro appSessionGyro) {}
}
