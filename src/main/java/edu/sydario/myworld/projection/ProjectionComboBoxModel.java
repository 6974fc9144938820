package edu.sydario.myworld.projection;

import edu.sydario.myworld.util.gui.ListModelInternalComboBoxModel;

/**
* The ProjectionComboBoxModel class lets a combo box offer the projections of a ProjectionList,
* following the list as it changes.
*
* @see ProjectionList
*/

public class ProjectionComboBoxModel extends ListModelInternalComboBoxModel {

    public ProjectionComboBoxModel(ProjectionList list) {
        super(list);
    }
}
