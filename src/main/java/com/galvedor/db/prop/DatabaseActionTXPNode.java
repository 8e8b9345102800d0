/*
 * Runs one transaction-process node on a single connection taken from the pool. begin turns
 * auto-commit off, and the node's state then drives the connection's end: setState commits at once
 * on READ_ONLY and rolls back on FAILED, while commit and rollback finish the work explicitly.
 * Every path ends in closeConnection, which clears the field so later steps find no connection.
 */
package com.galvedor.db.prop;

import com.galvedor.ILog;
import com.galvedor.db.actionactor.DatabaseActionActor;
import com.galvedor.jdbc.IDBConnectionPool;
import com.galvedor.prop.vs.VSActionTXProcess;
import com.galvedor.txp.ITXPNode.State;
import com.galvedor.txp.ITXPid;
import com.galvedor.txp.ITXProcess;
import com.galvedor.txp.impl.AbstractActionActorTXPNode;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class DatabaseActionTXPNode extends AbstractActionActorTXPNode<DatabaseActionActor.Settings> {

  private final IDBConnectionPool pool;
  private Connection connection;

  public DatabaseActionTXPNode(VSActionTXProcess vsatx, DatabaseActionActor.Settings settings, IDBConnectionPool pool) {
    super(vsatx, settings);
    this.pool = pool;
  }

  @Override
  public State begin(ITXProcess process, ITXPid correlationID) {
    this.process = process;
    this.pid = correlationID;

    createLogger();
    try {
      // If setAutoCommit fails after the connection was taken, setState(FAILED) rolls it back and
      // closes it.
      connection = pool.getConnection();
      connection.setAutoCommit(false);
    } catch (Throwable e) {
      log().error("Failed to get connection from pool", e);
      setState(State.FAILED);
      return log().returnedState(State.FAILED);
    }
    setState(State.WORKING);
    return log().returnedState(State.WORKING);
  }

  protected Connection getConnection() {
    return connection;
  }

  @Override
  public void forget(ITXProcess process) {
    rollbackWork();
    setState(State.NONE);
    cleanUp();
  }

  @Override
  public State commit(ITXProcess process) {
    if (state == State.FAILED) {
      rollbackWork();
      return log().returnedState(State.FAILED);
    }

    Connection con = connection;
    // Only a node in state OK with an open connection commits; any other state rolls back and
    // becomes FAILED.
    if (state != State.OK || con == null) {
      rollbackWork();
      setState(State.FAILED);
      return log().returnedState(State.FAILED);
    }
    try {
      con.commit();
      setState(State.COMPLETED);
    } catch (Throwable e) {
      log().error("Failed to commit the node work", e);
      rollbackWork();
      setState(State.FAILED);
    } finally {
      cleanUp();
    }
    return log().returnedState(state);
  }

  @Override
  public State rollback(ITXProcess process) {
    Connection con = connection;
    // No connection means nothing is left to undo, so COMPLETED is returned without running
    // cleanUp.
    if (con == null) {
      return log().returnedState(State.COMPLETED);
    }
    try {
      con.rollback();
      setState(State.COMPLETED);
    } catch (SQLException e) {
      log().error("Failed to roll back node work", e);
      setState(State.FAILED);
    } finally {
      cleanUp();
    }
    return log().returnedState(state);
  }

  @Override
  protected void setState(State state) {
    super.setState(state);
    if (state == State.READ_ONLY) {
      commitReadOnly();
    }
    if (state == State.FAILED) {
      rollbackWork();
    }
  }

  protected void commitReadOnly() {
    Connection con = connection;
    if (con == null) {
      return;
    }
    try {
      con.commit();
    } catch (SQLException e) {
      log().error("Failed to commit read only node work", e);
      try {
        con.rollback();
      } catch (SQLException e1) {
        log().error("Failed to rollback read only node work after a failed commit", e1);
      }
      // This call rolls back once more through rollbackWork and closes the connection before the
      // finally block, which then finds null.
      setState(State.FAILED);
    } finally {
      closeConnection();
    }
  }

  private void rollbackWork() {
    Connection con = connection;
    if (con == null) {
      return;
    }
    try {
      con.rollback();
    } catch (SQLException e) {
      log().error("Failed to roll back node work", e);
      // super.setState avoids this class's override, which would call rollbackWork again on the
      // still-set connection.
      super.setState(State.FAILED);
    } finally {
      closeConnection();
    }
  }

  @Override
  protected void onCleanup() {
    closeConnection();
  }

  private void closeConnection() {
    Connection con = null;
    // Swapping under the lock lets only one caller get the connection to close.
    synchronized (this) {
      con = connection;
      connection = null;
    }
    if (con != null) {
      try {
        con.close();
      } catch (SQLException e) {
        ILog.SEVERE(getClass(), "Failed closing connection in database connection pool " + pool.getName(), e);
      }
    }
  }
}
