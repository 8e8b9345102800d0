package com.galvedor.db.prop;

import com.galvedor.ILog;
import com.galvedor.db.DatabasePlugin;
import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropException;
import com.galvedor.server.gyro.AppSessionGyro;
import com.galvedor.server.prop.IServerApplicationSetupPropCnr;

/**
 * Database transaction props that contains the statement type, the sql statement to be executed and the
 * connection profile to use
 */
public class DatabaseProps extends PropCnr {

  /**
   * Database transaction statement type
   */
  public static final int STATEMENT_TYPE_UNKNOWN = -1;

  /**
   * Database transaction statement type
   */
  public static final int STATEMENT_TYPE_SELECT = 0;

  /**
   * Database transaction statement type
   */
  public static final int STATEMENT_TYPE_INSERT = 1;

  /**
   * Database transaction statement type
   */
  public static final int STATEMENT_TYPE_UPDATE = 2;

  /**
   * Database transaction statement type
   */
  public static final int STATEMENT_TYPE_DELETE = 3;

  /**
   * Database transaction statement type
   */
  public static final int STATEMENT_TYPE_FULLSELECT = 4;

  /**
   * Database transaction statement type
   */
  public static final int STATEMENT_TYPE_WITH = 5;

  /**
   * Database transaction statement type
   */
  public static final int STATEMENT_TYPE_MERGE = 6;

  // Props:
  public static final String CONNECTION_PROFILE_NAME = "connectionProfileName";
  public static final String SQL_STATEMENT = "sqlStatement";
  public static final String STATEMENT_TYPE = "type";
  public static final String RESULT_SET = "resultSet";

  /**
   * The name of the update result child prop that should be used in {@link #getResultProps}
   */
  public static final String RESULT = "result";

  private InputProps inputProps;

  private ConnectionProfileSetup cachedConnectionProfileSetup;

  public DatabaseProps() {
    super();
  }

  public DatabaseProps(Atom name) {
    super(name);
  }

  @Override
  protected void addPredefinedProps() throws PropException {
    super.addPredefinedProps();

    // inputProps is set both here, when the child is added, and in getPredefinedProps, when it is
    // looked up. getInputProps therefore works on either path.
    inputProps = (InputProps)maybeAddProp(createInputProps());
  }

  @Override
  protected void getPredefinedProps() {
    super.getPredefinedProps();

    inputProps = getProp(Atom.INPUT, InputProps.class);
  }

  @Override
  public DatabaseProps clone() {
    try {
      return (DatabaseProps)super.clone();
    } catch (CloneNotSupportedException e) {

      throw new InternalError("Shouldnt' be", e);
    }
  }

  public String getDescription() {
    return getString(Atom.DESCR);
  }

  /**
   * Overridable factory so a subclass can supply its own InputProps under Atom.INPUT.
   */
  protected InputProps createInputProps() {
    return new InputProps(Atom.INPUT);
  }

  /**
   * Returns the connection profile's name for the database transaction
   * 
   * @return connectionProfile String
   */
  public String getConnectionProfileName() {
    return getString(CONNECTION_PROFILE_NAME);
  }

  /**
   * Sets the connection profile's name for the database transaction
   * 
   * @param connectionProfileName the connectionProfile to set
   */
  public void setConnectionProfileName(String connectionProfileName) {
    setString(CONNECTION_PROFILE_NAME, connectionProfileName);
  }

  /**
   * Returns the sql statment for this database transaction
   * 
   * @return String sql statement
   */
  public String getSQLStatement() {
    return getString(SQL_STATEMENT);
  }

  /**
   * Sets the sql statment for this database transaction
   * 
   * @param sqlStatement the String sql statement
   */
  public boolean setSQLStatement(String sqlStatement) {
    return setString(SQL_STATEMENT, sqlStatement);
  }

  /**
   * Returns the statementType for this database transaction
   * 
   * @return int statementType: One of the static STATEMENT_TYPE_ integers describing the type of this
   *         statement
   */
  public int getStatementType() {
    return getInt(STATEMENT_TYPE);
  }

  /**
   * Sets the statementType for this database transaction
   * 
   * @param statementType int type: One of the static STATEMENT_TYPE_ integers describing the type of this
   *          statement
   */
  public void setStatementType(int statementType) {
    // Accepts only -1 to 6, the range of the STATEMENT_TYPE_ constants.
    if (statementType < STATEMENT_TYPE_UNKNOWN || statementType > STATEMENT_TYPE_MERGE) {
      throw new IllegalArgumentException("Invalid statement type: " + statementType);
    }
    setInt(STATEMENT_TYPE, statementType);
  }

  public InputProps getInputProps() {
    return inputProps;
  }

  public ResultProps getResultProps() {
    return getProp(RESULT, ResultProps.class);
  }

  public ResultSetProps getResultSetProps() {
    return getProp(RESULT_SET, ResultSetProps.class);
  }

  /**
   * Returns the connection profile for the database transaction
   * 
   * @return connectionProfileSetup ConnectionProfileSetup
   */
  public ConnectionProfileSetup getConnectionProfileSetup(IAppSessionGyro sessionGyro) {
    // The first successful lookup is cached for the life of this object. Later changes to the
    // profile name or the server setup are not seen.
    if (cachedConnectionProfileSetup != null) {
      return cachedConnectionProfileSetup;
    }
    String profileName = getConnectionProfileName();

    String errMessage;
    if (profileName != null) {
      // sessionGyro must be an AppSessionGyro; any other IAppSessionGyro throws ClassCastException
      // here.
      IServerApplicationSetupPropCnr[] setup = ((AppSessionGyro)sessionGyro).getAppFactory().getServerApplicationSetup(DatabasePlugin.PLUGIN_ID);
      // When no setup is registered for the plug-in, the method returns null without logging.
      if (setup == null) {

        return null;
      }
      // The search stops at the first profile found. Setups of another class are logged and
      // skipped.
      for (IServerApplicationSetupPropCnr s : setup) {
        if (s instanceof ConnectionProfilesSetup) {
          ConnectionProfilesSetup profilesSetup = (ConnectionProfilesSetup)s;

          ConnectionProfileSetup profileSetup = profilesSetup.getConnectionProfileSetup(profileName);
          if (profileSetup != null) {
            cachedConnectionProfileSetup = profileSetup;

            return profileSetup;
          }
        } else {
          ILog.SEVERE(getClass(), "Unknown database plug-in connection profiles setup class: " + s.getClass().getName());
        }
      }

      errMessage = "Connection profile \"" + profileName + "\n for database transaction not found";
    } else {
      // Reached when no connection profile name is set.
      errMessage = "Connection profile name not defined: " + this;
    }
    ILog.SEVERE(getClass(), errMessage);
    return null;
  }

}
