package com.galvedor.db;

/**
 * The plug-in id is this class's package name, com.galvedor.db.
 */
public class DatabasePlugin
{
	/** The plug-in id */
	public static final String PLUGIN_ID = DatabasePlugin.class.getPackage().getName();
}
