/*
 * Checks that callback classes named on a transaction's input, result set and update result are
 * called while an action runs. One binds a query parameter, two shape or collect result rows, one
 * receives the update count, and two throw to show that a failing callback fails its transaction.
 * Each test builds transactions through the Fixture, attaches a callback class with
 * Fixture.callback, groups the transactions into a VSAction and runs it in the fixture's session.
 * The test only ever passes classes, never instances, so the callbacks report back through static
 * fields.
 */
package com.galvedor.db;

import com.galvedor.Value;
import com.galvedor.db.api.IQueryStatementInput;
import com.galvedor.db.api.IResultSetProcessor;
import com.galvedor.db.api.IResultSetRowProcessor;
import com.galvedor.db.api.IUpdateProcessor;
import com.galvedor.db.api.RowInfo;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.db.prop.InputProps;
import com.galvedor.db.prop.ResultProps;
import com.galvedor.db.prop.ResultSetProps;
import com.galvedor.prop.vs.VSAction;
import com.galvedor.sql.NamedParameterStatement;
import org.junit.jupiter.api.Test;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CallbackTest {

  /** Binds the parameter "limit" to 2. */
  public static class LimitInput implements IQueryStatementInput {

    @Override
    public void onInputRequested(NamedParameterStatement statement, InputProps inputProps) throws SQLException {
      // Sets the first position of the named parameter "limit" to 2. The "limit" input variable
      // has no field path, so this callback is the only thing that gives it a value.
      statement.getPreparedStatement().setInt(statement.getIndiciesMap().get("limit").toArray()[0], 2);
    }
  }

  /** Stops before the third row and upper-cases the names. */
  public static class UpperCase implements IResultSetProcessor, IResultSetRowProcessor {

    @Override
    public IResultSetRowProcessor onResultSetCreated(ResultSetProps requestProps, ResultSet resultSet) {
      return this;
    }

    @Override
    public boolean doContinueRowProcessing(ResultSetProps requestProps, int rowNr, ResultSet resultSet) {
      // Row numbers start at 0, so this keeps processing for rows 0 and 1 and stops at row 2.
      return rowNr < 2;
    }

    @Override
    public void processRow(RowInfo rowInfo) {
      // Replaces the converted name in column 1 with the upper-cased raw SQL value, keeping that
      // column's virtual space type. Id and city keep their usual conversion.
      rowInfo.vsValues[1] = Value.ofType(rowInfo.sqlValues[1].toString().toUpperCase(), rowInfo.vsValueTypes[1], null);
    }
  }

  /** Collects the names of the first two rows. */
  public static class Names implements IResultSetProcessor, IResultSetRowProcessor {

    /**
     * Static and never cleared, so every run of Names in this JVM appends to the same list.
     */
    static final List<String> names = new ArrayList<>();

    @Override
    public IResultSetRowProcessor onResultSetCreated(ResultSetProps requestProps, ResultSet resultSet) {
      return this;
    }

    @Override
    public boolean processRow(ResultSetProps requestProps, int rowNr, ResultSet resultSet) throws SQLException {
      names.add(resultSet.getString("name"));
      // Returning false ends row processing after the current row. Trace: row 0 adds "Ada" and
      // returns true, then row 1 adds "Bo" and returns false, so exactly two names are collected.
      return rowNr < 1;
    }
  }

  /** Sees the update count. */
  public static class Count implements IUpdateProcessor {

    static long count;

    @Override
    public void onResult(ResultProps resultProps, PreparedStatement statement, long updateCount) {
      count = updateCount;
    }
  }

  public static class SQLFailure implements IResultSetProcessor {

    @Override
    public IResultSetRowProcessor onResultSetCreated(ResultSetProps requestProps, ResultSet resultSet) throws SQLException {
      // Throws as soon as the result set opens, before any row is read.
      throw new SQLException("refused");
    }
  }

  public static class Failure implements IUpdateProcessor {

    @Override
    public void onResult(ResultProps resultProps, PreparedStatement statement, long updateCount) {
      // Throws an unchecked exception from the update callback, after the statement has already
      // run.
      throw new IllegalStateException("refused");
    }
  }

  @Test
  void callbacksBindProcessRowsAndSeeCounts() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps find = fixture.transaction("find", "SELECT id, name, city FROM customer WHERE city = :city ORDER BY id LIMIT :limit");
    fixture.input(find, "city", Types.VARCHAR, "city");
    // No field path is given, so LimitInput has to bind this variable.
    fixture.input(find, "limit", Types.INTEGER, null);
    Fixture.callback(find.getInputProps(), LimitInput.class);
    Fixture.callback(fixture.resultSet(find, "customers", true, "id", "name", "city"), UpperCase.class);
    DatabaseProps names = fixture.transaction("names", "SELECT name FROM customer ORDER BY id");
    // No table and no columns are mapped, so the Names callback is the only reader of these rows.
    Fixture.callback(fixture.resultSet(names, null, false), Names.class);
    DatabaseProps move = fixture.transaction("move", "UPDATE customer SET city = 'Lyon' WHERE city = 'Paris'");
    // No count field is given, so the update count is seen only through Count.
    Fixture.callback(fixture.result(move, null), Count.class);
    VSAction action = fixture.action("all", find, names, move);

    fixture.set(fixture.city, "Paris");
    fixture.run(action);
    // Customers 1, 3 and 4 live in Paris. The limit of 2 keeps ids 1 and 3, and UpperCase turns
    // their names into ADA and CY.
    assertEquals(List.of("1,ADA,Paris", "3,CY,Paris"), fixture.sessionRows(fixture.customers));
    assertEquals(List.of("Ada", "Bo"), Names.names);
    // The update moves the three Paris customers (1, 3 and 4) to Lyon.
    assertEquals(3, Count.count);
  }

  @Test
  void aFailingCallbackFailsTheTransaction() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps find = fixture.transaction("find", "SELECT id FROM customer");
    Fixture.callback(fixture.resultSet(find, "customers", true, "id"), SQLFailure.class);
    DatabaseProps move = fixture.transaction("move", "UPDATE customer SET city = 'Lyon'");
    Fixture.callback(fixture.result(move, "count"), Failure.class);
    VSAction findAction = fixture.action("findAction", find);
    VSAction moveAction = fixture.action("moveAction", move);

    // The SQLException from the callback surfaces with the generic message "SQL error".
    assertEquals("SQL error", fixture.fails(findAction).getMessage());
    assertEquals("Custom IResultProcessor failed for database transaction", fixture.fails(moveAction).getMessage());
    // The failed update leaves the session's count field without a value.
    assertNull(fixture.sessionField(fixture.count).getValue(Value.Type.Long));
    // No row reached Lyon, so the update that ran before its callback threw was not committed.
    assertEquals(0L, fixture.query("SELECT COUNT(*) FROM customer WHERE city = 'Lyon'"));
  }
}
