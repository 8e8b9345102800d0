/*
 * Holds a SQL query statement's input variable definitions as child props and binds their live
 * values to a NamedParameterStatement. In bind, each named parameter is looked up as an
 * InputVariable of the same name. Its VSField is swapped for the session's virtualized
 * counterpart, and the value is converted by the variable's declared SQL type and set at every
 * index where the parameter occurs. Virtual space lookups delegate to the VSParticipant stored
 * under VIRTUALSPACE. An optional CLASS reference supplies a runtime IQueryStatementInput.
 */
package com.galvedor.db.prop;

import com.galvedor.IntArrayList;
import com.galvedor.Value;
import com.galvedor.db.api.IQueryStatementInput;
import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.IClassInstantiationAtResolve;
import com.galvedor.prop.ValueConversionException;
import com.galvedor.prop.vs.IVSParticipant;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VSVariables;
import com.galvedor.prop.vs.VirtualSpace;
import com.galvedor.server.gyro.AppSessionGyro;
import com.galvedor.sql.NamedParameterStatement;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;

/**
 * A collection of {@link InputVariable}.
 */
public class InputProps extends VSVariables implements IClassInstantiationAtResolve, IVSParticipant
	{
	public InputProps()
		{
		}
	public InputProps(Atom name)
		{
		super(name);
		}
	@Override
	public InputProps clone()
		{
		return (InputProps) super.clone();
		}
	/**
	 * The parent is cast without a check, so a parent of another type raises ClassCastException,
	 * while a missing parent gives null.
	 */
	public DatabaseProps getDatabaseProps()
		{
		return (DatabaseProps) getParent();
		}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription()
		{
		return getString(Atom.DESCR);
		}
	public InputVariable[] getInputVariables()
		{
		return getProps(InputVariable.class);
		}
	/**
	 * Linear scan over the child variables in getProps order; the first name match wins and null
	 * means no match. A null variableName throws NullPointerException from equals.
	 */
	public InputVariable getInputVariable(String variableName)
		{
		for (InputVariable inputVariable:getInputVariables())
			if (variableName.equals(inputVariable.getVariableName()))
				return inputVariable;
		return null;
		}
	@Override
	public String getParticipantDescription()
		{
		return getDescription();
		}
	@Override
	public String getParticipantType()
		{
		return "SQL query statement input";
		}
	@Override
	public VSParticipant getVSReference(Atom name)
		{
		// name is ignored; every reference resolves to the VIRTUALSPACE participant.
		return getInputVSParticipant();
		}
	@Override
	public VirtualSpace getVirtualSpace()
		{
		// Null when no participant is stored under VIRTUALSPACE, so callers must handle a null
		// virtual space.
		VSParticipant p = getInputVSParticipant();
		return p != null ? p.getVirtualSpace() : null;
		}
	public VSParticipant getInputVSParticipant()
		{
		return getProp(Atom.VIRTUALSPACE, VSParticipant.class);
		}
	/**
	 * Binds the virtualized VSField values to the statement parameters.
	 * @return the names of the variables that have no VSField mapping
	 */
	public String[] bind(AppSessionGyro appSessionGyro, NamedParameterStatement namedParameterStatement)
		throws SQLException, ValueConversionException
		{
		PreparedStatement statement = namedParameterStatement.getPreparedStatement();
		ArrayList<String> unboundVariables = new ArrayList<String>();
		// Each entry maps one parameter name to all the positions it occupies in the statement.
		// For example, a name used twice maps to two indices, and both receive the same converted
		// value.
		for (Map.Entry<String,IntArrayList> indexEntry:namedParameterStatement.getIndiciesMap().entrySet())
			{
			String variableName = indexEntry.getKey();
			InputVariable inputProp = getInputVariable(variableName);
			// A parameter with no definition aborts the whole bind, whereas a definition without a
			// VSField only gets recorded and skipped below.
			if (inputProp == null)
				throw new SQLException("Input variable definition '"+variableName+"' not found database transaction definition");
			VSField vsField = inputProp.getVSField();
			if (vsField == null)
				{
				unboundVariables.add(variableName);
				continue;
				}
			// The design-time VSField is replaced by the session's virtualized instance, so the
			// bound value is the one held in this AppSessionGyro rather than the shared
			// definition.
			VSField activeVSField = (VSField) appSessionGyro.getVirtualizedVSComponent(vsField);
			if (activeVSField == null)
				throw new SQLException("Input variable definition '"+variableName+"' mapped to VSField '"+vsField.getReferencePropName()+"' does not have a virtualized counterpart");
			int expectedSQLDataType = inputProp.getSQLDataType();
			// Types.NULL is also what getSQLDataType returns when no TYPE was stored, so a
			// variable whose type was never set is rejected here.
			if (expectedSQLDataType == Types.NULL) // 0x0
				throw new SQLException("Input variable definition '"+variableName+"' has no SQL value type assigned");
			switch (expectedSQLDataType)
				{
				// Date, time and timestamp skip the Value.Type mapping and use the raw value's own
				// SQL conversions, then the type-specific setters.
				case Types.DATE: // 91
					java.sql.Date date = activeVSField.getRawValue().toSQLDate();
					for (int index:indexEntry.getValue().toArray())
						statement.setDate(index, date);
					break;
				case Types.TIME: // 92
					java.sql.Time time = activeVSField.getRawValue().toSQLTime();
					for (int index:indexEntry.getValue().toArray())
						statement.setTime(index, time);
					break;
				case Types.TIMESTAMP: // 93
					java.sql.Timestamp timestamp = activeVSField.getRawValue().toSQLTimestamp();
					for (int index:indexEntry.getValue().toArray())
						statement.setTimestamp(index, timestamp);
					break;
				default:
					// Every other SQL type must map to a Value.Type, and a missing mapping aborts
					// the bind. Its value is fetched in that type and passed to setObject with the
					// SQL type.
					Value.Type vsType = Value.typeFromSQLType(expectedSQLDataType);
					if (vsType == null)
						throw new SQLException("Input variable definition '"+variableName+"' has no SQL type '"+inputProp.getSQLDataTypeString()+"' mapping to a Value.Type");
					Object value = activeVSField.getValue(vsType);
					// The scale comes from a BigDecimal value and is 0 for anything else; for
					// example 12.50 gives scale 2, so the decimal digits reach the driver.
					int scale = value instanceof BigDecimal ?((BigDecimal) value).scale():0;
					for (int index:indexEntry.getValue().toArray())
						statement.setObject(index, value, expectedSQLDataType, scale);
					break;
				}
			}
		// Lists only the parameters whose definitions have no VSField, in map iteration order; the
		// array is empty when every parameter was bound.
		return unboundVariables.toArray(new String[unboundVariables.size()]);
		}
	public ClassReference getClassReference()
		{
		return getProp(Atom.CLASS, ClassReference.class);
		}
	public IQueryStatementInput getInputProvider()
		{
		// Null when no CLASS reference is stored; otherwise the reference supplies the runtime
		// instance cast to IQueryStatementInput.
		ClassReference classReference = getClassReference();
		if (classReference != null)
			return (IQueryStatementInput) classReference.getRuntimeInstance(IQueryStatementInput.class);
		return null;
		}
	@Override
	public void onVirtualSpaceVirtualized(IAppSessionGyro appSessionGyro, VirtualSpace virtualSpace)
		{
		}
	}
