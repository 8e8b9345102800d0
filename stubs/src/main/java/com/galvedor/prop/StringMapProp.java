// Stand-in for the application server's StringMapProp: a prop holding a map of strings.
package com.galvedor.prop;

import java.util.HashMap;

public class StringMapProp extends GProp<HashMap<String, String>> {

  public StringMapProp(Atom name) {
    super(name, new HashMap<>());
  }

  public void put(String key, String value) throws PropException {
    if (key == null || value == null) {
      throw new PropException("A string map holds no null key or value");
    }
    getPropValue().put(key, value);
  }

  public HashMap<String, String> getHashMap() {
    return getPropValue();
  }

  @Override
  public StringMapProp clone() throws CloneNotSupportedException {
    StringMapProp copy = (StringMapProp)super.clone();
    copy.setPropValue(new HashMap<>(getPropValue()));
    return copy;
  }
}
