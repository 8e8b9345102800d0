// Stand-in for the application server's VSWorkUnit: brackets a batch of changes to a table; here it only counts begin and end.
package com.galvedor.prop.vs;

public class VSWorkUnit {

  private int depth;

  public VSWorkUnit(VSTable table) {
  }

  public void beginWork() {
    depth++;
  }

  public void endWork() {
    depth--;
  }
}
