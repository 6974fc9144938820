package edu.sydario.myworld.gui;

/**
 * A general interface for components to register their need for saving
 * changes.
 */
public interface EditorPanel {

    /**
     * True when there are changes that saveChanges would write.
     */
    public boolean needsSaving();

    public String getConfirmSaveChangesMessage();

    public void saveChanges();

}
