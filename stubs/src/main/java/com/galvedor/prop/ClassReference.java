// Stand-in for the application server's ClassReference: names a class that is instantiated at run time.
package com.galvedor.prop;

public class ClassReference extends GProp<String> {

  public ClassReference(Atom name, String className) {
    super(name, className);
  }

  /** A new instance of the named class, loaded with the context class loader; it must be of the type. */
  public <X> X getRuntimeInstance(Class<X> type) {
    String className = getPropValue();
    Object instance;
    try {
      instance = Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | LinkageError e) {
      throw new IllegalStateException("Class reference " + className + " cannot be instantiated", e);
    }
    if (!type.isInstance(instance)) {
      throw new IllegalStateException("Class reference " + className + " is not a " + type.getName());
    }
    return type.cast(instance);
  }
}
