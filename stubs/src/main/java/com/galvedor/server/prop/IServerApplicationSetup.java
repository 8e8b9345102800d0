// Stand-in for the application server's IServerApplicationSetup: a plug-in's server setup, told of application loads and sessions.
package com.galvedor.server.prop;

import com.galvedor.prop.PropCnr;
import com.galvedor.server.app.AppFactory;
import com.galvedor.server.gyro.AppSessionGyro;
import com.galvedor.server.monitor.EndPointPropCnr;

import java.util.List;

public interface IServerApplicationSetup {

  String getID();

  String getDescription();

  String getDefaultName(PropCnr parentPropCnr);

  List<IServerApplicationSetupPropCnr> getSetupPropertyContainers(PropCnr parentPropCnr);

  void onApplicationLoad(AppFactory appFactory) throws ServerApplicationSetupException;

  void onApplicationUnload(AppFactory appFactory);

  void onApplicationSessionStarted(AppSessionGyro appSessionGyro);

  void onApplicationSessionStopped(AppSessionGyro appSessionGyro);

  void onAppSessionEndPoint(EndPointPropCnr endPointPropCnr, AppSessionGyro appSessionGyro);
}
