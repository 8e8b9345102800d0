// Stand-in for the application server's IPropReference: a prop that refers to another prop.
package com.galvedor.prop;

public interface IPropReference<T> {

  interface IRefType {
  }

  enum RefType implements IRefType {
    DatabaseTransaction
  }

  IRefType getReferenceType();

  Class<T> getPropertyClass();

  boolean isReferenceValid(GProp<?> prop);

  T getTargetReference();
}
