package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Superclass for all mouse modes that add new shapes
 */
public abstract class NewShapeMouseMode extends ShapeEditingMouseMode {
    // 0 means ask the user, 1 means always add to existing, and 2 means always create new
    private int _addMultipleOption = 0;

    public NewShapeMouseMode(LayerContainer map, String description,
    Icon icon, Cursor cursor, ShapeLayerEditor editor){
        super(map, description, icon, cursor, editor);
    }

    /**
     * Gives the user the option to create a new shape record if they are
     * creating a new shape part on a shape with existing parts.
     * @param event the mouse pressed event causing the tool to add the new
     * shape
     * @return true if the user was asked to choose
     */
    protected boolean checkForMultipleShapeParts(MouseEvent event){
        boolean isChoosing = false;

        // The dialog only appears when the selected shape already has parts, so adding the first
        // part never prompts. A selected shape is required.
        if(_editor.getSelectedShape().getPartCount() > 0){
            int chosenOption;

            // Don't pop up a dialog if the user selected the "Don't show this again" dialog earlier
            // and a keyboard shortcut (Ctrl + ...) wasn't pressed
            if(_addMultipleOption == 0 || event.isControlDown()){
                isChoosing = true;

                // The option order matters. The checkbox box is index 0 (the "ask" code),
                // addToExistingButton is index 1 and createNewButton is index 2, matching the
                // stored codes.
                Box optionBox = new Box(BoxLayout.LINE_AXIS);

                // Allow the user to choose not to be asked again
                final JCheckBox dontShowAgain = new JCheckBox(
                    I18n.getString("mousemode.newshape.button.dontshowagain")
                );
                ComponentUtils.reduceFontsize(dontShowAgain);
                optionBox.add(dontShowAgain);
                optionBox.add(Box.createHorizontalGlue());

                final JButton addToExistingButton = new JButton(
                    I18n.getString("mousemode.newshape.button.addtoexisting")
                );
                // Custom button options close the dialog themselves through returnFromDialog,
                // passing the button that was chosen.
                addToExistingButton.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent event){
                        WindowManager.getInstance().returnFromDialog(
                            addToExistingButton
                        );
                    }
                });

                final JButton createNewButton = new JButton(
                    I18n.getString("mousemode.newshape.button.createnew")
                );
                createNewButton.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent event){
                        WindowManager.getInstance().returnFromDialog(
                            createNewButton
                        );
                    }
                });

                // Show a dialog confirming that the user wants to create a new shape
                chosenOption = WindowManager.getInstance().showOptionDialog(
                    I18n.getString("mousemode.newshape.dialog.createnew.message"),
                    I18n.getString("mousemode.newshape.dialog.createnew.title"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
                    null, new Object[] { optionBox, addToExistingButton,
                    createNewButton },
                    createNewButton);

                // The returned index is remembered only when the box is ticked. A remembered 0
                // keeps asking next time.
                if(dontShowAgain.isSelected()){
                    _addMultipleOption = chosenOption;
                }
            }else{
                chosenOption = _addMultipleOption;
            }

            // If the user chose to create a new shape record, add one to the editor's shape record list
            if(chosenOption == 2){
                _editor.setSelectedShapeIndex(
                    _editor.getShapeLayer().addRecord(null)
                );
            }

        }
        return isChoosing;
    }

}
