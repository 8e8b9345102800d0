// Stand-in for the application server's IServerApplicationSetupPropCnr: a container of a plug-in's server setup.
package com.galvedor.server.prop;

public interface IServerApplicationSetupPropCnr {
}
