/*
 * Checks the life of a profile's connection pool across AppFactory load and unload. It also checks
 * that a disposed profile or a profile whose pool cannot be built is refused, and that connections
 * carry the profile's auto-commit and isolation settings.
 */
package com.galvedor.db;

import com.galvedor.actionactor.ActionActorException;
import com.galvedor.db.prop.ConnectionProfileSetup;
import com.galvedor.jdbc.IDBConnectionPool;
import com.galvedor.prop.Atom;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConnectionPoolTest {

  @Test
  void poolsAreCreatedOnTheFirstLoadAndDisposedAfterTheLastUnload() throws Exception {
    Fixture fixture = new Fixture();
    IDBConnectionPool pool = fixture.profile.getConnectionPool();
    // The Fixture has already loaded once, so this is a second load. The following unload leaves
    // one load still active.
    fixture.appFactory.load();
    fixture.appFactory.unload();
    // The pool survives while a load remains active, and it still hands out connections.
    assertSame(pool, fixture.profile.getConnectionPool());
    pool.getConnection().close();

    // This unload matches the Fixture's own load, so the pool is disposed and refuses connections
    // afterwards.
    fixture.appFactory.unload();
    assertThrows(SQLException.class, pool::getConnection);
    // Asking again after disposal builds a fresh pool on demand instead of returning the disposed
    // one.
    IDBConnectionPool onDemand = fixture.profile.getConnectionPool();
    assertNotSame(pool, onDemand);
    onDemand.getConnection().close();
  }

  @Test
  void disposedAndUncreatableProfilesAreRefused() throws Exception {
    Fixture fixture = new Fixture();
    fixture.profile.dispose();
    assertTrue(assertThrows(ActionActorException.class, fixture.profile::getConnectionPool).getMessage().contains("disposed"));

    ConnectionProfileSetup broken = new ConnectionProfileSetup(Atom.get("broken"));
    broken.setName("broken");
    Properties eclipse = new Properties();
    // No driver accepts this URL, so building the pool fails. The refusal names the profile in
    // quotes.
    eclipse.setProperty("org.eclipse.datatools.connectivity.db.URL", "jdbc:nodriver:here");
    broken.setFromEclipseBase(eclipse);
    fixture.profiles.addProp(broken);
    String refusal = assertThrows(ActionActorException.class, broken::getConnectionPool).getMessage();
    assertTrue(refusal.contains("'broken'") && refusal.contains("failed to be created"), refusal);
    assertThrows(SQLException.class, broken::getConnection);
  }

  @Test
  void connectionsCarryTheProfilesIsolationAndAutoCommit() throws Exception {
    Fixture fixture = new Fixture();
    try (Connection connection = fixture.profile.getConnection()) {
      assertTrue(connection.getAutoCommit());
      // With nothing set, connections are auto-commit and use READ_COMMITTED isolation.
      assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());
    }
    // Unloading drops the current pool, so the next connection comes from a pool built with the
    // changed isolation and auto-commit settings.
    fixture.appFactory.unload();
    fixture.profile.setInt("isolation", Connection.TRANSACTION_SERIALIZABLE);
    fixture.profile.setBool("autoCommit", false);
    try (Connection connection = fixture.profile.getConnection()) {
      assertFalse(connection.getAutoCommit());
      assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
    }
  }
}
