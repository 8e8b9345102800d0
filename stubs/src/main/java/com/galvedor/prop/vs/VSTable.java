// Stand-in for the application server's VSTable: a table with a header row of column headers and a rows container.
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropException;

public class VSTable extends PropCnr implements IVSComponent {

  private static final Atom HEADER = Atom.get("header");
  private static final Atom ROWS = Atom.get("rows");

  public VSTable(Atom name) {
    super(name);
  }

  @Override
  protected void addPredefinedProps() throws PropException {
    super.addPredefinedProps();
    addProp(new VSRow(HEADER));
    addProp(new VSRows(ROWS));
  }

  public VSRow getHeader() {
    return getProp(HEADER, VSRow.class);
  }

  public VSColumnHeader[] getColumnHeaders() {
    return getHeader().getProps(VSColumnHeader.class);
  }

  public VSRows getRowsContainer() {
    return getProp(ROWS, VSRows.class);
  }

  /** Removes every row. */
  public void clear() {
    getRowsContainer().removeAllRows();
  }
}
