// Stand-in for the application server's VSField: a field holding a Value of its type, and a message.
package com.galvedor.prop.vs;

import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.ValueConversionException;

public class VSField extends GProp<Value> implements IVSComponent {

  private String message;

  public VSField(Atom name, Value.Type type) {
    super(name, Value.empty(type));
  }

  VSField(Value value) {
    super(null, value);
  }

  public Value getRawValue() {
    return getPropValue();
  }

  public Object getValue(Value.Type type) throws ValueConversionException {
    return getPropValue().get(type);
  }

  /** Sets the value converted to this field's type. */
  public void setValue(Value value, boolean fireEvents, Object source) throws ValueConversionException {
    Value.Type type = getPropValue().getType();
    setPropValue(Value.ofType(value.get(type), type, null));
    message = null;
  }

  public void set_Long(long value, Object source) throws ValueConversionException {
    setValue(Value.ofType(value, Value.Type.Long, null), true, source);
  }

  public void setMessage(Exception e) {
    message = e.getMessage();
  }

  public String getMessage() {
    return message;
  }
}
