// Stand-in for the application server's IVSTableListener: the owner of a VSTableReference.
package com.galvedor.prop.vs;

import com.galvedor.Value;
import com.galvedor.event.IPostEventProcessing;
import com.galvedor.prop.GProp;

public interface IVSTableListener {

  void onResolved(VSRelativeReference<?> relativeReference, VSTable vsTable);

  void onBroken(VSRelativeReference<?> relativeReference, VSTable vsTable);

  void onStateChanged(VSTable vsTable, IVSComponentState.State state, boolean fromUserEvent);

  void onSingleSelectionChanged(VSTable vsTable, int rowNumber);

  void onParentStateChanged(IVSComponent vsComponentSource, IVSComponentState.State state, boolean fromUserEvent);

  void onRowAdded(VSRow vsRow, int rowNumber);

  void onRowRemoved(VSRow vsRow, int rowNumber);

  void onRowStateChanged(VSRow vsRow, IVSComponentState.State state, boolean fromUserEvent);

  void onCellStateChanged(VSField vsField, IVSComponentState.State state, boolean fromUserEvent);

  void onCellValueChanged(VSField vsField, Value newValue, GProp<?> oldValue, IPostEventProcessing post);
}
