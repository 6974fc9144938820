package edu.sydario.myworld.database.maps;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/** Panels which return a MapValueFactoryEditorPanel should have a JComboBox
 *  named "MapValueFactoryEditorPanel.FactorySelector" which is installed
 *  into the component hierachy.
 */
public abstract class MapValueFactoryEditorPanel
		extends JPanel
{
	/**
	 * The factory returned here must be immutable, since MapResultType hands the same instances
	 * out to every map.
	 */
	public abstract MapValueFactory getSelectedFactory();

	public abstract void setSelectedFactory(MapValueFactory factory);


	public abstract void addChangeListener(ChangeListener listener);

	public abstract void removeChangeListener(ChangeListener listener);
}
