/*
 * Checks how a database transaction finds its connection profile and how actions made of several
 * transactions commit. Every transaction commits only when all succeed, and a node that cannot get
 * a connection fails at begin before any statement runs. It also checks the messages given when a
 * transaction, its profile or its database properties are missing, and the actor's description
 * text.
 */
package com.galvedor.db;

import com.galvedor.db.actionactor.DatabaseActionActor;
import com.galvedor.db.api.IQueryStatementInput;
import com.galvedor.db.prop.ConnectionProfileSetup;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.db.prop.InputProps;
import com.galvedor.prop.Atom;
import com.galvedor.prop.vs.VSAction;
import com.galvedor.server.app.AppFactory;
import com.galvedor.server.gyro.AppSessionGyro;
import com.galvedor.sql.NamedParameterStatement;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransactionTest {

  /** Closes the node's connection under the pool, as when the connection drops. */
  public static class Drop implements IQueryStatementInput {

    @Override
    public void onInputRequested(NamedParameterStatement statement, InputProps inputProps) throws SQLException {
      // Unwraps the pooled connection to the underlying one and closes it, so the statement fails
      // with a "closed" message.
      statement.getPreparedStatement().getConnection().unwrap(Connection.class).close();
    }
  }

  @Test
  void aTransactionFindsItsProfileByNameAndKeepsIt() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps db = fixture.transaction("db", "SELECT 1");
    // The profile is found through the session by its name "main".
    assertSame(fixture.profile, db.getConnectionProfileSetup(fixture.session));
    fixture.profiles.removeProp2(fixture.profile.getPropAtom());
    // After removal from the setup, the profile already found is still returned.
    assertSame(fixture.profile, db.getConnectionProfileSetup(fixture.session));

    DatabaseProps unnamed = new DatabaseProps(Atom.get("unnamed"));
    // A transaction with no profile name resolves to no profile.
    assertNull(unnamed.getConnectionProfileSetup(fixture.session));
    DatabaseProps unknown = fixture.transaction("unknown", "SELECT 1");
    unknown.setConnectionProfileName("nowhere");
    assertNull(unknown.getConnectionProfileSetup(fixture.session));
    // A session of a fresh AppFactory has no profile setups registered, so no profile is found.
    assertNull(fixture.transaction("noSetup", "SELECT 1").getConnectionProfileSetup(new AppSessionGyro(new AppFactory())));

    // Statement types outside the range from STATEMENT_TYPE_UNKNOWN to STATEMENT_TYPE_MERGE are
    // refused.
    assertThrows(IllegalArgumentException.class, () -> db.setStatementType(DatabaseProps.STATEMENT_TYPE_MERGE + 1));
    assertThrows(IllegalArgumentException.class, () -> db.setStatementType(DatabaseProps.STATEMENT_TYPE_UNKNOWN - 1));
    DatabaseProps copy = db.clone();
    // A clone gets its own input props, and their back-reference points to the clone, not the
    // original.
    assertNotSame(db.getInputProps(), copy.getInputProps());
    assertSame(copy, copy.getInputProps().getDatabaseProps());
  }

  @Test
  void everyNodeCommitsOnlyWhenAllSucceed() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps add = fixture.transaction("add", "INSERT INTO customer VALUES (5, 'Ed', 'Rome')");
    fixture.result(add, null);
    DatabaseProps duplicate = fixture.transaction("duplicate", "INSERT INTO customer VALUES (1, 'Al', 'Rome')");
    fixture.result(duplicate, null);
    DatabaseProps other = fixture.transaction("other", "INSERT INTO customer VALUES (6, 'Fa', 'Rome')");
    fixture.result(other, null);
    VSAction addTwice = fixture.action("addTwice", add, duplicate);
    VSAction addBoth = fixture.action("addBoth", add, other);
    // The second insert reuses primary key 1 and fails, so the first insert, run in the same
    // action, is not committed either.
    fixture.fails(addTwice);
    assertEquals(0L, fixture.query("SELECT COUNT(*) FROM customer WHERE city = 'Rome'"));
    fixture.run(addBoth);
    // Ids 5 and 6 are both new, so both inserts commit.
    assertEquals(2L, fixture.query("SELECT COUNT(*) FROM customer WHERE city = 'Rome'"));
  }

  @Test
  void aDroppedConnectionFailsTheTransaction() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps add = fixture.transaction("add", "INSERT INTO customer VALUES (5, 'Ed', 'Rome')");
    fixture.result(add, null);
    Fixture.callback(add.getInputProps(), Drop.class);
    assertTrue(fixture.fails(fixture.action("add", add)).getMessage().contains("closed"));
  }

  @Test
  void aNodeWithoutAConnectionFailsAtBeginAndNothingRuns() throws Exception {
    Fixture fixture = new Fixture();
    ConnectionProfileSetup tiny = new ConnectionProfileSetup(Atom.get("tiny"));
    tiny.setName("tiny");
    Properties eclipse = new Properties();
    eclipse.setProperty("org.eclipse.datatools.connectivity.db.URL", "jdbc:h2:mem:tiny");
    tiny.setFromEclipseBase(eclipse);
    // A pool of one connection with a 250 pool timeout, so a second request waits briefly and then
    // fails.
    tiny.setInt(ConnectionProfileSetup.PROP_POOL_SIZE, 1);
    tiny.setInt(ConnectionProfileSetup.PROP_POOL_TIMEOUT, 250);
    fixture.profiles.addProp(tiny);
    DatabaseProps add = fixture.transaction("add", "INSERT INTO customer VALUES (5, 'Ed', 'Rome')");
    fixture.result(add, null);
    DatabaseProps elsewhere = fixture.transaction("elsewhere", "SELECT 1");
    elsewhere.setConnectionProfileName("tiny");
    fixture.result(elsewhere, null);

    VSAction both = fixture.action("both", add, elsewhere);
    // Holding the only connection makes "elsewhere" fail to begin, so "add" on the main profile is
    // never committed.
    try (Connection only = tiny.getConnection()) {
      assertTrue(fixture.fails(both).getMessage().contains("failed to begin"));
    }
    assertEquals(0L, fixture.query("SELECT COUNT(*) FROM customer WHERE city = 'Rome'"));
  }

  @Test
  void anActionThatCannotRunSaysWhy() throws Exception {
    Fixture fixture = new Fixture();
    // A transaction with neither a result nor a result set is inconsistent.
    VSAction noResult = fixture.action("noResult", fixture.transaction("noResult", "SELECT 1"));
    DatabaseProps unknownProfile = fixture.transaction("noProfile", "SELECT 1");
    unknownProfile.setConnectionProfileName("nowhere");
    fixture.result(unknownProfile, null);
    VSAction noProfile = fixture.action("noProfile", unknownProfile);
    VSAction noProps = new VSAction(Atom.get("noProps"));
    // Settings with no transaction reference leave the actor without database properties.
    DatabaseActionActor.Settings settings = new DatabaseActionActor.Settings(Atom.get("db"));
    noProps.addProp(settings);
    fixture.vs.addProp(noProps);
    assertEquals("Inconsistent database transaction: missing result and result set properties", fixture.fails(noResult).getMessage());
    assertEquals("Failed locating connection profile setup", fixture.fails(noProfile).getMessage());
    assertEquals("Failed creating a new Databasea transaction Action Actor instance, the database properties are undefined",
        fixture.fails(noProps).getMessage());

    // Without a description set, the actor uses a default text, and setting the settings'
    // description replaces it.
    assertEquals("Database transaction", settings.getActor(noProps).getDescription());
    settings.setString(Atom.DESCR, "Finds customers");
    assertEquals("Finds customers", settings.getActor(noProps).getDescription());
  }
}
