/*
 * Configures a SQL result set mapped to a VSTable, with its columns as ResultSetColumnProp
 * children, plus an optional maximum row count, an overwrite flag and an optional
 * IResultSetProcessor class. The table reference lives under the "vsTable" key; onResolved and
 * onBroken cache the resolved table, and getVSTable falls back to the reference's target. Child
 * columns rely on getVSTableReferenceOwnerData and getVSTable to find the table holding their
 * headers. Virtual space lookups delegate to the VSParticipant under VIRTUALSPACE, and table, row
 * and cell events are ignored.
 */
package com.galvedor.db.prop;

import com.galvedor.Value;
import com.galvedor.db.api.IResultSetProcessor;
import com.galvedor.event.IPostEventProcessing;
import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.GProp;
import com.galvedor.prop.IClassInstantiationAtResolve;
import com.galvedor.prop.vs.IVSComponent;
import com.galvedor.prop.vs.IVSComponentState;
import com.galvedor.prop.vs.IVSParticipant;
import com.galvedor.prop.vs.IVSTableListener;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VSReferenceOwnerData;
import com.galvedor.prop.vs.VSRelativeReference;
import com.galvedor.prop.vs.VSRow;
import com.galvedor.prop.vs.VSTable;
import com.galvedor.prop.vs.VSTableReference;
import com.galvedor.prop.vs.VSVariables;
import com.galvedor.prop.vs.VirtualSpace;

/**
 * An SQL result set mapped to a VSTable.
 */
public class ResultSetProps extends VSVariables implements
        IClassInstantiationAtResolve,
        IVSParticipant,
        IVSTableListener {
    private VSTable vsTable;
    public ResultSetProps() {
    }
    public ResultSetProps(Atom name) {
        super(name);
    }
    @Override
    public ResultSetProps clone() {
        ResultSetProps result;
        result = (ResultSetProps) super.clone();
        // The copy drops the cached table so it resolves its own rather than sharing the
        // original's.
        result.vsTable = null;
        return result;
    }
    public DatabaseProps getDatabaseProps() {
        return (DatabaseProps) getParent();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return getString(Atom.DESCR);
    }
    public ResultSetColumnProp[] getColumns() {
        // Columns come back in getProps order, which is the order the child props are held.
        return getProps(ResultSetColumnProp.class);
    }
    /**
     * Optional maximum row count of the results, 0 when not set.
     */
    public int getMaximumRowCount() {
        // 0 is the unset value, so a stored maximum of 0 cannot be told apart from no maximum.
        return getInt("maxRowCount", 0);
    }
    @Override
    public String getParticipantDescription() {
        return getDescription();
    }
    @Override
    public String getParticipantType() {
        return "SQL Result Set";
    }
    @Override
    public VSParticipant getVSReference(Atom name) {
        // name is ignored; every reference resolves to the VIRTUALSPACE participant.
        return getTargetVirtualSpaceParticipant();
    }
    @Override
    public VirtualSpace getVirtualSpace() {
        final VSParticipant p = getTargetVirtualSpaceParticipant();
        return p != null
                ? p.getVirtualSpace()
                : null;
    }
    public VSParticipant getTargetVirtualSpaceParticipant() {
        return getProp(Atom.VIRTUALSPACE, VSParticipant.class);
    }
    public VSTableReference getVSTableReference() {
        // The "vsTable" key here must match the one named in getVSTableReferenceOwnerData, or
        // columns and this lookup would refer to different props.
        return getProp("vsTable", VSTableReference.class);
    }
    public VSReferenceOwnerData<VSTable, VSTableReference> getVSTableReferenceOwnerData() {
        // A new descriptor is built on each call, naming this prop as owner of the "vsTable"
        // reference; child columns obtain it through their parent.
        return new VSReferenceOwnerData<>(Atom.get("vsTable"), VSTableReference.class, this);
    }
    public VSTable getVSTable() {
        // Resolution order is the cached table first, then the reference's target, and null when
        // no "vsTable" reference exists.
        return vsTable != null
                ? vsTable
                : getVSTableReference() != null
                        ? getVSTableReference().getVSTarget()
                        : null;
    }
    public boolean doOverwrite() {
        // Reads the "overwrite" flag using getBool's own default when it is absent.
        return getBool("overwrite");
    }
    @Override
    public void onResolved(VSRelativeReference<?> relativeReference, VSTable vsTable) {
        this.vsTable = vsTable;
    }
    @Override
    public void onBroken(VSRelativeReference<?> relativeReference, VSTable vsTable) {
        // Only a break of the table that is currently cached clears it, so a stale notice leaves a
        // newer resolution in place.
        if (vsTable == this.vsTable)
            this.vsTable = null;
    }
    @Override
    public void onStateChanged(VSTable vsTable, IVSComponentState.State state, boolean fromUserEvent) {
        // does nothing
    }
    @Override
    public void onSingleSelectionChanged(VSTable vsTable, int rowNumber) {
    }

    @Override
    public void onParentStateChanged(IVSComponent vsComponentSource, IVSComponentState.State state, boolean fromUserEvent) {
        // does nothing...
    }
    @Override
    public void onRowAdded(VSRow vsRow, int rowNumber) {
        // does nothing
    }
    @Override
    public void onRowRemoved(VSRow vsRow, int rowNumber) {
        // does nothing
    }

    @Override
    public void onRowStateChanged(VSRow vsRow, IVSComponentState.State state, boolean fromUserEvent) {
        // does nothing
    }

    @Override
    public void onCellStateChanged(VSField vsField, IVSComponentState.State state, boolean fromUserEvent) {
        // does nothing
    }
    @Override
    public void onCellValueChanged(VSField vsField, Value newValue, GProp<?> oldValue, IPostEventProcessing post) {
        // does nothing
    }
    public ClassReference getClassReference() {
        return getProp(Atom.CLASS, ClassReference.class);
    }
    public IResultSetProcessor getResultSetProcessor() {
        // Null when no CLASS reference is stored; otherwise the runtime instance is cast to
        // IResultSetProcessor.
        final ClassReference classReference = getClassReference();
        if (classReference != null)
            return (IResultSetProcessor) classReference.getRuntimeInstance(IResultSetProcessor.class);
        return null;
    }
    @Override
    public void onVirtualSpaceVirtualized(IAppSessionGyro appSessionGyro,
            VirtualSpace virtualSpace) {
    }
}
