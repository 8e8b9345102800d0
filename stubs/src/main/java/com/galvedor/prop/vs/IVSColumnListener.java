// Stand-in for the application server's IVSColumnListener: the owner of a VSTableColumnReference.
package com.galvedor.prop.vs;

import com.galvedor.Value;
import com.galvedor.event.IPostEventProcessing;
import com.galvedor.prop.GProp;

public interface IVSColumnListener {

  Value.Type getBestVSColumnHeaderValueType(VSRelativeReference<?> relativeReference);

  void onResolved(VSRelativeReference<?> relativeReference, VSColumnHeader vsColumn);

  void onBroken(VSRelativeReference<?> relativeReference, VSColumnHeader vsColumn);

  void onStateChanged(VSColumnHeader vsComponentSource, IVSComponentState.State state, boolean fromUserEvent);

  void onParentStateChanged(IVSComponent vsComponentSource, IVSComponentState.State state, boolean fromUserEvent);

  void onSingleSelectionChanged(VSColumnHeader vsColumnHeader, int rowNumber);

  void onSelectionChanged(VSColumnHeader vsColumnHeader, VSRow vsRow, int rowNumber, boolean selected);

  void onRowAdded(VSColumnHeader vsColumnHeader, VSRow vsRow, int position);

  void onRowRemoved(VSColumnHeader vsColumnHeader, VSRow vsRow, int position);

  void onStateChanged(VSColumnHeader vsColumnHeader, VSField vsField, IVSComponentState.State state, boolean fromUserEvent);

  void onCellValueChanged(VSColumnHeader vsColumnHeader, VSField vsField, Value newValue, GProp<?> oldValue, IPostEventProcessing post);
}
