/*
 * Marks a reference as a database-transaction reference whose target is a DatabaseProps: it
 * reports that reference type and target class, and accepts only DatabaseProps instances, so a
 * null or other prop is rejected.
 */
package com.galvedor.db.prop;

import com.galvedor.prop.Atom;
import com.galvedor.prop.FixedVirtualizedAbstractReference;
import com.galvedor.prop.GProp;
import com.galvedor.prop.IPropReference;

public class DatabaseTransactionReference extends FixedVirtualizedAbstractReference<DatabaseProps> {

	public DatabaseTransactionReference() {
		super();
	}

	public DatabaseTransactionReference(Atom name) {
		super(name);
	}

	public DatabaseTransactionReference(Atom name, String propName) {
		super(name, propName);
	}

	@Override
	public IPropReference.IRefType getReferenceType() {
		return IPropReference.RefType.DatabaseTransaction;
	}

	@Override
	public Class<DatabaseProps> getPropertyClass() {
		return DatabaseProps.class;
	}

	@Override
	public boolean isReferenceValid(GProp<?> prop) {
		return (prop instanceof DatabaseProps);
	}

}
