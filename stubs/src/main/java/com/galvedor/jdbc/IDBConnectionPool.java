// Stand-in for the application server's IDBConnectionPool: a named pool of JDBC connections.
package com.galvedor.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface IDBConnectionPool {

  String getName();

  Connection getConnection() throws SQLException;

  void dispose() throws SQLException;
}
