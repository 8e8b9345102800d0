// Stand-in for the application server's VSRows: the rows container of a table.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropException;

public class VSRows extends PropCnr implements IVSComponent {

  public VSRows(Atom name) {
    super(name);
  }

  public Object getTreeLock() {
    return getTop();
  }

  /** The row at a position, null past the end. */
  public VSRow getRow(int index) {
    return index >= 0 && index < props.size() ? (VSRow)props.get(index) : null;
  }

  /** A new row, not yet in the container. */
  public VSRow createRow() {
    return new VSRow();
  }

  /** Appends empty rows until there are count rows. */
  public void addEmptyRowsToCount(int count) throws PropException {
    while (props.size() < count) {
      addProp(createRow());
    }
  }

  void removeAllRows() {
    props.clear();
  }
}
