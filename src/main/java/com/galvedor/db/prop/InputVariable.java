/*
 * Defines one named input of a SQL statement, whose value comes from a VSField and whose declared
 * SQL type is stored under TYPE. The listener callbacks cache the VSField that the reference
 * resolves to, and getVSField prefers that cache, falling back to getVSTarget. The declared SQL
 * type serves two uses: it picks the Value.Type suggested for the referenced field, and
 * InputProps.bind uses it to convert the value.
 */
package com.galvedor.db.prop;

import com.galvedor.Value;
import com.galvedor.db.SQLDataTypesHelper;
import com.galvedor.event.IPostEventProcessing;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.vs.AbstractVSVariable;
import com.galvedor.prop.vs.IVSComponent;
import com.galvedor.prop.vs.IVSComponentState;
import com.galvedor.prop.vs.IVSFieldListener;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSFieldReference;
import com.galvedor.prop.vs.VSRelativeReference;

import java.sql.Types;

/**
 * A statement input variable that may reference a VSField.
 * <p>
 * Without a VSField referent the variable is left unbound.
 */
public class InputVariable extends
	AbstractVSVariable<VSField,VSFieldReference> implements
	IVSFieldListener
	{
	private VSField vsField;
	public InputVariable()
		{
		}
	public InputVariable(Atom name)
		{
		super(name);
		}
	@Override
	public InputVariable clone()
		{
		InputVariable result = (InputVariable) super.clone();
		// The cached field is cleared so the copy does not share the original's resolution. The
		// copy then relies on getVSTarget until its own onResolved arrives.
		result.vsField = null;
		return result;
		}
	public Class<VSField> getVSPropertyClass()
		{
		return VSField.class;
		}
	public Class<VSFieldReference> getVSReferenceClass()
		{
		return VSFieldReference.class;
		}
	public VSField getVSField()
		{
		return vsField != null ? vsField:getVSTarget();
		}
	/**
	 * SQL Data Type of the value represented by this {@link InputVariable}
	 */
	protected boolean setSQLDataType(int sqlTypeOrdinal)
		{
		return setInt(Atom.TYPE, sqlTypeOrdinal);
		}
	/**
	 * @see #setSQLDataType(int)
	 */
	public int getSQLDataType()
		{
		// Types.NULL is the unset marker, and InputProps.bind refuses to bind a variable that
		// still has it.
		return getInt(Atom.TYPE, Types.NULL);
		}
	public String getSQLDataTypeString()
		{
		String result = SQLDataTypesHelper.getSQLDataTypeString(getSQLDataType());
		// The "unknown" fallback keeps error messages readable when the helper has no name for the
		// stored type code.
		return result != null ? result:"unknown";
		}
	@Override
	public String getDescription()
		{
		return getString(Atom.DESCR);
		}
	@Override
	public Value.Type getBestVSFieldValueType(VSRelativeReference<?> relativeReference)
		{
		return Value.typeFromSQLType(getSQLDataType());
		}
	@Override
	public void onResolved(VSRelativeReference<?> relativeReference, VSField vsField)
		{
		this.vsField = vsField;
		}
	@Override
	public void onBroken(VSRelativeReference<?> relativeReference, VSField vsField)
		{
		// Clears the cache only if the broken field is the cached one, so a late break notice for
		// an older field does not drop a newer resolution.
		if (this.vsField == vsField)
			this.vsField = null;
		}
	@Override
	public void onStateChanged(VSField vsFieldSource, IVSComponentState.State state, boolean rippleToParent)
		{
		}
	@Override
	public void onParentStateChanged(IVSComponent vsComponentSource, IVSComponentState.State state, boolean rippleToParent)
		{
		}
	@Override
	public void onValueChanged(VSField vsField, Value newValue, GProp<?> oldValue,
		IPostEventProcessing post)
		{
		}
	}
