// Stand-in for the application server's IVSFieldListener: the owner of a VSFieldReference.
package com.galvedor.prop.vs;

import com.galvedor.Value;
import com.galvedor.event.IPostEventProcessing;
import com.galvedor.prop.GProp;

public interface IVSFieldListener {

  Value.Type getBestVSFieldValueType(VSRelativeReference<?> relativeReference);

  void onResolved(VSRelativeReference<?> relativeReference, VSField vsField);

  void onBroken(VSRelativeReference<?> relativeReference, VSField vsField);

  void onStateChanged(VSField vsFieldSource, IVSComponentState.State state, boolean fromUserEvent);

  void onParentStateChanged(IVSComponent vsComponentSource, IVSComponentState.State state, boolean fromUserEvent);

  void onValueChanged(VSField vsField, Value newValue, GProp<?> oldValue, IPostEventProcessing post);
}
