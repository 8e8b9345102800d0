/*
 * Checks that a query transaction fills the session's copy of the customers table from a parameter
 * bound to the city field. It covers overwrite against stacking rows, the maximum row count and
 * time budget the query runs with, and failures from badly defined columns or input variables.
 * Each test builds its transactions through the Fixture and runs them as one VSAction in the
 * fixture's session.
 */
package com.galvedor.db;

import com.galvedor.db.api.IResultSetProcessor;
import com.galvedor.db.api.IResultSetRowProcessor;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.db.prop.ResultSetProps;
import com.galvedor.prop.Atom;
import com.galvedor.prop.vs.VSAction;
import com.galvedor.prop.vs.VSActionTXProcess;
import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QueryTest {

  /**
   * The named parameter :city must be matched by an input variable called "city", otherwise the
   * transaction fails.
   */
  private static final String FIND = "SELECT id, name, city FROM customer WHERE city = :city ORDER BY id";

  /** A query of the customers of the field city into the customers table. */
  private static VSAction find(Fixture fixture, boolean overwrite) throws Exception {
    DatabaseProps find = fixture.transaction("find", FIND);
    fixture.input(find, "city", Types.VARCHAR, "city");
    fixture.resultSet(find, "customers", overwrite, "id", "name", "city");
    return fixture.action("findAction", find);
  }

  @Test
  void queryFillsTheSessionTableFromAFieldBoundParameter() throws Exception {
    Fixture fixture = new Fixture();
    VSAction action = find(fixture, true);
    fixture.set(fixture.city, "Paris");
    fixture.run(action);

    // Customers 1, 3 and 4 are in Paris. The rows go only into the session's copy, so the
    // definition's table stays empty.
    assertEquals(List.of("1,Ada,Paris", "3,Cy,Paris", "4,Di,Paris"), fixture.sessionRows(fixture.customers));
    assertEquals(List.of(), Fixture.rows(fixture.customers));
  }

  @Test
  void overwriteClearsTheTableOtherwiseRowsGoOnTop() throws Exception {
    // Runs the same Oslo-then-Paris sequence once with overwrite and once without, each time on a
    // fresh Fixture.
    for (boolean overwrite : new boolean[] {true, false}) {
      Fixture fixture = new Fixture();
      VSAction action = find(fixture, overwrite);
      fixture.set(fixture.city, "Oslo");
      fixture.run(action);
      fixture.set(fixture.city, "Paris");
      fixture.run(action);
      List<String> paris = List.of("1,Ada,Paris", "3,Cy,Paris", "4,Di,Paris");
      // Without overwrite, the Paris rows from the second run are placed above the Oslo row from
      // the first.
      assertEquals(overwrite ? paris : List.of("1,Ada,Paris", "3,Cy,Paris", "4,Di,Paris", "2,Bo,Oslo"), fixture.sessionRows(fixture.customers));
    }
  }

  /** Records the limits that the query ran with. */
  public static class Limits implements IResultSetProcessor {

    static int timeout;
    static int maxRows;

    @Override
    public IResultSetRowProcessor onResultSetCreated(ResultSetProps requestProps, ResultSet resultSet) throws SQLException {
      timeout = resultSet.getStatement().getQueryTimeout();
      maxRows = resultSet.getStatement().getMaxRows();
      // Returning null supplies no row processor, and the table is still filled from the mapped
      // columns.
      return null;
    }
  }

  @Test
  void theMaximumRowCountAndTheRemainingTimeLimitTheQuery() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps all = fixture.transaction("all", "SELECT id FROM customer ORDER BY id");
    ResultSetProps resultSet = fixture.resultSet(all, "customers", true, "id");
    // Caps the statement at two rows, which Limits sees as the statement's max rows.
    resultSet.setInt("maxRowCount", 2);
    Fixture.callback(resultSet, Limits.class);
    VSAction action = fixture.action("allAction", all);

    fixture.run(action);
    // Only id is mapped, so name and city stay empty, and the cap keeps ids 1 and 2.
    assertEquals(List.of("1,,", "2,,"), fixture.sessionRows(fixture.customers));
    // Running with a time of 0 leaves the statement's query timeout at 0.
    assertEquals(0, Limits.timeout);
    assertEquals(2, Limits.maxRows);
    // A budget of 5000 becomes a query timeout of between 1 and 5 seconds, depending on how much
    // of the budget is left when the query starts.
    new VSActionTXProcess(fixture.session, action, 5000).run();
    assertTrue(Limits.timeout >= 1 && Limits.timeout <= 5, "timeout " + Limits.timeout);
  }

  @Test
  void misdefinedQueriesFailTheirTransaction() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps unindexed = fixture.transaction("unindexed", "SELECT id FROM customer");
    // Removing the index from the only column triggers the "not assigned an SQL column index"
    // failure.
    fixture.resultSet(unindexed, "customers", true, "id").getColumns()[0].removeProp2(Atom.INDEX);
    DatabaseProps unconvertible = fixture.transaction("unconvertible", "SELECT name FROM customer");
    // Maps the text column name into the Long id column, so the conversion fails with "SQL error".
    fixture.resultSet(unconvertible, "customers", true, "id");
    DatabaseProps undefined = fixture.transaction("undefined", FIND);
    // The query uses :city, but no input variable is defined for it.
    fixture.resultSet(undefined, "customers", true, "id");
    DatabaseProps untyped = fixture.transaction("untyped", FIND);
    // Types.NULL counts as having no SQL value type.
    fixture.input(untyped, "city", Types.NULL, "city");
    fixture.resultSet(untyped, "customers", true, "id");
    DatabaseProps unmapped = fixture.transaction("unmapped", FIND);
    // BLOB has no SQL type mapping for binding the city value.
    fixture.input(unmapped, "city", Types.BLOB, "city");
    fixture.resultSet(unmapped, "customers", true, "id");

    VSAction[] actions = {fixture.action("a", unindexed), fixture.action("b", unconvertible), fixture.action("c", undefined),
        fixture.action("d", untyped), fixture.action("e", unmapped)};
    assertTrue(fixture.fails(actions[0]).getMessage().contains("is not assigned an SQL column index"));
    assertEquals("SQL error", fixture.fails(actions[1]).getMessage());
    assertTrue(fixture.fails(actions[2]).getMessage().contains("Input variable definition 'city' not found"));
    assertTrue(fixture.fails(actions[3]).getMessage().contains("has no SQL value type assigned"));
    assertTrue(fixture.fails(actions[4]).getMessage().contains("has no SQL type 'BLOB' mapping"));
    // None of the failing actions left rows in the session's table.
    assertEquals(List.of(), fixture.sessionRows(fixture.customers));
  }
}
