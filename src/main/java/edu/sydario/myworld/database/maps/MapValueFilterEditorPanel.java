package edu.sydario.myworld.database.maps;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/** Panels which return a MapValueFilterEditorPanel should have a JComboBox
 *  named "MapValueFilterEditorPanel.FilterSelector" which is installed
 *  into the component hierachy.
 */
public abstract class MapValueFilterEditorPanel
		extends JPanel
{
	/**
	 * The filter returned here must be immutable, since MapResultType hands the same instances out
	 * to every map.
	 */
	public abstract MapValueFilter getSelectedFilter();

	public abstract void setSelectedFilter(MapValueFilter filter);


	public abstract void addChangeListener(ChangeListener listener);

	public abstract void removeChangeListener(ChangeListener listener);
}
