// Stand-in for the application server's PasswordProp: a prop holding a password text.
package com.galvedor.prop;

public class PasswordProp extends GProp<String> {

  public PasswordProp(Atom name, String password) {
    super(name, password);
  }

  @Override
  public String toString() {
    return getReferencePropName() + " (password)";
  }
}
