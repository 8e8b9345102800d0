package com.galvedor.db.api;

import com.galvedor.db.prop.ResultProps;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Call back interface for the result of an update statement
 */
public interface IUpdateProcessor {

  /**
   * Called with the result of an executed statement
   *
   * @param updateCount the update count of the statement
   */
  void onResult(ResultProps resultProps, PreparedStatement statement, long updateCount) throws SQLException;
}
