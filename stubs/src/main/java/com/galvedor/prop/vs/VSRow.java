// Stand-in for the application server's VSRow: a row of a table, its fields at their positions.
package com.galvedor.prop.vs;

import com.galvedor.Value;
import com.galvedor.event.IPostEventProcessing;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropException;

public class VSRow extends PropCnr implements IVSComponent {

  public VSRow() {
  }

  public VSRow(Atom name) {
    super(name);
  }

  /** The field at a position, or null. */
  public VSField getField(int index) {
    VSField[] fields = getProps(VSField.class);
    return index >= 0 && index < fields.length ? fields[index] : null;
  }

  /** A new field, not yet in the row, holding the value. */
  public VSField createField(Value value) {
    return new VSField(value);
  }

  public void insertField(VSField field, int index, IPostEventProcessing post) throws PropException {
    insertProp(field, index);
  }
}
