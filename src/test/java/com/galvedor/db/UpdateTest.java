/*
 * Checks that a database transaction run through a VSAction writes its update count into a session
 * field and binds named :parameters by their SQL type. Each test builds a Fixture, declares the
 * SQL of a transaction, maps input fields and the result field onto it, wraps it in an action,
 * sets field values and runs the action. It then checks both the session field and the table, the
 * table through a separate query. The tests attach inputs and the result before building the
 * action, and set field values before running it.
 */
package com.galvedor.db;

import com.galvedor.Value;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.prop.Atom;
import com.galvedor.prop.vs.VSAction;
import com.galvedor.prop.vs.VSField;
import org.junit.jupiter.api.Test;

import java.sql.Types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class UpdateTest {

  @Test
  void theUpdateCountGoesIntoTheField() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps move = fixture.transaction("move", "UPDATE customer SET city = 'Lyon' WHERE city = :city");
    fixture.input(move, "city", Types.VARCHAR, "city");
    fixture.result(move, "count");
    VSAction action = fixture.action("moveAction", move);
    fixture.set(fixture.city, "Paris");
    fixture.run(action);
    // The field is read as a Long, and 3 is the number of rows the UPDATE changed; the next
    // assertion expects the same 3 rows to be in Lyon afterwards.
    assertEquals(3L, fixture.sessionField(fixture.count).getValue(Value.Type.Long));
    assertEquals(3L, fixture.query("SELECT COUNT(*) FROM customer WHERE city = 'Lyon'"));
  }

  @Test
  void aCountTheFieldCannotHoldBecomesItsMessage() throws Exception {
    Fixture fixture = new Fixture();
    // A Date field cannot hold the insert count of 1, so the test expects a message on the field
    // and an empty raw value, while the inserted row stays in the table.
    VSField day = new VSField(Atom.get("day"), Value.Type.Date);
    fixture.vs.addProp(day);
    DatabaseProps add = fixture.transaction("add", "INSERT INTO customer VALUES (5, 'Ed', 'Rome')");
    fixture.result(add, "day");
    fixture.run(fixture.action("addAction", add));
    assertNotNull(fixture.sessionField(day).getMessage());
    assertEquals("", fixture.sessionField(day).getRawValue().toString());
    assertEquals("Ed", fixture.query("SELECT name FROM customer WHERE id = 5"));
  }

  @Test
  void parametersAreBoundByTheirSQLTypeAtEveryPlace() throws Exception {
    Fixture fixture = new Fixture();
    // Each row gives the field name, a Value.Type constant name that Value.Type.valueOf must match
    // exactly, and the text set into the field; sqlTypes at the same index is the JDBC type it is
    // bound as.
    String[][] fields = {{"day", "Date", "2024-02-29"}, {"at", "Time", "12:30"}, {"stamp", "Timestamp", "2024-02-29T12:30:15"},
        {"amount", "BigDecimal", "12.340"}};
    int[] sqlTypes = {Types.DATE, Types.TIME, Types.TIMESTAMP, Types.DECIMAL};
    fixture.sql("CREATE TABLE event(d DATE, t TIME, ts TIMESTAMP, a DECIMAL(10, 3), b DECIMAL(10, 3))");
    // :amount appears twice, so both places must be bound; columns a and b are both expected to be
    // 12.340.
    DatabaseProps add = fixture.transaction("add", "INSERT INTO event VALUES (:day, :at, :stamp, :amount, :amount)");
    for (int i = 0; i < fields.length; i++) {
      fixture.vs.addProp(new VSField(Atom.get(fields[i][0]), Value.Type.valueOf(fields[i][1])));
      fixture.input(add, fields[i][0], sqlTypes[i], fields[i][0]);
    }
    fixture.result(add, "count");
    VSAction action = fixture.action("addAction", add);
    for (String[] field : fields) {
      fixture.set(fixture.vs.getProp(field[0], VSField.class), field[2]);
    }
    fixture.run(action);
    // The time text "12:30" comes back as 12:30:00, the timestamp comes back with a space instead
    // of T, and DECIMAL(10, 3) keeps the scale of three digits.
    assertEquals("2024-02-29|12:30:00|2024-02-29 12:30:15|12.340|12.340", fixture.query("SELECT CONCAT_WS('|', d, t, ts, a, b) FROM event"));
  }
}
