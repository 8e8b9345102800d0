package com.galvedor.db;

import com.galvedor.Value;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.prop.vs.VSAction;
import org.junit.jupiter.api.Test;

import java.sql.Types;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QueryTest {

  @Test
  void queryFillsTheSessionTableFromAFieldBoundParameter() throws Exception {
    Fixture fixture = new Fixture();
    DatabaseProps find = fixture.transaction("find", "SELECT id, name, city FROM customer WHERE city = :city ORDER BY id");
    fixture.input(find, "city", Types.VARCHAR, "city");
    fixture.resultSet(find, "customers", true, "id", "name", "city");
    VSAction action = fixture.action("findAction", find);

    fixture.sessionField(fixture.city).setValue(Value.ofType("Paris", Value.Type.String, null), true, null);
    fixture.run(action);

    assertEquals(List.of("1,Ada,Paris", "3,Cy,Paris", "4,Di,Paris"), fixture.sessionRows(fixture.customers));
    assertEquals(List.of(), Fixture.rows(fixture.customers));
  }
}
