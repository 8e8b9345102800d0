package com.galvedor.db.api;

import com.galvedor.db.prop.ResultSetProps;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row callbacks returned from IResultSetProcessor.onResultSetCreated. Every method has a default,
 * so an implementer overrides only what it uses.
 */
public interface IResultSetRowProcessor {

  /**
   * Called before a row is being processed.
   * This callback can be used to abort processing of the current row.
   * To abort processing this call returns false, to continue processing it returns true.
   *
   * @param requestProps the result set properties
   * @param rowNr the row number
   * @return a boolean to continue processing (true) or abort processing (false) of the current row
   */
  default boolean doContinueRowProcessing(ResultSetProps requestProps, int rowNr, ResultSet resultSet) throws SQLException {
    return true;
  }

  /**
   * Called once for each row while iterating a ResultSet
   *
   * @param requestProps the result set properties
   * @param rowNr the row number
   * @return a boolean to continue iterating (true) or cancel (false) 
   */
  default boolean processRow(ResultSetProps requestProps, int rowNr, ResultSet resultSet) throws SQLException {
    // The default stops iteration after the first row, so an implementer that wants every row must
    // override this overload and return true.
    return false;
  }

  /**
   * Processes a row described by a {@link RowInfo}
   *
   * @param rowInfo the row data
   */
  default void processRow(RowInfo rowInfo) throws SQLException {
  }

}
