/*
 * Checks that the plugin descriptor reports the plugin's id, puts the plugin's own code location
 * on its classpath, and lists in its properties schema every property class it declares. Each
 * class named in the schema must also load through the descriptor's class loader.
 */
package com.galvedor.db;

import com.galvedor.db.server.Descriptor;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DescriptorTest {

  @Test
  void hostLoadsThePluginsSchemaClassesAndClasspath() throws Exception {
    Descriptor descriptor = new Descriptor();
    assertEquals(DatabasePlugin.PLUGIN_ID, descriptor.getServerID());
    assertTrue(descriptor.getClasspathEntries().contains(Descriptor.class.getProtectionDomain().getCodeSource().getLocation()));

    List<Class<?>> listed = new ArrayList<>();
    try (InputStream schema = descriptor.getPropertiesURL().openStream()) {
      NodeList properties = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(schema).getElementsByTagName("property");
      for (int i = 0; i < properties.getLength(); i++) {
        // Loading each class named by a property element fails the test if the schema names a
        // class the descriptor's loader cannot find.
        listed.add(descriptor.getClassLoader().loadClass(((Element)properties.item(i)).getAttribute("class")));
      }
    }
    // Every declared property class, and the main property class, must appear among the classes
    // the schema names.
    assertTrue(listed.containsAll(Arrays.asList(descriptor.getPropertyClasses())));
    assertTrue(listed.contains(descriptor.getPropertyClass()));
  }
}
