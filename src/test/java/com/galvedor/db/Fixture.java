package com.galvedor.db;

import com.galvedor.Value;
import com.galvedor.actionactor.ActionActorException;
import com.galvedor.db.actionactor.DatabaseActionActor;
import com.galvedor.db.prop.ConnectionProfileSetup;
import com.galvedor.db.prop.ConnectionProfilesSetup;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.db.prop.DatabaseTransactionReference;
import com.galvedor.db.prop.InputVariable;
import com.galvedor.db.prop.ResultProps;
import com.galvedor.db.prop.ResultSetColumnProp;
import com.galvedor.db.prop.ResultSetProps;
import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSAction;
import com.galvedor.prop.vs.VSActionTXProcess;
import com.galvedor.prop.vs.VSColumnHeader;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSFieldReference;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VSRow;
import com.galvedor.prop.vs.VSTable;
import com.galvedor.prop.vs.VSTableColumnReference;
import com.galvedor.prop.vs.VSTableReference;
import com.galvedor.prop.vs.VirtualSpace;
import com.galvedor.server.app.AppFactory;
import com.galvedor.server.gyro.AppSessionGyro;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Builds a definition as the host does: an H2 in-memory database of customers, a connection profile
 * "main" in a setup registered with the AppFactory and loaded, a virtual space with fields and a
 * customers table, and one session.
 */
class Fixture {

  private static final AtomicInteger databases = new AtomicInteger();

  final AppFactory appFactory = new AppFactory();
  final ConnectionProfilesSetup profiles = new ConnectionProfilesSetup(Atom.get("default"));
  final ConnectionProfileSetup profile = new ConnectionProfileSetup(Atom.get("main"));
  final PropCnr app = new PropCnr(Atom.get("app"));
  final VirtualSpace vs = new VirtualSpace(Atom.get("vs"));
  final VSField city = new VSField(Atom.get("city"), Value.Type.String);
  final VSField count = new VSField(Atom.get("count"), Value.Type.Long);
  final VSTable customers = new VSTable(Atom.get("customers"));
  final AppSessionGyro session = new AppSessionGyro(appFactory);

  Fixture() throws Exception {
    Properties eclipse = new Properties();
    eclipse.setProperty("org.eclipse.datatools.connectivity.db.URL", "jdbc:h2:mem:fixture" + databases.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
    eclipse.setProperty("org.eclipse.datatools.connectivity.db.username", "sa");
    eclipse.setProperty("org.eclipse.datatools.connectivity.db.password", "");
    profile.setName("main");
    profile.setFromEclipseBase(eclipse);
    profiles.addProp(profile);
    appFactory.register(profiles);
    appFactory.load();

    for (String column : new String[] {"id", "name", "city"}) {
      customers.getHeader().addProp(new VSColumnHeader(Atom.get(column), column.equals("id") ? Value.Type.Long : Value.Type.String));
    }
    vs.addProp(city);
    vs.addProp(count);
    vs.addProp(customers);
    app.addProp(vs);
    sql("CREATE TABLE customer(id INT PRIMARY KEY, name VARCHAR(40), city VARCHAR(40))",
        "INSERT INTO customer VALUES (1, 'Ada', 'Paris'), (2, 'Bo', 'Oslo'), (3, 'Cy', 'Paris'), (4, 'Di', 'Paris')");
  }

  void sql(String... statements) throws Exception {
    try (Connection connection = profile.getConnection(); Statement statement = connection.createStatement()) {
      for (String sql : statements) {
        statement.execute(sql);
      }
    }
  }

  /** A database transaction on profile "main", its input working on the virtual space. */
  DatabaseProps transaction(String name, String sql) throws Exception {
    DatabaseProps db = new DatabaseProps(Atom.get(name));
    db.setConnectionProfileName("main");
    db.setSQLStatement(sql);
    db.getInputProps().addProp(new VSParticipant(Atom.VIRTUALSPACE, "/app/vs"));
    app.addProp(db);
    return db;
  }

  /** An input variable of an SQL type, bound from a field of the virtual space unless fieldPath is null. */
  InputVariable input(DatabaseProps db, String name, int sqlType, String fieldPath) throws Exception {
    InputVariable variable = new InputVariable(Atom.get(name));
    variable.setInt(Atom.TYPE, sqlType);
    if (fieldPath != null) {
      variable.addProp(new VSFieldReference(Atom.VSFIELD, fieldPath));
    }
    db.getInputProps().addProp(variable);
    return variable;
  }

  /** Result set columns, the i-th SQL column to the table column named columns[i]. */
  ResultSetProps resultSet(DatabaseProps db, String table, boolean overwrite, String... columns) throws Exception {
    ResultSetProps resultSet = new ResultSetProps(Atom.get(DatabaseProps.RESULT_SET));
    resultSet.addProp(new VSParticipant(Atom.VIRTUALSPACE, "/app/vs"));
    if (table != null) {
      resultSet.addProp(new VSTableReference(Atom.get("vsTable"), table));
    }
    resultSet.setBool("overwrite", overwrite);
    for (int i = 0; i < columns.length; i++) {
      ResultSetColumnProp column = new ResultSetColumnProp(Atom.get("column" + i));
      column.setInt(Atom.INDEX, i);
      column.addProp(new VSTableColumnReference(Atom.REFERENCE, columns[i]));
      resultSet.addProp(column);
    }
    db.addProp(resultSet);
    return resultSet;
  }

  /** An update result, its count into a field of the virtual space unless fieldPath is null. */
  ResultProps result(DatabaseProps db, String fieldPath) throws Exception {
    ResultProps result = new ResultProps(Atom.get(DatabaseProps.RESULT));
    result.addProp(new VSParticipant(Atom.VIRTUALSPACE, "/app/vs"));
    if (fieldPath != null) {
      result.addProp(new VSFieldReference(Atom.VSFIELD, fieldPath));
    }
    db.addProp(result);
    return result;
  }

  /** Names a callback class for a transaction's input, result or result set. */
  static void callback(PropCnr props, Class<?> callbackClass) throws Exception {
    props.addProp(new ClassReference(Atom.CLASS, callbackClass.getName()));
  }

  /** Runs the action and gives the failure it must throw. */
  ActionActorException fails(VSAction action) {
    return assertThrows(ActionActorException.class, () -> run(action));
  }

  /** The first value of a query on the database. */
  Object query(String sql) throws Exception {
    try (Connection connection = profile.getConnection(); Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
      return resultSet.next() ? resultSet.getObject(1) : null;
    }
  }

  /** A VSAction in the virtual space with one database actor for each transaction. */
  VSAction action(String name, DatabaseProps... transactions) throws Exception {
    VSAction action = new VSAction(Atom.get(name));
    for (DatabaseProps db : transactions) {
      DatabaseActionActor.Settings settings = new DatabaseActionActor.Settings(db.getPropAtom());
      settings.addProp(new DatabaseTransactionReference(Atom.REFERENCE, db.getReferencePropName()));
      action.addProp(settings);
    }
    vs.addProp(action);
    return action;
  }

  void run(VSAction action) throws Exception {
    new VSActionTXProcess(session, action, 0).run();
  }

  /** The session's copy of a field of the definition. */
  VSField sessionField(VSField field) {
    return (VSField)session.getVirtualizedVSComponent(field);
  }

  /** Sets the session's copy of a field. */
  void set(VSField field, Object value) throws Exception {
    sessionField(field).setValue(Value.ofType(value, field.getRawValue().getType(), null), true, null);
  }

  /** The rows of a table, each as its values joined by commas. */
  static List<String> rows(VSTable table) {
    List<String> rows = new ArrayList<>();
    for (VSRow row : table.getRowsContainer().getProps(VSRow.class)) {
      StringJoiner values = new StringJoiner(",");
      for (VSField field : row.getProps(VSField.class)) {
        values.add(field.getRawValue().toString());
      }
      rows.add(values.toString());
    }
    return rows;
  }

  /** The rows of the session's copy of a table. */
  List<String> sessionRows(VSTable table) {
    return rows((VSTable)session.getVirtualizedVSComponent(table));
  }
}
