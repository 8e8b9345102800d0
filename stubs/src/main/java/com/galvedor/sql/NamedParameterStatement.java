// Stand-in for the application server's NamedParameterStatement: a prepared statement whose parameters are named ":name".
package com.galvedor.sql;

import com.galvedor.IntArrayList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class NamedParameterStatement {

  private final Map<String, IntArrayList> indicies = new LinkedHashMap<>();
  private final PreparedStatement statement;

  /** Each ":name" outside quotes (not "::") becomes a "?" parameter. */
  public NamedParameterStatement(Connection connection, String sql) throws SQLException {
    StringBuilder parsed = new StringBuilder();
    char quote = 0;
    int position = 0;
    for (int i = 0, n = sql.length(); i < n; i++) {
      char c = sql.charAt(i);
      if (quote != 0) {
        quote = c == quote ? 0 : quote;
      } else if (c == '\'' || c == '"') {
        quote = c;
      } else if (c == ':' && i + 1 < n && sql.charAt(i + 1) == ':') {
        parsed.append(c);
        c = sql.charAt(++i);
      } else if (c == ':' && i + 1 < n && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
        int end = i + 2;
        while (end < n && Character.isJavaIdentifierPart(sql.charAt(end))) {
          end++;
        }
        indicies.computeIfAbsent(sql.substring(i + 1, end), name -> new IntArrayList()).add(++position);
        i = end - 1;
        c = '?';
      }
      parsed.append(c);
    }
    statement = connection.prepareStatement(parsed.toString());
  }

  /** Each name's 1-based parameter positions. */
  public Map<String, IntArrayList> getIndiciesMap() {
    return indicies;
  }

  public PreparedStatement getPreparedStatement() {
    return statement;
  }
}
