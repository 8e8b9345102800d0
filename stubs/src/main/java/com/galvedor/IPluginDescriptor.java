// Stand-in for the application server's IPluginDescriptor: what a plug-in tells the host that loads it.
package com.galvedor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public interface IPluginDescriptor<T> {

  String getID();

  String getServerID();

  String getDescription();

  URL getPropertiesURL();

  ClassLoader getClassLoader();

  String getModuleDirectory();

  String getModuleFileExtension();

  Class<T> getPropertyClass();

  Class<T>[] getPropertyClasses();

  List<URL> getClasspathEntries();

  /** The code source locations that the classes were loaded from. */
  static List<URL> classpathEntriesFromClasses(Class<?>... classes) {
    List<URL> entries = new ArrayList<>();
    for (Class<?> c : classes) {
      URL location = c.getProtectionDomain().getCodeSource().getLocation();
      if (!entries.contains(location)) {
        entries.add(location);
      }
    }
    return entries;
  }
}
