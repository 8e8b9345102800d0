package com.galvedor.db.api;

import com.galvedor.actionactor.ActionActorException;
import com.galvedor.db.prop.InputProps;
import com.galvedor.sql.NamedParameterStatement;

import java.sql.SQLException;

/**
 * Call back interface to provide input to a {@link NamedParameterStatement}
 */
public interface IQueryStatementInput {

  /**
   * Called when input is requested for the statement
   *
   * @param statement the statement to provide the input to
   * @param inputProps the input properties
   * @throws ActionActorException
   * @throws SQLException
   */
  void onInputRequested(NamedParameterStatement statement, InputProps inputProps) throws ActionActorException, SQLException;
}
