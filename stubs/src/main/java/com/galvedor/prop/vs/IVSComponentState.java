// Stand-in for the application server's IVSComponentState: the states of a virtual space component.
package com.galvedor.prop.vs;

public interface IVSComponentState {

  enum State {
  }
}
