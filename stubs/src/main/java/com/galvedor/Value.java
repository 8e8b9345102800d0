// Stand-in for the application server's Value: an immutable value of one Value.Type, null when empty.
package com.galvedor;

import com.galvedor.prop.ValueConversionException;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public final class Value {

  public enum Type {
    String, Boolean, Integer, Long, Double, BigDecimal, Date, Time, Timestamp
  }

  private final Type type;
  private final Object object;

  private Value(Type type, Object object) {
    this.type = type;
    this.object = object;
  }

  public Type getType() {
    return type;
  }

  /** The empty value of a type. */
  public static Value empty(Type type) {
    return new Value(type, null);
  }

  /** The value of the object converted to the type (inferred from the object when null), or null when it cannot be converted. */
  public static Value ofType(Object object, Type type, LocaleInfo localeInfo) {
    try {
      Type target = type != null ? type : typeOf(object);
      return new Value(target, convert(object, target));
    } catch (ValueConversionException e) {
      return null;
    }
  }

  /** The Value.Type that holds values of an SQL type, null when none does. */
  public static Type typeFromSQLType(int sqlType) {
    switch (sqlType) {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
        return Type.String;
      case Types.BIT: case Types.BOOLEAN:
        return Type.Boolean;
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
        return Type.Integer;
      case Types.BIGINT:
        return Type.Long;
      case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
        return Type.Double;
      case Types.NUMERIC: case Types.DECIMAL:
        return Type.BigDecimal;
      case Types.DATE:
        return Type.Date;
      case Types.TIME:
        return Type.Time;
      case Types.TIMESTAMP:
        return Type.Timestamp;
      default:
        return null;
    }
  }

  private static Type typeOf(Object object) {
    if (object instanceof Boolean) {
      return Type.Boolean;
    }
    if (object instanceof Integer || object instanceof Short || object instanceof Byte) {
      return Type.Integer;
    }
    if (object instanceof Long) {
      return Type.Long;
    }
    if (object instanceof Double || object instanceof Float) {
      return Type.Double;
    }
    if (object instanceof BigDecimal) {
      return Type.BigDecimal;
    }
    if (object instanceof java.sql.Date || object instanceof LocalDate) {
      return Type.Date;
    }
    if (object instanceof java.sql.Time || object instanceof LocalTime) {
      return Type.Time;
    }
    return object instanceof java.sql.Timestamp || object instanceof LocalDateTime ? Type.Timestamp : Type.String;
  }

  /** Converts an object to the Java class that holds values of the type; null stays null. */
  private static Object convert(Object object, Type type) throws ValueConversionException {
    if (object == null) {
      return null;
    }
    try {
      switch (type) {
        case String:
          return object.toString();
        case Boolean:
          if (object instanceof Boolean) {
            return object;
          }
          if (object instanceof Number && (((Number)object).intValue() == 0 || ((Number)object).intValue() == 1)) {
            return ((Number)object).intValue() == 1;
          }
          if ("true".equalsIgnoreCase(object.toString()) || "false".equalsIgnoreCase(object.toString())) {
            return Boolean.valueOf(object.toString());
          }
          break;
        case Integer:
          return decimal(object).intValueExact();
        case Long:
          return decimal(object).longValueExact();
        case Double:
          return object instanceof Number ? ((Number)object).doubleValue() : Double.parseDouble(object.toString().trim());
        case BigDecimal:
          return decimal(object);
        case Date:
          if (object instanceof java.sql.Date) {
            return ((java.sql.Date)object).toLocalDate();
          }
          if (object instanceof LocalDateTime || object instanceof java.sql.Timestamp) {
            return ((LocalDateTime)convert(object, Type.Timestamp)).toLocalDate();
          }
          return object instanceof LocalDate ? object : LocalDate.parse(notNumber(object));
        case Time:
          if (object instanceof java.sql.Time) {
            return ((java.sql.Time)object).toLocalTime();
          }
          return object instanceof LocalTime ? object : LocalTime.parse(notNumber(object));
        case Timestamp:
          if (object instanceof java.sql.Timestamp) {
            return ((java.sql.Timestamp)object).toLocalDateTime();
          }
          if (object instanceof LocalDate || object instanceof java.sql.Date) {
            return ((LocalDate)convert(object, Type.Date)).atStartOfDay();
          }
          return object instanceof LocalDateTime ? object : LocalDateTime.parse(notNumber(object));
      }
    } catch (RuntimeException e) {
      throw new ValueConversionException("Cannot convert '" + object + "' to Value.Type." + type, e);
    }
    throw new ValueConversionException("Cannot convert '" + object + "' to Value.Type." + type, null);
  }

  private static BigDecimal decimal(Object object) {
    if (object instanceof Boolean) {
      throw new IllegalArgumentException("not a number");
    }
    return object instanceof BigDecimal ? (BigDecimal)object : new BigDecimal(object.toString().trim());
  }

  private static String notNumber(Object object) {
    if (object instanceof Number || object instanceof Boolean) {
      throw new IllegalArgumentException("not a date or time");
    }
    return object.toString().trim();
  }

  public java.sql.Date toSQLDate() throws ValueConversionException {
    Object date = convert(object, Type.Date);
    return date != null ? java.sql.Date.valueOf((LocalDate)date) : null;
  }

  public java.sql.Time toSQLTime() throws ValueConversionException {
    Object time = convert(object, Type.Time);
    return time != null ? java.sql.Time.valueOf((LocalTime)time) : null;
  }

  public java.sql.Timestamp toSQLTimestamp() throws ValueConversionException {
    Object timestamp = convert(object, Type.Timestamp);
    return timestamp != null ? java.sql.Timestamp.valueOf((LocalDateTime)timestamp) : null;
  }

  /** The value converted to a type. */
  public Object get(Type as) throws ValueConversionException {
    return convert(object, as);
  }

  @Override
  public String toString() {
    return object != null ? object.toString() : "";
  }
}
