/*
 * Describes one column pulled from a result set: its index, name, optional label, SQL type and
 * nullability, each stored as a prop. The column is bound to a VSColumnHeader inside the VSTable
 * of its parent ResultSetProps, and the table lookup and reference owner data both come from that
 * parent. The header a reference resolves to is cached by onResolved and onBroken, and getVSColumn
 * falls back to getVSTarget. Selection, row and cell events are ignored.
 */
package com.galvedor.db.prop;

import com.galvedor.Value;
import com.galvedor.db.SQLDataTypesHelper;
import com.galvedor.event.IPostEventProcessing;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.vs.AbstractVSVariable;
import com.galvedor.prop.vs.IVSColumnListener;
import com.galvedor.prop.vs.IVSComponent;
import com.galvedor.prop.vs.IVSComponentState;
import com.galvedor.prop.vs.IVSTableColumnReferenceOwner;
import com.galvedor.prop.vs.VSColumnHeader;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSReferenceOwnerData;
import com.galvedor.prop.vs.VSRelativeReference;
import com.galvedor.prop.vs.VSRow;
import com.galvedor.prop.vs.VSTable;
import com.galvedor.prop.vs.VSTableColumnReference;
import com.galvedor.prop.vs.VSTableReference;

import java.sql.Types;

/**
 * An extracted column on a fresh pull from a DB connection.
 */
public class ResultSetColumnProp extends AbstractVSVariable<VSColumnHeader, VSTableColumnReference> implements
        IVSColumnListener,
        IVSTableColumnReferenceOwner {
    /**
     * The label is kept under this plain string key rather than an Atom constant, so
     * setColumnLabel and getColumnLabel must use the same key.
     */
    public static final String COLUMN_LABEL = "columnLabel";
    private VSColumnHeader vsColumnHeader;
    public ResultSetColumnProp() {
    }
    public ResultSetColumnProp(Atom name) {
        super(name);
    }
    @Override
    public ResultSetColumnProp clone() {
        final ResultSetColumnProp result = (ResultSetColumnProp) super.clone();
        // The copy starts without a cached header and resolves its own through the callbacks or
        // getVSTarget.
        result.vsColumnHeader = null;
        return result;
    }
    public ResultSetProps getResultSetProps() {
        return (ResultSetProps) getParent();
    }
    @Override
    public Class<VSColumnHeader> getVSPropertyClass() {
        return VSColumnHeader.class;
    }
    @Override
    public Class<VSTableColumnReference> getVSReferenceClass() {
        return VSTableColumnReference.class;
    }
    @Override
    public VSReferenceOwnerData<VSTable, VSTableReference> getVSTableReferenceOwnerData() {
        // The parent is cast and dereferenced directly, so calling this without a ResultSetProps
        // parent fails, unlike getVSTable which tolerates a null parent.
        return ((ResultSetProps) getParent()).getVSTableReferenceOwnerData();
    }
    @Override
    public VSTable getVSTable(VSTableColumnReference p) {
        final ResultSetProps resultSetProps = (ResultSetProps) getParent();
        // The table is always the parent's resolved VSTable, and null when there is no parent.
        return resultSetProps != null
                ? resultSetProps.getVSTable()
                : null;
    }
    public VSColumnHeader getVSColumn() {
        // Prefers the cached header and otherwise asks the reference for its current target.
        return vsColumnHeader != null
                ? vsColumnHeader
                : getVSTarget();
    }
    protected void setColumnIndex(int index) {
        setInt(Atom.INDEX, index);
    }
    /**
     * The index of this column from the result set.
     */
    public int getColumnIndex() {
        return getInt(Atom.INDEX);
    }
    protected void setColumnName(String columnName) {
        // The column name is the variable name itself, so renaming one renames the other.
        setVariableName(columnName);
    }
    /**
     * The name of this column from the result set (currently a VSTable-object).
     */
    public String getColumnName() {
        return getVariableName();
    }
    /**
     * Sets the optional column label; a null label removes it.
     *
     * @param columnLabel
     */
    protected void setColumnLabel(String columnLabel) {
        // A null label removes the prop instead of storing null, so a cleared label is
        // indistinguishable from one never set.
        if (columnLabel == null)
            removeProp2(COLUMN_LABEL);
        else setString(COLUMN_LABEL, columnLabel);
    }
    public String getColumnLabel() {
        return getString(COLUMN_LABEL);
    }
    protected void setSQLDataType(int sqlTypeOrdinal) {
        setInt(Atom.TYPE, sqlTypeOrdinal);
    }
    public int getSQLDataType() {
        // Types.NULL marks a column whose SQL type was never recorded.
        return getInt(Atom.TYPE, Types.NULL);
    }
    public String getSQLDataTypeString() {
        final String result = SQLDataTypesHelper.getSQLDataTypeString(getSQLDataType());
        return result != null
                ? result
                : "unknown";
    }
    public boolean isNullable() {
        // Nullability defaults to true. setNullable stores only false and removes the prop for
        // true, so only non-nullable columns carry a NULL entry.
        return getBool(Atom.NULL, true);
    }
    protected void setNullable(boolean value) {
        if (value)
            removeProp2(Atom.NULL);
        else setBool(Atom.NULL, false);
    }
    @Override
    public String getDescription() {
        return getString(Atom.DESCR);
    }
    @Override
    public Value.Type getBestVSColumnHeaderValueType(VSRelativeReference<?> relativeReference) {
        // The header's suggested value type follows the column's SQL type, for example DATE maps
        // through Value.typeFromSQLType like any other type.
        return Value.typeFromSQLType(getSQLDataType());
    }
    @Override
    public void onResolved(VSRelativeReference<?> relativeReference, VSColumnHeader vsColumn) {
        vsColumnHeader = vsColumn;
    }
    @Override
    public void onBroken(VSRelativeReference<?> relativeReference, VSColumnHeader vsColumn) {
        // Identity comparison ensures only a break of the currently cached header clears it.
        if (vsColumn == vsColumnHeader)
            vsColumnHeader = null;
    }
    @Override
    public void onStateChanged(VSColumnHeader vsComponentSource, IVSComponentState.State state, boolean fromUserEvent) {
    }
    @Override
    public void onParentStateChanged(IVSComponent vsComponentSource, IVSComponentState.State state, boolean fromUserEvent) {
    }
    @Override
    public void onSingleSelectionChanged(VSColumnHeader vsColumnHeader, int rowNumber) {
        // does nothing
    }
    @Override
    public void onSelectionChanged(VSColumnHeader vsColumnHeader, VSRow vsRow, int rowNumber, boolean selected) {
    }
    @Override
    public void onRowAdded(VSColumnHeader vsColumnHeader, VSRow vsRow, int position) {
        // does nothing
    }
    @Override
    public void onRowRemoved(VSColumnHeader vsColumnHeader, VSRow vsRow, int position) {
        // does nothing
    }
    @Override
    public void onStateChanged(VSColumnHeader vsColumnHeader, VSField vsField, IVSComponentState.State state, boolean fromUserEvent) {
        // does nothing
    }
    @Override
    public void onCellValueChanged(VSColumnHeader vsColumnHeader, VSField vsField, Value newValue, GProp<?> oldValue, IPostEventProcessing post) {
        // does nothing
    }


}
