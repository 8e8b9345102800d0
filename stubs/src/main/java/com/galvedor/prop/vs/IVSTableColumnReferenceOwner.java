// Stand-in for the application server's IVSTableColumnReferenceOwner: gives the table that a column reference names a column of.
package com.galvedor.prop.vs;

public interface IVSTableColumnReferenceOwner {

  VSReferenceOwnerData<VSTable, VSTableReference> getVSTableReferenceOwnerData();

  VSTable getVSTable(VSTableColumnReference reference);
}
