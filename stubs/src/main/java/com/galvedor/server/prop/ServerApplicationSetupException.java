// Stand-in for the application server's ServerApplicationSetupException: a server setup that cannot load.
package com.galvedor.server.prop;

public class ServerApplicationSetupException extends Exception {

  public ServerApplicationSetupException(String message) {
    super(message);
  }
}
