/*
 * Carries one result-set row for row processing: the target VSTable, the ResultSet and its props,
 * the column index and type mappings, and the raw SQL and converted values. The final array fields
 * are never reassigned, so initialize refills their contents in place and the same instance can be
 * reused instead of rebuilt.
 */
package com.galvedor.db.api;

import com.galvedor.Value;
import com.galvedor.db.prop.ResultSetProps;
import com.galvedor.prop.vs.VSTable;

import java.sql.ResultSet;

public class RowInfo {

    public final VSTable table;
    public final ResultSet resultSet;
    public final ResultSetProps resultSetProps;
    public final int[] vsColumnIndicies;
    public final Value.Type[] vsValueTypes;
    public final int[] sqlColumnIndicies;
    public final Object[] sqlValues;
    public final Value[] vsValues;

    public RowInfo(
            ResultSetProps resultSetProps,
            VSTable table,
            ResultSet resultSet,
            int[] vsColumnIndicies,
            Value.Type[] vsValueTypes,
            int[] sqlColumnIndicies,
            Object[] sqlValues,
            Value[] vsValues) {
        this.resultSetProps = resultSetProps;
        this.table = table;
        this.resultSet = resultSet;
        // The three mapping arrays are cloned so the caller's arrays can change without affecting
        // this row, while sqlValues and vsValues are kept by reference and stay shared with the
        // caller.
        this.vsColumnIndicies = vsColumnIndicies.clone();
        this.vsValueTypes = vsValueTypes.clone();
        this.sqlColumnIndicies = sqlColumnIndicies.clone();
        this.sqlValues = sqlValues;
        this.vsValues = vsValues;
    }

    public void initialize(int[] vsColumnIndicies,
            Value.Type[] vsValueTypes,
            int[] sqlColumnIndicies,
            Object[] sqlValues,
            Value[] vsValues) {
        // Each source array is copied from index 0 into the held array; a source longer than the
        // held array makes System.arraycopy throw IndexOutOfBoundsException, and a shorter one
        // leaves the tail entries from the previous fill.
        System.arraycopy(vsColumnIndicies, 0, this.vsColumnIndicies, 0, vsColumnIndicies.length);
        System.arraycopy(vsValueTypes, 0, this.vsValueTypes, 0, vsValueTypes.length);
        System.arraycopy(sqlColumnIndicies, 0, this.sqlColumnIndicies, 0, sqlColumnIndicies.length);
        System.arraycopy(sqlValues, 0, this.sqlValues, 0, sqlValues.length);
        System.arraycopy(vsValues, 0, this.vsValues, 0, vsValues.length);
    }
}
