/*
 * Holds one JDBC connection profile as props and owns the connection pool built from it. Settings
 * arrive through setFromEclipseBase, which maps known Eclipse keys onto this profile's own keys
 * and gathers every other string pair into a SETTINGS map; createDriverProperties then turns user,
 * password and those settings into driver properties for the pool. The pool is built by
 * createPool, or lazily by getConnectionPool, and released by disposePool, which onPropDispose
 * also runs; both create and dispose lock on this instance. isJDBCDriverEqual compares two
 * profiles on their driver, connection and pool settings.
 */
package com.galvedor.db.prop;

import com.galvedor.ILog;
import com.galvedor.actionactor.ActionActorException;
import com.galvedor.jdbc.IDBConnectionPool;
import com.galvedor.jdbc.JDBCHelper;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PasswordProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropException;
import com.galvedor.prop.StringMapProp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

/**
 * A profile name and its JDBC type and connection properties
 */
public class ConnectionProfileSetup extends PropCnr {

  public static final String PROP_VENDOR = "vendor";
  public static final String PROP_VERSION = "version";
  public static final String PROP_DRIVER_DEFINITION_ID = "driverDefinitionID";
  public static final String PROP_CLASSPATH = "classpath";
  public static final String PROP_DRIVER_CLASS = "driverClassName";
  public static final String PROP_DATABASE_NAME = "databaseName";
  public static final String PROP_URL = "url";
  public static final String PROP_USERNAME = "username";
  public static final String PROP_PASSWORD = "password";
  public static final String PROP_POOL_SIZE = "poolSize";
  public static final String PROP_POOL_TIMEOUT = "poolTimeout";
  public static final String PROP_VALID_TIMEOUT = "validTimeout";

  public static final int DEFAULT_POOL_SIZE = 100;
  public static final int DEFAULT_POOL_TIMEOUT = 10000;
  public static final int DEFAULT_VALID_TIMEOUT = 1000;

  /**
   * PROP_LIST and ECLIPSE_PROP_KEYS are parallel arrays of nine entries each, where index i of one
   * names the same setting as index i of the other; a key added to one must go at the same
   * position in the other, or setFromEclipseBase stores values under the wrong name.
   */
  public static final String PROP_LIST[] = {PROP_VENDOR, PROP_VERSION, PROP_DRIVER_DEFINITION_ID, PROP_CLASSPATH, PROP_DRIVER_CLASS, PROP_DATABASE_NAME,
      PROP_URL, PROP_USERNAME, PROP_PASSWORD};

  private static final String ECLIPSE_PROP_KEYS[] = {"org.eclipse.datatools.connectivity.db.vendor", "org.eclipse.datatools.connectivity.db.version",
      "org.eclipse.datatools.connectivity.driverDefinitionID", "jarList", "org.eclipse.datatools.connectivity.db.driverClass",
      "org.eclipse.datatools.connectivity.db.databaseName", "org.eclipse.datatools.connectivity.db.URL", "org.eclipse.datatools.connectivity.db.username",
      "org.eclipse.datatools.connectivity.db.password"};

  /**
   * Alternating key and default pairs, read two at a time by isJDBCDriverEqual, so the length must
   * stay even; vendor, version and databaseName are not listed and so do not affect that
   * comparison.
   */
  private static final Object DEFAULTS[] = { //
      PROP_CLASSPATH, "", //
      PROP_DRIVER_CLASS, "", //
      "description", "", //
      PROP_URL, "", //
      PROP_USERNAME, "", //
      PROP_PASSWORD, "", //
      PROP_POOL_SIZE, DEFAULT_POOL_SIZE, //
      PROP_POOL_TIMEOUT, DEFAULT_POOL_TIMEOUT, //
      PROP_VALID_TIMEOUT, DEFAULT_VALID_TIMEOUT //
  };
  /**
   * Null until createPool succeeds and set back to null by disposePool; written only while holding
   * the lock on this instance.
   */
  private IDBConnectionPool pool;

  /**
   * Default constructor
   */
  public ConnectionProfileSetup() {
    super();
  }

  /**
   * Constructor to create a new ConnectionProfileSetup
   * 
   * @param profileName Atom
   */
  public ConnectionProfileSetup(Atom profileName) {
    super(profileName);
  }

  @Override
  public ConnectionProfileSetup clone() {
    try {
      return (ConnectionProfileSetup)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError("Shouldn't be", e);
    }
  }

  @Override
  protected void onPropDispose() {
    // The pool is released before the container's own disposal runs.
    disposePool();
    super.onPropDispose();
  }

  public String getName() {
    return getString(Atom.NAME, "<undefined>");
  }

  public boolean setName(String newName) {
    return setString(Atom.NAME, newName);
  }

  /**
   * Replaces this profile's settings from Eclipse-style properties: each known key that is absent
   * is removed, the password is stored as a PasswordProp and the rest as strings. The SETTINGS map
   * is removed and rebuilt, so earlier extra settings are replaced, not merged.
   */
  public void setFromEclipseBase(Properties props) {
    HashSet<String> set = new HashSet<String>();
    for (int i = PROP_LIST.length; --i >= 0;) {
      String ecKey = ECLIPSE_PROP_KEYS[i];
      set.add(ecKey);
      String value = props.getProperty(ecKey);
      String propName = PROP_LIST[i];
      if (value == null) {
        removeProp2(propName);
      } else if (propName.equals(PROP_PASSWORD)) {
        try {
          setProp(new PasswordProp(Atom.get(PROP_PASSWORD), value));
        } catch (PropException er) {
          throw new InternalError("Shouldn't be", er);
        }
      } else {
        setString(propName, value);
      }
    }
    removeProp2(Atom.SETTINGS);
    StringMapProp smp = null;
    // Entries whose key or value is not a String are skipped, and SETTINGS is only added back when
    // at least one extra entry was found.
    for (Map.Entry<?, ?> entry : props.entrySet()) {
      Object keyObject = entry.getKey();
      if (keyObject instanceof String) {
        String key = (String)keyObject;
        if (!set.contains(key)) {
          Object valueObject = entry.getValue();
          if (valueObject instanceof String) {
            String value = (String)valueObject;
            if (smp == null) {
              smp = new StringMapProp(Atom.SETTINGS);
            }
            try {
              smp.put(key, value);
            } catch (PropException er) {
              throw new InternalError("Shouldn't be", er);
            }
          }
        }
      }
    }
    if (smp != null) {
      addProp2(smp);
    }

  }

  /**
   * Creates the JDBC driver properties: user, password and all additional settings.
   * 
   * @return Properties
   */
  public Properties createDriverProperties() {
    Properties props = new Properties();
    props.put("user", getString(PROP_USERNAME, ""));
    props.put("password", getString(PROP_PASSWORD, ""));

    StringMapProp prop = getProp(Atom.SETTINGS, StringMapProp.class);
    if (prop != null) {
      // Settings are put after user and password, so a setting named "user" or "password"
      // overrides the profile's username and password fields.
      props.putAll(prop.getHashMap());
    }

    return props;
  }

  /**
   * Compares the driver, connection and pool settings and the additional settings of two
   * ConnectionProfileSetups.
   * 
   * @param rh ConnectionProfileSetup the ConnectionProfileSetup to compare to
   * @return boolean true if equal, false if not
   */
  public boolean isJDBCDriverEqual(ConnectionProfileSetup rh) {
    // Each pass consumes two entries, a key and its default.
    for (int i = 0, n = DEFAULTS.length; i < n;) {
      String key = (String)DEFAULTS[i++];
      Object defValue = DEFAULTS[i++];
      // An unset or null-valued prop takes the default, so a profile with no url and one whose url
      // value equals the empty string compare equal on that key.
      Object value1 = defValue;
      Object value2 = defValue;
      GProp prop = getProp(key);
      if (prop != null) {
        Object value = prop.getPropValue();
        if (value != null) {
          value1 = value;
        }
      }
      prop = rh.getProp(key);
      if (prop != null) {
        Object value = prop.getPropValue();
        if (value != null) {
          value2 = value;
        }
      }
      if (value1 == null || !value1.equals(value2)) {
        return false;
      }
    }
    StringMapProp prop1 = getProp(Atom.SETTINGS, StringMapProp.class);
    StringMapProp prop2 = rh.getProp(Atom.SETTINGS, StringMapProp.class);
    // Both SETTINGS maps absent counts as equal, but exactly one absent counts as different even
    // when the other map is empty.
    if (prop1 == null && prop2 == null) {
      return true;
    }
    if (prop1 == null || prop2 == null) {
      return false;
    }
    return prop1.getHashMap().equals(prop2.getHashMap());
  }

  /**
   * Builds the pool once: the whole check-and-create runs under the lock, so a concurrent caller
   * waits and then finds the pool set. A failure is logged and leaves the pool null instead of
   * throwing; getConnectionPool turns that into an exception.
   */
  void createPool() {
    long time = System.currentTimeMillis();

    String result;
    synchronized (this) {
      if (pool != null) {
        return;
      }

      result = getReferencePropName() + ": " + getName();
      // Drops the leading "/$settings/" (eleven characters), so "/$settings/db: main" becomes "db:
      // main".
      if (result.startsWith("/$settings/")) {
        result = result.substring("/$settings".length() + 1);
      }
      try {
        JDBCHelper helper = JDBCHelper.from(result, this, createDriverProperties());
        result = helper.getName();
        pool = helper;
      } catch (Exception e) {

        ILog.SEVERE(getClass(), "Failed creating the connection pool: " + result, e);
        return;
      }
    }

    // Logged only on success; the elapsed time includes any wait for the lock.
    ILog.FINE(getClass(), "Connection pool " + result + " created @" + (System.currentTimeMillis() - time) + "ms");
  }

  /**
   * Returns the connection pool associated with this ConnectionProfileSetup
   * 
   * @return IDBConnectionPool
   * @throws ActionActorException
   */
  public IDBConnectionPool getConnectionPool() throws ActionActorException {
    if (isDisposed()) {
      throw new ActionActorException("Connection profile '" + getName() + "' (" + getReferencePropName() + ") has been disposed of");
    }
    // Read without the lock; a null here is followed by a locked createPool call.
    IDBConnectionPool result = pool;

    if (result == null) {
      ILog.WARNING(getClass(), "Connection pool has not been created upon a call from a database action actor, creating the pool now");

      createPool();
      result = pool;
      if (result == null) {
        throw new ActionActorException("Connection profile '" + getName() + "' (" + getReferencePropName() + ") failed to be created");
      }
    }

    return result;
  }

  /**
   * Takes the pool and clears the field under the lock, then disposes of it outside the lock; a
   * second call finds null and does nothing. A dispose failure is logged, not thrown.
   */
  void disposePool() {
    IDBConnectionPool pl;
    synchronized (this) {
      pl = pool;
      pool = null;
    }
    if (pl != null) {
      ILog.INFO(getClass(), "Disposing of connection pool: " + pl.getName());
      try {
        pl.dispose();
      } catch (SQLException e) {
        ILog.SEVERE(getClass(), "Failed disposing of connection pool: " + pl.getName(), e);
      }
    }
  }

  /**
   * @return int the default ISOLATION value set for this ConnectionProfile
   */
  public int getTransactionIsolationLevel() {
    // READ_COMMITTED is used when no "isolation" prop is set.
    return getInt("isolation", Connection.TRANSACTION_READ_COMMITTED);
  }

  /**
   * @return boolean the default AUTOCOMMIT value set for this ConnectionProfile
   */
  public boolean getAutoCommit() {
    return getBool("autoCommit", true);
  }

  /**
   * Convenience method to get a connection from the connection pool.
   * 
   * @return Connection
   * @throws SQLException
   * @see Connection
   */
  public Connection getConnection() throws SQLException {
    try {
      return getConnectionPool().getConnection();
    } catch (ActionActorException e) {
      // Only the message is carried into the SQLException; the ActionActorException is not
      // attached as its cause.
      throw new SQLException(e.getMessage());
    }
  }
}
