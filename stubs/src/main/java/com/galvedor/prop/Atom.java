// Stand-in for the application server's Atom: an interned property name.
package com.galvedor.prop;

import java.util.concurrent.ConcurrentHashMap;

public final class Atom {

  private static final ConcurrentHashMap<String, Atom> atoms = new ConcurrentHashMap<>();

  public static final Atom NAME = get("name");
  public static final Atom DESCR = get("description");
  public static final Atom SETTINGS = get("settings");
  public static final Atom INPUT = get("input");
  public static final Atom VIRTUALSPACE = get("virtualSpace");
  public static final Atom CLASS = get("class");
  public static final Atom TYPE = get("type");
  public static final Atom INDEX = get("index");
  public static final Atom NULL = get("null");
  public static final Atom VSFIELD = get("vsField");
  public static final Atom REFERENCE = get("reference");

  private final String name;

  private Atom(String name) {
    this.name = name;
  }

  public static Atom get(String name) {
    return atoms.computeIfAbsent(name, Atom::new);
  }

  @Override
  public String toString() {
    return name;
  }
}
