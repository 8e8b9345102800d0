// Stand-in for the application server's JDBCHelper: a connection pool for a connection profile, handed on to HikariCP.
package com.galvedor.jdbc;

import com.galvedor.db.prop.ConnectionProfileSetup;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class JDBCHelper implements IDBConnectionPool {

  private final String name;
  private final HikariDataSource dataSource;

  private JDBCHelper(String name, HikariDataSource dataSource) {
    this.name = name;
    this.dataSource = dataSource;
  }

  /** Opens a pool with the profile's URL, driver, pool settings, isolation level and auto-commit; fails when it cannot connect. */
  public static JDBCHelper from(String name, ConnectionProfileSetup profile, Properties driverProperties) {
    HikariConfig config = new HikariConfig();
    config.setPoolName(name);
    config.setJdbcUrl(profile.getString(ConnectionProfileSetup.PROP_URL));
    String driverClass = profile.getString(ConnectionProfileSetup.PROP_DRIVER_CLASS);
    if (driverClass != null && !driverClass.isEmpty()) {
      config.setDriverClassName(driverClass);
    }
    config.setDataSourceProperties(driverProperties);
    config.setMaximumPoolSize(profile.getInt(ConnectionProfileSetup.PROP_POOL_SIZE, ConnectionProfileSetup.DEFAULT_POOL_SIZE));
    config.setMinimumIdle(1);
    config.setConnectionTimeout(profile.getInt(ConnectionProfileSetup.PROP_POOL_TIMEOUT, ConnectionProfileSetup.DEFAULT_POOL_TIMEOUT));
    config.setValidationTimeout(profile.getInt(ConnectionProfileSetup.PROP_VALID_TIMEOUT, ConnectionProfileSetup.DEFAULT_VALID_TIMEOUT));
    config.setTransactionIsolation(Integer.toString(profile.getTransactionIsolationLevel()));
    config.setAutoCommit(profile.getAutoCommit());
    return new JDBCHelper(name, new HikariDataSource(config));
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Connection getConnection() throws SQLException {
    return dataSource.getConnection();
  }

  @Override
  public void dispose() {
    dataSource.close();
  }
}
