// Stand-in for the application server's PropCnr: an ordered container of child props, with typed values by key.
package com.galvedor.prop;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PropCnr extends GProp<Object> {

  protected List<GProp<?>> props = new ArrayList<>();

  public PropCnr() {
    predefine();
  }

  public PropCnr(Atom name) {
    super(name);
    predefine();
  }

  private void predefine() {
    try {
      addPredefinedProps();
    } catch (PropException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Adds the children that every instance has; called by the constructors. */
  protected void addPredefinedProps() throws PropException {
  }

  /** Looks up the predefined children again; called on a clone. */
  protected void getPredefinedProps() {
  }

  public List<GProp<?>> getProps() {
    return props;
  }

  @SuppressWarnings("unchecked")
  public <X> X[] getProps(Class<X> type) {
    return props.stream().filter(type::isInstance).toArray(n -> (X[])Array.newInstance(type, n));
  }

  public GProp<?> getProp(Atom name) {
    for (GProp<?> prop : props) {
      if (prop.getPropAtom() == name) {
        return prop;
      }
    }
    return null;
  }

  public GProp<?> getProp(String name) {
    return getProp(Atom.get(name));
  }

  public <X> X getProp(Atom name, Class<X> type) {
    GProp<?> prop = getProp(name);
    return type.isInstance(prop) ? type.cast(prop) : null;
  }

  public <X> X getProp(String name, Class<X> type) {
    return getProp(Atom.get(name), type);
  }

  /** The first child of a class. */
  public <X> X getProp(Class<X> type) {
    X[] found = getProps(type);
    return found.length > 0 ? found[0] : null;
  }

  /** The prop that a '/'-separated path of names leads to from here, or null. */
  public GProp<?> getPropByPath(String path) {
    GProp<?> prop = this;
    for (String name : path.split("/")) {
      prop = prop instanceof PropCnr ? ((PropCnr)prop).getProp(name) : null;
    }
    return prop;
  }

  /** Inserts a child at a position; a named child must be the only one of its name. */
  public void insertProp(GProp<?> prop, int index) throws PropException {
    if (prop.parent != null) {
      throw new PropException("Prop " + prop + " already belongs to " + prop.parent);
    }
    if (prop.getPropAtom() != null && getProp(prop.getPropAtom()) != null) {
      throw new PropException("Prop " + prop.getPropAtom() + " already exists in " + this);
    }
    if (index < 0 || index > props.size()) {
      throw new PropException("Position " + index + " is outside " + this);
    }
    props.add(index, prop);
    prop.parent = this;
  }

  public void addProp(GProp<?> prop) throws PropException {
    insertProp(prop, props.size());
  }

  public void addProp2(GProp<?> prop) {
    try {
      addProp(prop);
    } catch (PropException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Adds the prop unless one of its name exists; returns the one that stays. */
  public GProp<?> maybeAddProp(GProp<?> prop) throws PropException {
    GProp<?> existing = getProp(prop.getPropAtom());
    if (existing != null) {
      return existing;
    }
    addProp(prop);
    return prop;
  }

  /** Puts the prop in place of the one of its name. */
  public void setProp(GProp<?> prop) throws PropException {
    GProp<?> old = getProp(prop.getPropAtom());
    int index = old != null ? props.indexOf(old) : props.size();
    removeProp2(prop.getPropAtom());
    insertProp(prop, index);
  }

  public boolean removeProp2(Atom name) {
    GProp<?> prop = getProp(name);
    if (prop == null) {
      return false;
    }
    props.remove(prop);
    prop.parent = null;
    return true;
  }

  public boolean removeProp2(String name) {
    return removeProp2(Atom.get(name));
  }

  private Object value(Atom key) {
    GProp<?> prop = getProp(key);
    return prop != null ? prop.getPropValue() : null;
  }

  private boolean setValue(Atom key, Object value) {
    if (getProp(key) != null && Objects.equals(value(key), value)) {
      return false;
    }
    try {
      setProp(new GProp<>(key, value));
    } catch (PropException e) {
      throw new IllegalStateException(e);
    }
    return true;
  }

  public String getString(Atom key, String defaultValue) {
    Object value = value(key);
    return value != null ? value.toString() : defaultValue;
  }

  public String getString(String key, String defaultValue) {
    return getString(Atom.get(key), defaultValue);
  }

  public String getString(Atom key) {
    return getString(key, null);
  }

  public String getString(String key) {
    return getString(key, null);
  }

  public boolean setString(Atom key, String value) {
    return setValue(key, value);
  }

  public boolean setString(String key, String value) {
    return setValue(Atom.get(key), value);
  }

  public int getInt(Atom key, int defaultValue) {
    Object value = value(key);
    return value instanceof Number ? ((Number)value).intValue() : defaultValue;
  }

  public int getInt(String key, int defaultValue) {
    return getInt(Atom.get(key), defaultValue);
  }

  public int getInt(Atom key) {
    return getInt(key, -1);
  }

  public int getInt(String key) {
    return getInt(key, -1);
  }

  public boolean setInt(Atom key, int value) {
    return setValue(key, value);
  }

  public boolean setInt(String key, int value) {
    return setValue(Atom.get(key), value);
  }

  public boolean getBool(Atom key, boolean defaultValue) {
    Object value = value(key);
    return value instanceof Boolean ? (Boolean)value : defaultValue;
  }

  public boolean getBool(String key, boolean defaultValue) {
    return getBool(Atom.get(key), defaultValue);
  }

  public boolean getBool(String key) {
    return getBool(key, false);
  }

  public boolean setBool(Atom key, boolean value) {
    return setValue(key, value);
  }

  public boolean setBool(String key, boolean value) {
    return setValue(Atom.get(key), value);
  }

  /** Disposes of the children first, then of this container. */
  @Override
  public void dispose() {
    for (GProp<?> prop : props) {
      prop.dispose();
    }
    super.dispose();
  }

  /** Copies the children deeply, then looks up the predefined children of the copy. */
  @Override
  public PropCnr clone() throws CloneNotSupportedException {
    PropCnr copy = (PropCnr)super.clone();
    copy.props = new ArrayList<>();
    for (GProp<?> prop : props) {
      GProp<?> child = prop.clone();
      child.parent = copy;
      copy.props.add(child);
    }
    copy.getPredefinedProps();
    return copy;
  }
}
