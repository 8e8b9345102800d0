// Stand-in for the application server's AppSessionGyro: one user session, with its own copies of the virtual spaces.
package com.galvedor.server.gyro;

import com.galvedor.LocaleInfo;
import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.GProp;
import com.galvedor.prop.vs.IVSComponent;
import com.galvedor.prop.vs.VirtualSpace;
import com.galvedor.server.app.AppFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppSessionGyro implements IAppSessionGyro {

  private final AppFactory appFactory;
  private final Environment environment = new Environment(new LocaleInfo(Locale.getDefault()));
  private final Map<VirtualSpace, VirtualSpace> virtualized = new HashMap<>();

  public AppSessionGyro(AppFactory appFactory) {
    this.appFactory = appFactory;
  }

  /** The session's environment. */
  public static class Environment {

    private final LocaleInfo locale;

    Environment(LocaleInfo locale) {
      this.locale = locale;
    }

    public LocaleInfo getLocale() {
      return locale;
    }
  }

  public AppFactory getAppFactory() {
    return appFactory;
  }

  public Environment getEnvironment() {
    return environment;
  }

  /** The session's own copy of a virtual space, made once when create is true. */
  public synchronized VirtualSpace getVirtualizedVirtualSpace(VirtualSpace virtualSpace, boolean create) {
    if (virtualSpace.getAppSessionGyro() == this) {
      return virtualSpace;
    }
    VirtualSpace copy = virtualized.get(virtualSpace);
    if (copy == null && create) {
      copy = virtualSpace.virtualize(this);
      virtualized.put(virtualSpace, copy);
    }
    return copy;
  }

  /** The same component in the session's copy of its virtual space, null when the copy lacks it. */
  public IVSComponent getVirtualizedVSComponent(IVSComponent component) {
    VirtualSpace virtualSpace = component.getVirtualSpace();
    if (virtualSpace == null) {
      return null;
    }
    VirtualSpace copy = getVirtualizedVirtualSpace(virtualSpace, true);
    if (copy == virtualSpace) {
      return component;
    }
    String path = ((GProp<?>)component).getReferencePropName().substring(virtualSpace.getReferencePropName().length() + 1);
    GProp<?> found = copy.getPropByPath(path);
    return component.getClass().isInstance(found) ? (IVSComponent)found : null;
  }
}
