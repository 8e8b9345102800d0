/*
 * Translates integer JDBC type codes from java.sql.Types into their constant names, for example
 * for logging or display. A static initializer fills one shared map once, when the class is
 * initialized, and getSQLDataTypeString only reads from it. Codes that were never registered come
 * back as null.
 */
package com.galvedor.db;

import java.util.HashMap;

public class SQLDataTypesHelper {

	/**
	 * Keyed by the boxed java.sql.Types code. It is written only inside the static block below,
	 * and after class initialization all callers share it read-only.
	 */
	private static final HashMap<Integer, String> typeNames = new HashMap<>();

	static {
	    typeNames.put(java.sql.Types.BIT, "BIT");
	    typeNames.put(java.sql.Types.TINYINT, "TINYINT");
	    typeNames.put(java.sql.Types.SMALLINT, "SMALLINT");
	    typeNames.put(java.sql.Types.INTEGER, "INTEGER");
	    typeNames.put(java.sql.Types.BIGINT, "BIGINT");
	    typeNames.put(java.sql.Types.FLOAT, "FLOAT");
	    typeNames.put(java.sql.Types.REAL, "REAL");
	    typeNames.put(java.sql.Types.DOUBLE, "DOUBLE");
	    typeNames.put(java.sql.Types.NUMERIC, "NUMERIC");
	    typeNames.put(java.sql.Types.DECIMAL, "DECIMAL");
	    typeNames.put(java.sql.Types.CHAR, "CHAR");
	    typeNames.put(java.sql.Types.VARCHAR, "VARCHAR");
	    typeNames.put(java.sql.Types.LONGVARCHAR, "LONGVARCHAR");
	    typeNames.put(java.sql.Types.DATE, "DATE");
	    typeNames.put(java.sql.Types.TIME, "TIME");
	    typeNames.put(java.sql.Types.TIMESTAMP, "TIMESTAMP");
	    typeNames.put(java.sql.Types.BINARY, "BINARY");
	    typeNames.put(java.sql.Types.VARBINARY, "VARBINARY");
	    typeNames.put(java.sql.Types.LONGVARBINARY, "LONGVARBINARY");
	    // Registering NULL lets a NULL type code return the string "NULL", which a caller can tell
	    // apart from the null returned for an unknown code.
	    typeNames.put(java.sql.Types.NULL, "NULL");
	    typeNames.put(java.sql.Types.OTHER, "OTHER");
	    typeNames.put(java.sql.Types.JAVA_OBJECT, "JAVA_OBJECT");
	    typeNames.put(java.sql.Types.DISTINCT, "DISTINCT");
	    typeNames.put(java.sql.Types.STRUCT, "STRUCT");
	    typeNames.put(java.sql.Types.ARRAY, "ARRAY");
	    typeNames.put(java.sql.Types.BLOB, "BLOB");
	    typeNames.put(java.sql.Types.CLOB, "CLOB");
	    typeNames.put(java.sql.Types.REF, "REF");
	    typeNames.put(java.sql.Types.DATALINK, "DATALINK");
	    typeNames.put(java.sql.Types.BOOLEAN, "BOOLEAN");

	    //------------------- JDBC 4.0 types ------------------- 
	    typeNames.put(java.sql.Types.ROWID, "ROWID"); // -8
	    typeNames.put(java.sql.Types.NCHAR, "NCHAR"); // -15
	    typeNames.put(java.sql.Types.NVARCHAR, "NVARCHAR"); // -9
	    typeNames.put(java.sql.Types.LONGNVARCHAR, "LONGNVARCHAR"); // -16
	    typeNames.put(java.sql.Types.NCLOB, "NCLOB"); // 2011
	    typeNames.put(java.sql.Types.SQLXML, "SQLXML"); // 2009

	    //------------------- JDBC 4.2 types ------------------- 
	    typeNames.put(java.sql.Types.REF_CURSOR, "REF_CURSOR"); // 2012
	    typeNames.put(java.sql.Types.TIME_WITH_TIMEZONE, "TIME_WITH_TIMEZONE"); // 2013
	    typeNames.put(java.sql.Types.TIMESTAMP_WITH_TIMEZONE, "TIMESTAMP_WITH_TIMEZONE"); // 2014
	}

	/**
	 * For example, java.sql.Types.VARCHAR returns "VARCHAR", while a driver-specific code that is
	 * not registered above returns null, so callers must handle a null result.
	 */
	public static String getSQLDataTypeString(int sqlType) {

		// The int is autoboxed to Integer for the lookup, and HashMap.get returns null when no
		// entry has that key.
		return typeNames.get(sqlType);
	}
}
