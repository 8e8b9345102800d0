package com.galvedor.db.actionactor;

import com.galvedor.ILog;
import com.galvedor.LocaleInfo;
import com.galvedor.Value;
import com.galvedor.actionactor.AbstractSettings;
import com.galvedor.actionactor.ActionActorException;
import com.galvedor.actionactor.IActionActor;
import com.galvedor.db.api.IQueryStatementInput;
import com.galvedor.db.api.IResultSetProcessor;
import com.galvedor.db.api.IResultSetRowProcessor;
import com.galvedor.db.api.IUpdateProcessor;
import com.galvedor.db.api.RowInfo;
import com.galvedor.db.prop.ConnectionProfileSetup;
import com.galvedor.db.prop.DatabaseActionTXPNode;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.db.prop.DatabaseTransactionReference;
import com.galvedor.db.prop.InputProps;
import com.galvedor.db.prop.ResultProps;
import com.galvedor.db.prop.ResultSetColumnProp;
import com.galvedor.db.prop.ResultSetProps;
import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropException;
import com.galvedor.prop.ValueConversionException;
import com.galvedor.prop.vs.VSAction;
import com.galvedor.prop.vs.VSActionTXProcess;
import com.galvedor.prop.vs.VSColumnHeader;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSRow;
import com.galvedor.prop.vs.VSRows;
import com.galvedor.prop.vs.VSTable;
import com.galvedor.prop.vs.VSWorkUnit;
import com.galvedor.prop.vs.VirtualSpace;
import com.galvedor.server.gyro.AppSessionGyro;
import com.galvedor.sql.NamedParameterStatement;
import com.galvedor.txp.impl.AbstractActionActorTXPNode;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs one SQL statement per transaction node. With result set properties it is a query whose rows
 * can go to a VSTable or a row processor. Otherwise it is an update whose count goes to the result
 * properties.
 */
public class DatabaseActionActor implements IActionActor<DatabaseActionActor.Settings>
{
	private final VSAction vsAction;
	private final DatabaseActionActor.Settings settings;

	public DatabaseActionActor(VSAction vsAction, DatabaseActionActor.Settings settings) {
		this.vsAction = vsAction;
		this.settings = settings;
	}

	@Override
	public AbstractActionActorTXPNode<DatabaseActionActor.Settings> newTXPNode(
		final VSActionTXProcess process, final VSAction action, final DatabaseActionActor.Settings settings
	)
		throws ClassNotFoundException, ActionActorException
	{
		final DatabaseProps databaseProps = settings.getDatabaseProps();
		if (databaseProps == null) {
			throw new ActionActorException(
				"Failed creating a new Databasea transaction Action Actor instance, the database properties are undefined"
			);
		}

		final ConnectionProfileSetup connectionProfileSetup = databaseProps.getConnectionProfileSetup(process.getAppGyro());
		if (connectionProfileSetup == null) {
			throw new ActionActorException("Failed locating connection profile setup");
		}

		final ResultSetProps resultSetProps = databaseProps.getResultSetProps();
		// Result set properties win. Result properties are only read when there are none, so a
		// setup with both always runs as a query.
		final ResultProps resultProps = resultSetProps == null ? databaseProps.getResultProps() : null;
		if (resultProps == null && resultSetProps == null) {
			throw new ActionActorException("Inconsistent database transaction: missing result and result set properties");
		}

		// The cast requires the process to run with the server-side session gyro.
		final AppSessionGyro appSessionGyro = (AppSessionGyro) process.getAppGyro();

		return
			new DatabaseActionTXPNode(process, settings, connectionProfileSetup.getConnectionPool())
		{
			private NamedParameterStatement statement;

			@Override
			protected void prepare() throws Exception {

				// Kept in a field so onCleanup can close it even when execute never runs.
				NamedParameterStatement namedParameterStatement =
					this.statement = new NamedParameterStatement(this.getConnection(), databaseProps.getSQLStatement());

				InputProps inputProps = databaseProps.getInputProps();
				// The custom input provider runs after binding, so it sees the bound parameters
				// and can still change them.
				inputProps.bind(appSessionGyro, namedParameterStatement);

				IQueryStatementInput inputProvider = inputProps.getInputProvider();
				if (inputProvider != null) {
					inputProvider.onInputRequested(namedParameterStatement, inputProps);
				}

				VirtualSpace virtualSpace = null;
				if (resultSetProps != null) {
					virtualSpace = resultSetProps.getVirtualSpace();
				}
				else
				if (resultProps != null) {
					virtualSpace = resultProps.getVirtualSpace();
				}

				if (virtualSpace != null) {

					// The session's virtualized copy is registered, not the shared definition.
					virtualSpace = appSessionGyro.getVirtualizedVirtualSpace(virtualSpace, true);

					process.addTransactionContainer(virtualSpace);
				}
			}

			@Override
			public void execute() throws Exception {
				long remainingTime = this.getProcess().getRemainingTime();

				//-----------------------------------------------------------------------------
				// Configure the prepared statement.
				//-----------------------------------------------------------------------------
				try (PreparedStatement preparedStatement = statement.getPreparedStatement()) {

					// Long.MAX_VALUE means the process has no time limit, so the driver's default
					// timeout is kept. Otherwise milliseconds are rounded down to seconds with a
					// floor of one. For example, 2500 ms gives 2 s and 300 ms gives 1 s rather
					// than 0, which would mean no limit.
					if (remainingTime != Long.MAX_VALUE) {
						// Timeout in seconds, at least one second, also when no time remains
						preparedStatement.setQueryTimeout(remainingTime > 0 ? Math.max(1, (int)(remainingTime / 1000)) : 1);
					}

					//-----------------------------------------------------------------------------
					// Determine the ResultSet and execute the prepared statement.
					//-----------------------------------------------------------------------------
					if (resultSetProps != null) {

						// Per JDBC, rows beyond this limit are dropped without notice.
						preparedStatement.setMaxRows(resultSetProps.getMaximumRowCount());

						//-----------------------------------------------------------------------------
						// Execute the query statement using the executeQuery API.
						//-----------------------------------------------------------------------------
						try (ResultSet resultSet = preparedStatement.executeQuery()) {

							//-----------------------------------------------------------------------------
							// Process the resulting ResultSet.
							//-----------------------------------------------------------------------------
							processResultSet(statement, resultSetProps, resultSet);
						}
					}
					else {
						//-----------------------------------------------------------------------------
						// Execute the non-query statement using the executeUpdate API.
						//-----------------------------------------------------------------------------
						long result = preparedStatement.executeUpdate();

						// The int row count from executeUpdate is widened to long.
						processUpdateResult(preparedStatement, resultProps, result);
					}
				}
			}

			@Override
			protected void onCleanup() {

				// Taking and nulling the field under the lock makes only one cleanup call close
				// the statement. Closing a statement that execute already closed has no effect per
				// JDBC.
				synchronized (this) {
					// Allow for the cleanup of our PreparedStatement
					NamedParameterStatement statement = this.statement;
					this.statement = null;

					if (statement != null) {
						// Cleanup our PreparedStatement
						try {
							// A failure to close is ignored so the base cleanup below still runs.
							statement.getPreparedStatement().close();
						}
						catch (SQLException e) {
							// Ignored
						}
					}
				}
				
				super.onCleanup();
			}

			private void processUpdateResult(PreparedStatement statement, ResultProps resultProps, long result) throws Exception {

				VSField resultField = resultProps.getVSField();
				if (resultField != null) {

					// The virtualized field is resolved before the custom processor, so a missing
					// field fails before the processor is called.
					VSField virtualizedField = (VSField) appSessionGyro.getVirtualizedVSComponent(resultField);
					if (virtualizedField == null) {
						throw new ActionActorException("Virtualized result VSField not found: " + resultField);
					}
					resultField = virtualizedField;
				}

				IUpdateProcessor resultProcessor = resultProps.getResultProcessor();
				// SQL errors are wrapped without logging. Any other failure is logged as SEVERE
				// and then wrapped. Either way the result field is not written.
				if (resultProcessor != null) {
					try {
						resultProcessor.onResult(resultProps, statement, result);
					}
					catch (SQLException e) {
						throw new ActionActorException("SQL error", e);
					}
					catch (Throwable e) {
						ILog.SEVERE(
							this.getClass(),
							"Custom IResultProcessor failed for database transaction",
							"Database transaction = " + databaseProps,
							"VSAction = " + action,
							e
						);
						throw new ActionActorException("Custom IResultProcessor failed for database transaction", e);
					}
				}

				if (resultField != null) {
					try {
						resultField.set_Long(result, databaseProps);
					}
					catch (ValueConversionException e) {
						// A count that cannot be stored is shown as a message on the field instead
						// of failing the transaction.
						resultField.setMessage(e);
					}
				}
			}

			private void processResultSet(
				NamedParameterStatement statement, ResultSetProps resultSetProps, ResultSet resultSet
			)
				throws Exception
			{
				try {

					// Called once before any row is read. It may return a row processor, or null
					// to skip per-row callbacks.
					IResultSetProcessor resultSetProcessor = resultSetProps.getResultSetProcessor();
					IResultSetRowProcessor resultSetRowProcessor = null;
					if (resultSetProcessor != null) {

						try {
							resultSetRowProcessor = resultSetProcessor.onResultSetCreated(resultSetProps, resultSet);
						}
						catch (SQLException e) {
							// Rethrown unchanged so the outer catch wraps it as an SQL error
							// without logging it.
							throw e;
						}
						catch (Throwable e) {
							ILog.SEVERE(
								this.getClass(),
								"Custom IResultSetProcessor failed for database transaction",
								"Database transaction = " + databaseProps,
								"VSAction = " + action,
								e
							);
							throw new ActionActorException("Custom IResultSetProcessor failed for database transaction", e);
						}
					}

					VSTable vsTable = resultSetProps.getVSTable();
					if (vsTable != null) {
						//
						// The database result is to be written to a VSTable.
						//

						// The VSAction is virtualized so force getting the virtualized VSTable
						VSTable virtualizedTable = (VSTable) appSessionGyro.getVirtualizedVSComponent(vsTable);
						if (virtualizedTable == null) {
							throw new ActionActorException("Virtualized result VSTable not found: " + vsTable);
						}
						vsTable = virtualizedTable;

						ResultSetColumnProp[] columnProps = resultSetProps.getColumns();

						LocaleInfo localeInfo = appSessionGyro.getEnvironment().getLocale();
						//------------------------------------------------------------------------------
						// Create the VSField and Value arrays.
						//------------------------------------------------------------------------------
						VSColumnHeader[] columnHeaders = vsTable.getColumnHeaders();

						// These arrays are indexed by VS table column. The column props are
						// indexed by result set column configuration.
						final int columnCount = columnHeaders.length;
						final VSField[] fields = new VSField[columnCount];
						final Value[] rowDefaultValues = new Value[columnCount];
						final Value[] rowValues = new Value[columnCount];

						//------------------------------------------------------------------------------
						// Build the header mapping between the result set columns and the VS table.
						//------------------------------------------------------------------------------
						final Value.Type[] valueTypes = new Value.Type[columnCount];
						final int[] headerColumnMapping = new int[columnCount];
						final Atom[] columnAtoms = new Atom[columnCount];
						{
							int c;

							VSRow header = vsTable.getHeader();

							// From the resultSet columns lookup the corresponding column in the VSTable
							for (c = columnProps.length; --c >= 0; ) {

								// Not found in the table unless assigned below
								headerColumnMapping[c] = -1;

								VSColumnHeader columnHeader = columnProps[c].getVSColumn();
								if (columnHeader != null) {
									//
									// SQL Result set columns are sent to a particular VS table column.
									//
									VSColumnHeader vsColumnHeader =
										header.getProp(columnHeader.getPropAtom(), VSColumnHeader.class);

									if (vsColumnHeader == null) {
										// This is an incorrect configuration the VSTable is missing a column that must be known
										throw new ActionActorException(
											"Virtualized result VSTable column not found: " + columnHeader
										);
									}
									headerColumnMapping[c] = vsColumnHeader.getColumnIndex();

									valueTypes[c] = vsColumnHeader.getValueType();
								}
							}

							for (c = columnCount; --c >= 0; ) {
								// Each column's empty value serves as the default and as the
								// initial row value.
								rowDefaultValues[c] = rowValues[c] = columnHeaders[c].createEmptyValue();

								// Fields are named by position: "0", "1", "2" and so on.
								columnAtoms[c] = Atom.get(Integer.toString(c));
							}
						}

						//------------------------------------------------------------------------------
						// Build the header mapping between the result set columns and the DB result set.
						//------------------------------------------------------------------------------
						final int resultSetColumnCount = columnProps.length;
						final Object[] resultSetValues = new Object[resultSetColumnCount];
						final int[] resultSetColumnMapping = new int[resultSetColumnCount];
						{
							int c;
							for (c = resultSetColumnCount; --c >= 0; ) {

								// The configured index is zero-based and JDBC's is one-based. An
								// unassigned index of -1 becomes 0 and is rejected below.
								int resultSetColumnIndex = 1 + columnProps[c].getColumnIndex();

								if (resultSetColumnIndex <= 0) {
									// This is an incorrect configuration the result set is missing a column that must be known
									throw new ActionActorException(
										"Database transaction result set column at zero-based index " + c + " is not assigned an SQL column index"
									);
								}
								resultSetColumnMapping[c] = resultSetColumnIndex;
							}
						}

						//------------------------------------------------------------------------------
						// Process the result set.
						//------------------------------------------------------------------------------
						boolean clearBeforeUpdate = resultSetProps.doOverwrite();
						if (clearBeforeUpdate) {
							//
							// Clear the table.
							//
							vsTable.clear();
						}

						//
						// Start the VSTable work unit
						//
						VSWorkUnit vsTableWU = new VSWorkUnit(vsTable);
						// endWork runs in the finally block, so the work unit is closed even when
						// a row fails.
						vsTableWU.beginWork();
						try {
							RowInfo rowInfo = null;

							//------------------------------------------------------------------------------
							// Process the result rows.
							//------------------------------------------------------------------------------
							for (int resultSetRowIndex = 0; resultSet.next(); resultSetRowIndex++) {

								// The row processor can stop before a row is loaded. Rows already
								// written stay in the table.
								if (resultSetRowProcessor != null && !resultSetRowProcessor.doContinueRowProcessing(
										resultSetProps, resultSetRowIndex, resultSet
									)
								) {
									break;
								}

								//
								// Load the result set row into an array of Java objects
								//
								for (int i = resultSetColumnCount; --i >= 0; ) {

									int resultSetColumnIndex = resultSetColumnMapping[i];
	
									if (resultSetColumnIndex >= 0) {
										Value.Type valueType = valueTypes[i];
	
										Object value = resultSetValues[i] = resultSet.getObject(resultSetColumnIndex);
	
										rowValues[i] = Value.ofType(value, valueType, localeInfo);
	
										// Value.ofType returning null means the SQL value could
										// not be converted. It is reported as an SQL error.
										if (rowValues[i] == null) {
											throw new SQLException("Conversion failed between SQL value '" + value + "' to Value.Type." + valueType);
										}
									}
								}

								if (resultSetRowProcessor != null) {
									//
									// Pass the result set row, in the form of an inspectable array of Objects. The rowProcessor is free to modify
									// rowValues array and the resultSetValues array.
									//
									if (rowInfo == null) {
										// One RowInfo is built and then re-initialized for each
										// row. It shares the row arrays, so the processor's edits
										// to rowValues reach the writing step below.
										rowInfo =
											new RowInfo(
												resultSetProps,
												vsTable,
												resultSet,
												headerColumnMapping,
												valueTypes,
												resultSetColumnMapping,
												resultSetValues,
												rowValues
											);
									}
									else {
										rowInfo.initialize(
											headerColumnMapping,
											valueTypes,
											resultSetColumnMapping,
											resultSetValues,
											rowValues
										);
									}
									try {
										// The processor may clear a value to null. A new row then
										// gets the column's empty value, and an existing row keeps
										// its field.
										resultSetRowProcessor.processRow(rowInfo);
									}
									catch (SQLException e) {
										throw e;
									}
									catch (Throwable e) {
										ILog.SEVERE(
											this.getClass(),
											"Custom IResultSetRowProcessor failed for database transaction",
											"Database transaction = " + databaseProps,
											"VSAction = " + action,
											e
										);
										throw new ActionActorException("Custom IResultSetRowProcessor failed for database transaction", e);
									}
								}

								// Sets the fields to null
								{
									// The fields array is reused across rows, so it is reset
									// before each one.
									for (int i = fields.length; --i >= 0; ) {
										fields[i] = null;
									}

									VSRows vsRows = vsTable.getRowsContainer();

									// Always take the tree lock before the rows lock. Taking them
									// in the opposite order elsewhere risks a deadlock.
									synchronized (vsRows.getTreeLock()) {

										synchronized (vsRows) {

											// Load the existing VSRow when overwriting
											VSRow vsRow = clearBeforeUpdate ? vsRows.getRow(resultSetRowIndex) : null;

											boolean vsRowExisted = vsRow != null;

											if (vsRow == null) {
												//
												// No existing row: create a new one.
												//
												vsRow = vsRows.createRow();
											}

											// Create any new or update any existing fields
											for (int c = columnCount; --c >= 0; ) {

												int vsColumnIndex = headerColumnMapping[c];

												if (vsColumnIndex >= 0) {
													//
													// The result set contains a column that needs to be loaded
													//

													Value rowValue = rowValues[c];

													// On an existing row, a null value leaves the
													// current field untouched.
													if (vsRowExisted) {
														//
														// An existing row is to be updated. Only a non-null value gets added to the row causing its field to
														// get updated
														//
														if (rowValue != null) {
															VSField field = vsRow.getField(c);

															if (field != null) {
																field.setValue(rowValue, true, databaseProps);
															}
															else {
																field = vsRow.createField(rowValue);

																vsRow.insertField(field, vsColumnIndex, null);
															}
														}
														// else leave the actual value unchanged
													}
													else {
														//
														// Loaded fields are being prepared for a new row
														//
														// The rowValue can be null if the row processor cleared it
														if (rowValue == null) {
															// On a new row, a cleared value falls back to the
															// column default.
															rowValue = rowDefaultValues[c];
														}

														// The virtualized field is assigned the converted value
														fields[vsColumnIndex] = vsRow.createField(rowValue);
													}
												}
											}

											// Every position must hold a field before the loop
											// below, because that loop dereferences each field.
											if (!vsRowExisted) {
												//
												// A new row must be inserted. Add empty values for each of the missing columns.
												//
												for (int i = columnCount; --i >= 0; ) {
													if (fields[i] == null) {
														fields[i] = vsRow.createField(columnHeaders[i].createEmptyValue());
													}
												}

												//
												// Extend the row count up to this row index.
												//
												vsRows.addEmptyRowsToCount(resultSetRowIndex);

												//
												// Add the fields to the new row
												//
												// Fields are renamed to their positional atoms in
												// column order before being added to the row.
												for (int i = 0, n = fields.length; i < n; i++ ) {
													VSField field = fields[i];

													field.renameProp2(columnAtoms[i]);
	
													vsRow.addProp(field);
												}

												// Append the new row to the VSRows container
												vsRows.insertProp(vsRow, resultSetRowIndex);
											}
										}
									}
								}
							}
						}
						finally {
							//
							// End the VSTable work unit.
							//
							vsTableWU.endWork();
						}
					}
					else
					if (resultSetRowProcessor != null) {

						try {
							// The loop body is empty. Iteration stops at the last row, when
							// doContinueRowProcessing returns false, or when processRow returns
							// false.
							for (int resultSetRowIndex = 0;
								resultSet.next()
									&&
								resultSetRowProcessor.doContinueRowProcessing(resultSetProps, resultSetRowIndex, resultSet)
									&&
								resultSetRowProcessor.processRow(resultSetProps, resultSetRowIndex, resultSet);
								resultSetRowIndex++
							)
							{
								// processing rows
							}
						}
						catch (SQLException e) {
							throw e;
						}
						catch (Throwable e) {
							ILog.SEVERE(
								this.getClass(),
								"Custom IResultSetRowProcessor failed for database transaction",
								"Database transaction = " + databaseProps,
								"VSAction = " + action,
								e
							);

							throw new ActionActorException("Custom IResultSetRowProcessor failed for database transaction", e);
						}
					}
				}
				catch (ValueConversionException e) {
					// Every checked failure leaves as an ActionActorException carrying the
					// original cause.
					throw new ActionActorException("Value conversion error", e);
				}
				catch (PropException e) {
					throw new ActionActorException("VS property error", e);
				}
				catch (SQLException e) {
					throw new ActionActorException("SQL error", e);
				}
			}
		};
	}

	@Override
	public String getDefaultDescription() {
		return "Database transaction";
	}

	@Override
	public String getDescription() {
		// Falls back to the default description when none is configured.
		return this.settings.getString(Atom.DESCR, this.getDefaultDescription());
	}

	@Override
	public String getEnabledState(IAppSessionGyro appSessionGyro, VSAction vsAction) {
		// Returns null when the action can run, otherwise a message describing the same problems
		// newTXPNode rejects.
		DatabaseProps databaseProps = this.settings.getDatabaseProps();

		if (databaseProps == null) {

			return "Failed creating a new Databasea transaction Action Actor instance, the database properties are undefined";
		}

		ConnectionProfileSetup connectionProfileSetup =
			databaseProps.getConnectionProfileSetup(vsAction.getVirtualSpace().getAppSessionGyro());

		if (connectionProfileSetup == null) {

			return "Failed locating connection profile setup";
		}

		ResultProps resultProps = databaseProps.getResultProps();
		ResultSetProps resultSetProps = databaseProps.getResultSetProps();

		return resultProps == null && resultSetProps == null
			? "Inconsistent database transaction: missing result and result set properties"
			: null;
	}

	@Override
	public boolean doesModifyVirtualSpace() {

		// Always true, because results are written into the virtual space.
		return true;
	}

	@Override
	public VSAction getVSAction() {

		return this.vsAction;
	}

	public static class Settings extends AbstractSettings {

		public Settings() {

		}

		public Settings(Atom key) {

			super(key);
		}

		@Override
		protected IActionActor<Settings> createActor(VSAction vsAction) {

			return new DatabaseActionActor(vsAction, this);
		}

		@Override
		public boolean doesModifyVirtualSpace(VSAction vsaction) {

			return true;
		}

		public DatabaseTransactionReference getDatabaseTransactionReference() {

			return getProp(Atom.REFERENCE, DatabaseTransactionReference.class);
		}

		public DatabaseProps getDatabaseProps() {

			DatabaseTransactionReference reference = this.getDatabaseTransactionReference();

			// Null when no reference is set. The target is cast on the expectation that it is
			// DatabaseProps.
			return reference != null ? (DatabaseProps) reference.getTargetReference() : null;
		}
	}
}
