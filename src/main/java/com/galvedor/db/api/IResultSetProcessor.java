package com.galvedor.db.api;

import com.galvedor.db.prop.ResultSetProps;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Call back interface to process a {@link ResultSet}
 * @see IResultSetRowProcessor
 */
public interface IResultSetProcessor {

  /**
   * Called when a {@link ResultSet} has been created.
   * 
   * Returning a IResultSetRowProcessor as a return value from this call back indicates that the caller
   * is to iterate the result set and call the IResultSetRowProcessor back for each row in the result set.
   * When the returned value is <code>null</code> no call backs for rows will be issued.
   *
   * @param requestProps the result set properties
   * @param resultSet the created result set
   * @return a IResultSetRowProcessor or <code>null</code>
   */
  IResultSetRowProcessor onResultSetCreated(ResultSetProps requestProps, ResultSet resultSet) throws SQLException;
}
