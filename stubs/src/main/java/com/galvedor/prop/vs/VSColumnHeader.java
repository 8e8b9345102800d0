// Stand-in for the application server's VSColumnHeader: a named, typed column in a table's header row.
package com.galvedor.prop.vs;

import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;

import java.util.Arrays;

public class VSColumnHeader extends GProp<Value.Type> implements IVSComponent {

  public VSColumnHeader(Atom name, Value.Type type) {
    super(name, type);
  }

  public Value.Type getValueType() {
    return getPropValue();
  }

  public Value createEmptyValue() {
    return Value.empty(getValueType());
  }

  /** The position in the header row. */
  public int getColumnIndex() {
    return Arrays.asList(getParent().getProps(VSColumnHeader.class)).indexOf(this);
  }
}
