/*
 * Maps a single SQL result to a VSField, found through the VSFieldReference stored under VSFIELD.
 * onResolved and onBroken cache the resolved field, and getVSField falls back to the reference's
 * target when nothing is cached. The suggested value type for that field is fixed at Long. Virtual
 * space lookups delegate to the VSParticipant under VIRTUALSPACE, and an optional CLASS reference
 * supplies an IUpdateProcessor; value and state events are ignored.
 */
package com.galvedor.db.prop;

import com.galvedor.Value;
import com.galvedor.db.api.IUpdateProcessor;
import com.galvedor.event.IPostEventProcessing;
import com.galvedor.gyro.IAppSessionGyro;
import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.GProp;
import com.galvedor.prop.IClassInstantiationAtResolve;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.IVSComponent;
import com.galvedor.prop.vs.IVSComponentState;
import com.galvedor.prop.vs.IVSFieldListener;
import com.galvedor.prop.vs.IVSParticipant;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSFieldReference;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VSRelativeReference;
import com.galvedor.prop.vs.VirtualSpace;

/**
 * An SQL result mapped to a VSField.
 */
public class ResultProps extends PropCnr implements
        IClassInstantiationAtResolve,
        IVSFieldListener,
        IVSParticipant {
    private VSField vsField;
    public ResultProps() {
    }
    public ResultProps(Atom name) {
        super(name);
    }
    @Override
    public ResultProps clone() {
        ResultProps result;
        try {
            // The superclass clone here declares CloneNotSupportedException, so it is wrapped in
            // InternalError to keep clone free of checked exceptions.
            result = (ResultProps) super.clone();
            // Clearing the cache keeps the copy from pointing at the original's resolved field
            // until its own reference resolves.
            result.vsField = null;
            return result;
        } catch (final CloneNotSupportedException e) {
            throw new InternalError("Shouldn't be", e);
        }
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
    @Override
    public String getParticipantDescription() {
        return getDescription();
    }
    @Override
    public String getParticipantType() {
        return "SQL Result";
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
    public VSFieldReference getVSFieldReference() {
        return getProp(Atom.VSFIELD, VSFieldReference.class);
    }
    public VSField getVSField() {
        // Resolution order is the cached field first, then the reference's current target, and
        // null when no VSFIELD reference is stored.
        return vsField != null
                ? vsField
                : getVSFieldReference() != null
                        ? getVSFieldReference().getVSTarget()
                        : null;
    }
    @Override
    public Value.Type getBestVSFieldValueType(VSRelativeReference<?> relativeReference) {
        // The suggested type is Long whatever reference asks and whatever column type the result
        // holds.
        return Value.Type.Long;
    }
    @Override
    public void onResolved(VSRelativeReference<?> relativeReference, VSField vsField) {
        this.vsField = vsField;
    }
    @Override
    public void onBroken(VSRelativeReference<?> relativeReference, VSField vsField) {
        // Unlike the sibling props, the cache is cleared without comparing the broken field to the
        // cached one, so any break notice empties it.
        this.vsField = null;
    }
    @Override
    public void onStateChanged(VSField vsFieldSource, IVSComponentState.State state, boolean fromUserEvent) {
        // does nothing..
    }
    @Override
    public void onParentStateChanged(IVSComponent vsComponentSource, IVSComponentState.State state, boolean fromUserEvent) {
        // does nothing..
    }
    @Override
    public void onValueChanged(VSField vsField, Value newValue, GProp<?> oldValue, IPostEventProcessing post) {
        // does nothing for us...
    }
    public ClassReference getClassReference() {
        return getProp(Atom.CLASS, ClassReference.class);
    }
    public IUpdateProcessor getResultProcessor() {
        // Null when no CLASS reference is stored; otherwise the runtime instance is cast to
        // IUpdateProcessor.
        final ClassReference classReference = getClassReference();
        if (classReference != null)
            return (IUpdateProcessor) classReference.getRuntimeInstance(IUpdateProcessor.class);
        return null;
    }
    @Override
    public void onVirtualSpaceVirtualized(IAppSessionGyro appSessionGyro,
            VirtualSpace virtualSpace) {
    }

}
