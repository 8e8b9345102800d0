/*
 * Checks how a connection profile is filled from Eclipse data-tools connection properties. It also
 * checks which of those values become JDBC driver properties, and when two profiles count as
 * having the same JDBC driver setup.
 */
package com.galvedor.db;

import com.galvedor.db.prop.ConnectionProfileSetup;
import com.galvedor.prop.PasswordProp;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConnectionProfileSetupTest {

  private static final String ECLIPSE_DB = "org.eclipse.datatools.connectivity.db.";

  /**
   * Builds a base set of properties. The extra arguments are read as name/value pairs, so an odd
   * count throws ArrayIndexOutOfBoundsException on the last name.
   */
  private static Properties eclipse(String... extra) {
    Properties props = new Properties();
    props.setProperty(ECLIPSE_DB + "URL", "jdbc:h2:mem:profile");
    props.setProperty(ECLIPSE_DB + "driverClass", "org.h2.Driver");
    props.setProperty(ECLIPSE_DB + "username", "sa");
    props.setProperty(ECLIPSE_DB + "password", "secret");
    props.setProperty("jarList", "/drivers/h2.jar");
    for (int i = 0; i < extra.length; i += 2) {
      props.setProperty(extra[i], extra[i + 1]);
    }
    return props;
  }

  private static ConnectionProfileSetup profile(Properties props) {
    ConnectionProfileSetup profile = new ConnectionProfileSetup();
    profile.setFromEclipseBase(props);
    return profile;
  }

  @Test
  void eclipsePropertiesBecomeProfilePropsAndDriverSettings() {
    ConnectionProfileSetup profile = profile(eclipse("MODE", "PostgreSQL"));
    assertEquals("jdbc:h2:mem:profile", profile.getString(ConnectionProfileSetup.PROP_URL));
    assertEquals("/drivers/h2.jar", profile.getString(ConnectionProfileSetup.PROP_CLASSPATH));
    assertInstanceOf(PasswordProp.class, profile.getProp(ConnectionProfileSetup.PROP_PASSWORD));
    // The username and password become "user" and "password", and the unprefixed extra key MODE is
    // passed through. The URL, driver class and jarList do not appear among the driver properties.
    assertEquals(Map.of("user", "sa", "password", "secret", "MODE", "PostgreSQL"), profile.createDriverProperties());

    Properties fewer = eclipse();
    fewer.remove(ECLIPSE_DB + "password");
    // Applying a second set replaces the first. The password prop disappears, MODE is gone, and
    // the driver password becomes an empty string.
    profile.setFromEclipseBase(fewer);
    assertNull(profile.getProp(ConnectionProfileSetup.PROP_PASSWORD));
    assertEquals(Map.of("user", "sa", "password", ""), profile.createDriverProperties());
  }

  @Test
  void driverSettingsCompareWithAbsentPropsAsTheirDefaults() {
    ConnectionProfileSetup plain = profile(eclipse());
    ConnectionProfileSetup explicit = profile(eclipse());
    // Setting the pool size and valid timeout explicitly to their defaults must still compare
    // equal to a profile that leaves them unset.
    explicit.setInt(ConnectionProfileSetup.PROP_POOL_SIZE, ConnectionProfileSetup.DEFAULT_POOL_SIZE);
    explicit.setInt(ConnectionProfileSetup.PROP_VALID_TIMEOUT, ConnectionProfileSetup.DEFAULT_VALID_TIMEOUT);
    assertTrue(plain.isJDBCDriverEqual(explicit));
    ConnectionProfileSetup longer = profile(eclipse());
    longer.setInt(ConnectionProfileSetup.PROP_VALID_TIMEOUT, 10000);
    assertFalse(plain.isJDBCDriverEqual(longer));

    // A different jarList, which becomes the classpath, makes the driver setups unequal.
    assertFalse(plain.isJDBCDriverEqual(profile(eclipse("jarList", "/drivers/other.jar"))));

    ConnectionProfileSetup withSettings = profile(eclipse("MODE", "PostgreSQL"));
    assertTrue(withSettings.isJDBCDriverEqual(profile(eclipse("MODE", "PostgreSQL"))));
    assertFalse(withSettings.isJDBCDriverEqual(profile(eclipse("MODE", "MySQL"))));
    // Extra driver settings on only one side make the comparison unequal in both directions.
    assertFalse(plain.isJDBCDriverEqual(withSettings));
    assertFalse(withSettings.isJDBCDriverEqual(plain));
  }
}
