/*
 * Swing editor in which the user picks one numeric operation from a fixed menu and chooses its
 * operands, keeping the selected menu instance's operand list in step with the controls. Unary and
 * binary operations use the fixed panel with one or two field editors. N-ary operations also show
 * a radio choice between combining the two editors and picking many fields in a selector.
 * actionPerformed switches panel visibility on menu or radio events, and stateChanged reacts to
 * edits in any operand control; both reassign the operands and then notify the listeners
 * registered here.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldSelectionPanel;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel to edit numeric operations.
 */
public class NumericOperationEditorPanel extends Box implements ActionListener, ChangeListener {
    private Database _database;
    private JComboBox _operationMenu;
    /**
     * Row holding the unary symbol, the operand 1 editor, the binary symbol and the operand 2
     * editor. It is hidden while an N-ary operation uses the field selector.
     */
    private JComponent _fixedOperandPanel;
    private JLabel _unaryOperationLabel;
    private FieldNumberOperandEditorPanel _operand1Editor;
    private JLabel _binaryOperationLabel;
    private FieldNumberOperandEditorPanel _operand2Editor;
    private JLabel _nAryOperationLabel;
    private JRadioButton _multipleBinaryButton;
    private JRadioButton _multipleNAryButton;
    /**
     * Holds the radio buttons and the multi-field selector, and is shown only for N-ary
     * operations.
     */
    private JComponent _variableOperandPanel;
    private FieldSelectionPanel _variableOperandSelector;
    private ChangeSupport _changeSupport;

    public NumericOperationEditorPanel(Database database) {
        super(BoxLayout.Y_AXIS);

        _database = database;
        _changeSupport = new ChangeSupport(this);

        // Create operation menu ----------------------------------------------------

        Box operationLayoutPanel = new Box(BoxLayout.LINE_AXIS);

        JLabel operationLabel = new JLabel(I18n
                .getString("database.math.numericoperationeditor.label.operation"));
        // Each menu entry is a single operation instance reused across selections. Operands are
        // set directly on it, and getOperation returns a clone.
        _operationMenu = new MyJComboBox();
        _operationMenu.addItem(new StatisticsOperation.Sum());
        _operationMenu.addItem(new ArithmeticOperation.Subtraction());
        _operationMenu.addItem(new ArithmeticOperation.Multiplication());
        _operationMenu.addItem(new ArithmeticOperation.Division());
        _operationMenu.addItem(new StatisticsOperation.Average());
        _operationMenu.addItem(new StatisticsOperation.Median());
        _operationMenu.addItem(new StatisticsOperation.Minimum());
        _operationMenu.addItem(new StatisticsOperation.Maximum());
        _operationMenu.addItem(new StatisticsOperation.Stdev());

        // Cleared before the listener is attached so that the final setSelectedIndex(0) in the
        // constructor is a real change of selection.
        _operationMenu.setSelectedItem(null);
        _operationMenu.addActionListener(this);
        operationLabel.setLabelFor(_operationMenu);

        operationLayoutPanel.add(operationLabel);
        operationLayoutPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        operationLayoutPanel.add(_operationMenu);
        operationLayoutPanel.add(Box.createHorizontalGlue());

        // Create panel that lets users select the variable number of operands ------

        _variableOperandPanel = new Box(BoxLayout.Y_AXIS);
        {
            Box nAryLayoutPanel = new Box(BoxLayout.LINE_AXIS);
            _nAryOperationLabel = new JLabel("");

            ButtonGroup buttonGroup = new ButtonGroup();
            // Binary mode is preselected, so N-ary operations start with the two operand editors
            // rather than the field selector.
            _multipleBinaryButton = new JRadioButton(I18n
                    .getString("database.math.numericoperationeditor.button.binary"), true);
            _multipleBinaryButton.addActionListener(this);
            buttonGroup.add(_multipleBinaryButton);

            _multipleNAryButton = new JRadioButton(I18n
                    .getString("database.math.numericoperationeditor.button.nary"), false);
            _multipleNAryButton.addActionListener(this);
            buttonGroup.add(_multipleNAryButton);

            nAryLayoutPanel.add(Box.createRigidArea(new Dimension(24, 0)));
            nAryLayoutPanel.add(_nAryOperationLabel);
            nAryLayoutPanel.add(Box.createRigidArea(new Dimension(6, 0)));
            nAryLayoutPanel.add(_multipleBinaryButton);
            nAryLayoutPanel.add(Box.createRigidArea(new Dimension(6, 0)));
            nAryLayoutPanel.add(_multipleNAryButton);
            nAryLayoutPanel.add(Box.createHorizontalGlue());

            Box nAryContentPanel = new Box(BoxLayout.LINE_AXIS);
            _variableOperandSelector = new FieldSelectionPanel(_database);
            // Only fields whose type is numeric can be chosen as N-ary operands.
            _variableOperandSelector.setFilter(new ListFilter() {
                public boolean accept(Object element) {
                    return (element instanceof FieldInformation)
                            && ((FieldInformation) element).getType().isNumeric();
                }
            });
            _variableOperandSelector.addChangeListener(this);
            // Starts hidden to match the preselected binary button.
            _variableOperandSelector.setVisible(_multipleNAryButton.isSelected());
            nAryContentPanel.add(Box.createRigidArea(new Dimension(48, 0)));
            nAryContentPanel.add(_variableOperandSelector);
            nAryContentPanel.add(Box.createHorizontalGlue());
            nAryContentPanel.add(Box.createHorizontalGlue());
            nAryContentPanel.add(Box.createHorizontalGlue());

            _variableOperandPanel.add(nAryLayoutPanel);
            _variableOperandPanel.add(Box.createRigidArea(new Dimension(0, 12)));
            _variableOperandPanel.add(nAryContentPanel);
            _variableOperandPanel.add(Box.createVerticalGlue());
            _variableOperandPanel.setVisible(false);
        }

        // Create panel that lets users select the unary or binary operands --------

        _fixedOperandPanel = new Box(BoxLayout.LINE_AXIS);
        {
            _unaryOperationLabel = new JLabel("");
            ComponentUtils.increaseFontsize(_unaryOperationLabel, 8.0f);

            _operand1Editor = new FieldNumberOperandEditorPanel(_database);
            _operand1Editor.setAllowConstantValue(true);
            _operand1Editor.setShowFieldLabel(false);
            _operand1Editor.addChangeListener(this);

            _binaryOperationLabel = new JLabel("");
            ComponentUtils.increaseFontsize(_binaryOperationLabel, 8.0f);

            _operand2Editor = new FieldNumberOperandEditorPanel(_database);
            _operand2Editor.setAllowConstantValue(true);
            _operand2Editor.setShowFieldLabel(false);
            _operand2Editor.addChangeListener(this);

            _fixedOperandPanel.add(Box.createRigidArea(new Dimension(24, 0)));
            _fixedOperandPanel.add(_unaryOperationLabel);
            _fixedOperandPanel.add(Box.createRigidArea(new Dimension(6, 0)));
            _fixedOperandPanel.add(_operand1Editor);
            _fixedOperandPanel.add(Box.createRigidArea(new Dimension(6, 0)));
            _fixedOperandPanel.add(_binaryOperationLabel);
            _fixedOperandPanel.add(Box.createRigidArea(new Dimension(6, 0)));
            _fixedOperandPanel.add(_operand2Editor);
            _fixedOperandPanel.add(Box.createHorizontalGlue());
        }

        // Assemble the main panel ---------------------------------------------------

        add(operationLayoutPanel);
        add(Box.createRigidArea(new Dimension(0, 12)));
        add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
        add(Box.createRigidArea(new Dimension(0, 12)));
        add(_variableOperandPanel);
        add(_fixedOperandPanel);
        add(Box.createVerticalGlue());

        // Done last because actionPerformed touches the editors and panels created above.
        // Selecting the first operation lays out the panel for it and fires the first change.
        _operationMenu.setSelectedIndex(0);
    }

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeListener(listener);
    }

    /**
     * In N-ary selector mode, returns the first selected field or -1 when none is selected.
     * Otherwise returns operand 1's field index unless it is negative, in which case operand 2's
     * index is returned as is.
     */
    public int getSourceFieldIndex() {
        if (_variableOperandPanel.isVisible() && _multipleNAryButton.isSelected()) {
            int[] indices = _variableOperandSelector.getSelectedFieldIndices();
            return (indices.length > 0) ? indices[0] : -1;
        } else {
            return (_operand1Editor.getFieldIndex() >= 0) ? _operand1Editor.getFieldIndex()
                    : _operand2Editor.getFieldIndex();
        }
    }

    public String getActionDescription() {
        return getSelectedOperation().getLongDescription();
    }

    /**
     * Gives the same text as getActionDescription; both come from the selected operation's long
     * description.
     */
    public String getResultDescription() {
        return getSelectedOperation().getLongDescription();
    }

    public String getShortResultDescription() {
        return getSelectedOperation().getShortDescription();
    }

    public boolean isComplete() {
        return getSelectedOperation().isComplete();
    }

    public NumericOperation getOperation() {
        // Returns a copy of the selected operation.
        return (NumericOperation) getSelectedOperation().clone();
    }

    private NumericOperation getSelectedOperation() {
        return (NumericOperation) _operationMenu.getSelectedItem();
    }

    /**
     * Wraps each selected field index in a FieldNumberOperand that uses that field's NaN value.
     * The shared empty list returned when nothing is selected is only read, since setOperands
     * copies from it.
     */
    private List getVariableOperands() {
        int[] indices = _variableOperandSelector.getSelectedFieldIndices();
        if (indices.length == 0)
            return MyArrayList.EMPTY_LIST;

        List operands = new MyArrayList(indices.length);
        for (int i = 0; i < indices.length; i++)
            operands.add(new FieldNumberOperand(_database, indices[i], _database.getFieldInformation(indices[i]).getNaNValue()));

        return operands;
    }

    /**
     * Handles the operation menu and the two radio buttons. Whatever the source, listeners are
     * notified at the end.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == _operationMenu) {
            NumericOperation operation = getSelectedOperation();
            // Unary case: only the operand 1 editor is shown, with the symbol in front of it.
            if (operation.getType() == NumericOperation.UNARY) {
                _fixedOperandPanel.setVisible(true);
                _operand2Editor.setVisible(false);
                _variableOperandPanel.setVisible(false);

                _unaryOperationLabel.setText(operation.getSymbol());
                _binaryOperationLabel.setText("");

                operation.setOperands(new MyArrayList(new Object[]{_operand1Editor.getOperand()}));

            } else if (operation.getType() == NumericOperation.BINARY) {
                // Binary case: both editors are shown, with the symbol between them.
                _fixedOperandPanel.setVisible(true);
                _operand2Editor.setVisible(true);
                _variableOperandPanel.setVisible(false);

                _unaryOperationLabel.setText("");
                _binaryOperationLabel.setText(operation.getSymbol());

                operation.setOperands(new MyArrayList(new Object[]{_operand1Editor.getOperand(), _operand2Editor.getOperand()}));

            } else {
                // Any other arity is treated as N-ary. The label names the operation, and the
                // radio choice decides which controls supply the operands.
                _nAryOperationLabel.setText(I18n
                        .getString("database.math.numericoperationeditor.label.multioperand",
                                operation.toString()));
                _variableOperandPanel.setVisible(true);
                // Made visible again because an earlier unary selection hides it; binary mode
                // shows both editors.
                _operand2Editor.setVisible(true);

                _unaryOperationLabel.setText("");
                _binaryOperationLabel.setText(operation.getSymbol());

                // The radio state persists across menu changes, so switching to another N-ary
                // operation keeps the previous mode.
                if (_multipleNAryButton.isSelected()) {
                    _variableOperandSelector.setVisible(true);
                    _fixedOperandPanel.setVisible(false);
                    operation.setOperands(getVariableOperands());

                } else {
                    _variableOperandSelector.setVisible(false);
                    _fixedOperandPanel.setVisible(true);
                    operation.setOperands(new MyArrayList(new Object[]{_operand1Editor.getOperand(),
                            _operand2Editor.getOperand()}));
                }
            }
        } else if (event.getSource() == _multipleNAryButton || event.getSource() == _multipleBinaryButton) {
            // The radio buttons sit in the N-ary panel, which is shown only for N-ary operations,
            // so this branch sets operands on an N-ary item.
            if (_multipleNAryButton.isSelected()) {
                _variableOperandSelector.setVisible(true);
                _fixedOperandPanel.setVisible(false);
                getSelectedOperation().setOperands(getVariableOperands());

            } else {
                _variableOperandSelector.setVisible(false);
                _fixedOperandPanel.setVisible(true);
                getSelectedOperation().setOperands(
                        new MyArrayList(new Object[]{_operand1Editor.getOperand(),
                                _operand2Editor.getOperand()}));
            }
        }

        _changeSupport.fireChange();
    }

    /**
     * Called by both operand editors and the field selector. Whichever control changed, it
     * rebuilds the selected operation's operands from the controls currently in use.
     */
    public void stateChanged(ChangeEvent event) {
        NumericOperation operation = getSelectedOperation();
        if (getSelectedOperation().getType() == NumericOperation.UNARY) {
            operation.setOperands(new MyArrayList(new Object[]{_operand1Editor.getOperand()}));
        } else if (getSelectedOperation().getType() == NumericOperation.BINARY
                || _multipleBinaryButton.isSelected()) {
            // Binary operations, and N-ary ones in binary mode, take exactly the two editor
            // operands.
            operation.setOperands(new MyArrayList(new Object[]{_operand1Editor.getOperand(),
                    _operand2Editor.getOperand()}));

        } else {
            // N-ary selector mode takes one operand per selected field.
            operation.setOperands(getVariableOperands());
        }

        _changeSupport.fireChange();
    }

}
