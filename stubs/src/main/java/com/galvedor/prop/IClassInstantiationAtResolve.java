// Stand-in for the application server's IClassInstantiationAtResolve: marks props that instantiate a class reference.
package com.galvedor.prop;

public interface IClassInstantiationAtResolve {
}
