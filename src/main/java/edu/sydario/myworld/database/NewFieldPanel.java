/*
 * Builds a dialog body for adding a field to a database, either as an empty field with a chosen
 * name, type, category and, for numbers, units and a missing-value number, or as a copy of an
 * existing field under a new name. Each radio button, combo box and text edit goes through
 * update(), which enables only the controls of the chosen mode and fires a change event.
 * getNewField listens for that event to keep the OK button in step with isComplete(), reads the
 * result through getValue() once OK is pressed, and then asks for another name until the name is
 * unused in the database.
 */
package edu.sydario.myworld.database;

import edu.sydario.myworld.DataCategoryList;
import edu.sydario.myworld.analysis.field.FieldAppearanceType;
import edu.sydario.myworld.analysis.field.FieldResult;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.gui.UnitEditorPanel;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  A component that lets the user create a new empty field for a database,
 *  or, if allowed, duplicate an existing field of that database.
 */
public final class NewFieldPanel extends Box implements ActionListener, ChangeListener {

    /**
     * Stays null when duplication is not offered, and isComplete(), getValue() and update() test
     * it to decide between the copy and empty-field modes.
     */
    private JRadioButton _duplicateFieldButton;
    private JRadioButton _emptyFieldButton;

    private JComboBox _duplicateFieldMenu;
    private JComboBox _typeMenu;
    private JComboBox _categoryMenu;

    private JTextField _nameField;
    private JTextField _duplicateNameField;

    private DoubleValueEditorPanel _nanValueEditor;
    private UnitEditorPanel _unitsEditor;

    private ChangeSupport _changeSupport;

    private Database _database;


	// Static methods.


    public static FieldResult getNewField(Database database, boolean allowDuplicateField) {
        // The OK button is declared final so the anonymous listeners below can reach it.
        final NewFieldPanel panel = new NewFieldPanel(database, allowDuplicateField);
        final JButton ok = new JButton(I18n.getString("dialog.button.ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Closing the dialog through this button is what makes showOptionDialog return the
                // index of the OK option.
                WindowManager.getInstance().returnFromDialog(ok);
            }
        });

        // Sets the starting state before any change event, because the type menu begins with no
        // selection and the button must start disabled.
        ok.setEnabled(panel.isComplete());

        panel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                ok.setEnabled(panel.isComplete());
            }
        });

		int option = WindowManager.getInstance().showOptionDialog(
            panel, I18n.getString("database.newfield.frametitle"),
            JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
            new Object[] {ok, I18n.getString("dialog.button.cancel")}, ok);

        // OK is the first entry of the options array, so index 0 means OK and any other result,
        // closing the window included, cancels.
        if (option != 0)
			return null;

		FieldResult newField = panel.getValue();

        // Repeats until the name is unused: a replacement name may itself collide with another
        // field, so it is checked again against every field.
        while (true) {
            boolean foundDuplicate = false;

		    // We'll test to make sure we haven't ended up with a duplicate
		    // field name.
            for (int j = 0; j < database.getFieldCount(); j++) {
                if (database.getFieldInformation(j).getName().equals(newField.getFieldInformation().getName())) {
                    foundDuplicate = true;
                    break;
                }
            }

            if (!foundDuplicate)
                return newField;

			// Offers the clashing name as the default text, and a null result means the user
			// cancelled this prompt, which abandons the whole operation.
			String name = (String)WindowManager.getInstance().showInputDialog(I18n.getString("database.newfield.dialog.duplicatename.message", newField.getFieldInformation().getName()), I18n.getString("database.newfield.dialog.duplicatename.title"), JOptionPane.PLAIN_MESSAGE, null, null, newField.getFieldInformation().getName());

            if (name == null)
				return null;

			// Builds a renamed copy of the field information rather than renaming the one held by
			// the current result.
			FieldInformationImpl info = new FieldInformationImpl(newField.getFieldInformation());
			info.setName(name);

            // Wraps the renamed information in a new result built from the previous one, so the
            // next pass checks the new name.
            newField = new FieldResult(info, newField);
        }
    }


    // Constructors.


    protected NewFieldPanel(Database database, boolean allowDuplicateField) {
        super(BoxLayout.Y_AXIS);

        _database = database;
        _changeSupport = new ChangeSupport(this);

        ButtonGroup selection = new ButtonGroup();

        // ------------------------------------------------------
        // -- Empty Field Creation Group ---- Start ----------------
        // ---------------------------------------------------------

        Box createBofP = new Box(BoxLayout.LINE_AXIS);

        // Created already selected, so the panel opens in empty-field mode even when the copy
        // option is offered.
        _emptyFieldButton = new JRadioButton(I18n.getString("database.newfield.button.empty"), true);
        _emptyFieldButton.addActionListener(this);

        selection.add(_emptyFieldButton);

        createBofP.add(_emptyFieldButton);
        createBofP.add(Box.createHorizontalGlue());

        Box createP = new Box(BoxLayout.Y_AXIS);

        Box createNameBofP = new Box(BoxLayout.LINE_AXIS);

        JLabel nameLab = new JLabel(I18n.getString("database.newfield.label.name"));

        // The default name uses the field count plus one, so a database with three fields suggests
        // a number of 4.
        _nameField = new JTextField(I18n.getString("database.newfield.defaultname", new Integer(database.getFieldCount() + 1)));

        nameLab.setLabelFor(_nameField);

        // This assures that the field will not overflow into other cells on
        // this panel.
        Dimension idealSize = _nameField.getMaximumSize();
        // Caps the height at the preferred height so the vertical box layout cannot stretch the
        // text field into the rows around it.
        _nameField.setMaximumSize(new Dimension(idealSize.width, _nameField.getPreferredSize().height));
        // Every edit of the name reaches this panel as a change, which runs update() and so
        // refreshes the OK button.
        _nameField.getDocument().addDocumentListener(new DocumentChangeListener(_nameField, this));

        createNameBofP.add(nameLab);
        createNameBofP.add(Box.createRigidArea(new Dimension(6, 0)));
        createNameBofP.add(_nameField);
        createNameBofP.add(Box.createHorizontalGlue());

        Box createTypeBofP = new Box(BoxLayout.LINE_AXIS);

        JLabel typeLab = new JLabel(I18n.getString("database.newfield.label.type"));

        _typeMenu = new MyJComboBox(FieldType.getAllFieldTypes());

        typeLab.setLabelFor(_typeMenu);

        // Starts with no type selected, so isComplete() stays false until the user picks one.
        _typeMenu.setSelectedIndex(-1);
        _typeMenu.addActionListener(this);

        createTypeBofP.add(typeLab);
        createTypeBofP.add(Box.createRigidArea(new Dimension(6, 0)));
        createTypeBofP.add(_typeMenu);
        createTypeBofP.add(Box.createHorizontalGlue());

        Box createCategoryBofP = new Box(BoxLayout.LINE_AXIS);

        JLabel categoryLab = new JLabel(I18n.getString("database.newfield.label.category"));

        _categoryMenu = new MyJComboBox(DataCategoryList.getInstance().getComboBoxModel());

        categoryLab.setLabelFor(_categoryMenu);

        // The first category is preselected, so the category condition in isComplete() holds from
        // the start.
        _categoryMenu.setSelectedIndex(0);
        _categoryMenu.addActionListener(this);

        createCategoryBofP.add(categoryLab);
        createCategoryBofP.add(Box.createRigidArea(new Dimension(6, 0)));
        createCategoryBofP.add(_categoryMenu);
        createCategoryBofP.add(Box.createHorizontalGlue());

        Box createUnitsBofP = new Box(BoxLayout.LINE_AXIS);

        JLabel unitsLab = new JLabel(I18n.getString("database.newfield.label.units"));

        _unitsEditor = new UnitEditorPanel(null);

        unitsLab.setLabelFor(_unitsEditor);
        // Units only apply to number fields, so the editor starts disabled and update() enables it
        // once NUMBER is chosen.
        _unitsEditor.setEnabled(false);

        createUnitsBofP.add(unitsLab);
        createUnitsBofP.add(Box.createRigidArea(new Dimension(6, 0)));
        createUnitsBofP.add(_unitsEditor);
        createUnitsBofP.add(Box.createHorizontalGlue());

        // Starts at NaN and limits input to the float range, because getValue() narrows the number
        // to a Float.
        _nanValueEditor = new DoubleValueEditorPanel(Double.NaN, -Float.MAX_VALUE, Float.MAX_VALUE);

        _nanValueEditor.getLeftLabel().setText(I18n.getString("database.newfield.label.nanvalue"));

        _nanValueEditor.add(Box.createHorizontalGlue());
        _nanValueEditor.setEnabled(false);

        createP.add(createNameBofP);
        createP.add(Box.createRigidArea(new Dimension(0, 10)));
        createP.add(createTypeBofP);
        createP.add(Box.createRigidArea(new Dimension(0, 10)));
        createP.add(createCategoryBofP);
        createP.add(Box.createRigidArea(new Dimension(0, 10)));
        createP.add(createUnitsBofP);
        createP.add(Box.createRigidArea(new Dimension(0, 10)));
        createP.add(_nanValueEditor);

        createP.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0), BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6)), I18n.getString("database.newfield.label.empty"))));
        // ---------------------------------------------------------
        // -- Empty Field Creation Group ---- End  --------------------
        // ---------------------------------------------------------

        add(createBofP);
        add(Box.createRigidArea(new Dimension(0, 4)));
        add(createP);

        // ---------------------------------------------------------
        // -- Duplicate Field Selection Option ---- Start ----------------
        // ---------------------------------------------------------

        if (allowDuplicateField && database.getFieldCount() > 0) {
            Box duplicateBofP = new Box(BoxLayout.LINE_AXIS);

            _duplicateFieldButton = new JRadioButton(I18n.getString("database.newfield.button.duplicate"), false);
            _duplicateFieldButton.addActionListener(this);

            selection.add(_duplicateFieldButton);

            duplicateBofP.add(_duplicateFieldButton);
            duplicateBofP.add(Box.createHorizontalGlue());

            Box createDuplicateP = new Box(BoxLayout.Y_AXIS);

            Box duplicateFieldBofP = new Box(BoxLayout.LINE_AXIS);

            JLabel duplicateLab = new JLabel(I18n.getString("database.newfield.label.duplicatesource"));

            DatabaseFieldComboBoxModel fieldModel = new DatabaseFieldComboBoxModel(_database);
            _duplicateFieldMenu = new MyJComboBox(fieldModel);

            _duplicateFieldMenu.addActionListener(this);

            duplicateFieldBofP.add(duplicateLab);
            duplicateFieldBofP.add(Box.createRigidArea(new Dimension(6, 0)));
            duplicateFieldBofP.add(_duplicateFieldMenu);
            duplicateFieldBofP.add(Box.createHorizontalGlue());

            Box duplicateNameBofP = new Box(BoxLayout.LINE_AXIS);

            JLabel duplicateNameLab = new JLabel(I18n.getString("database.newfield.label.duplicatename"));

            // The default copy name comes from the first selected source field, and
            // actionPerformed rebuilds it whenever the source changes.
            _duplicateNameField = new JTextField(I18n.getString("database.newfield.duplicatedefaultname", _duplicateFieldMenu.getSelectedItem()));

            duplicateNameLab.setLabelFor(_duplicateNameField);

            // This assures that the field will not overflow into other cells on
            // this panel.
            idealSize = _duplicateNameField.getMaximumSize();
            _duplicateNameField.setMaximumSize(new Dimension(idealSize.width, _duplicateNameField.getPreferredSize().height));
            _duplicateNameField.getDocument().addDocumentListener(new DocumentChangeListener(_duplicateNameField, this));

            duplicateNameBofP.add(duplicateNameLab);
            duplicateNameBofP.add(Box.createRigidArea(new Dimension(6, 0)));
            duplicateNameBofP.add(_duplicateNameField);
            duplicateNameBofP.add(Box.createHorizontalGlue());

            createDuplicateP.add(duplicateFieldBofP);
            createDuplicateP.add(Box.createRigidArea(new Dimension(0, 10)));
            createDuplicateP.add(duplicateNameBofP);

            createDuplicateP.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0), BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6)), I18n.getString("database.newfield.label.duplicate"))));
            // ---------------------------------------------------------
            // -- Duplicate Field Selection Option ---- End ----------------
            // ---------------------------------------------------------

            add(Box.createRigidArea(new Dimension(0, 10)));
            add(duplicateBofP);
            add(Box.createRigidArea(new Dimension(0, 4)));
            add(createDuplicateP);
        } else {
            // With a single mode left, its radio button would offer no choice, so it is hidden,
            // and the copy controls stay null.
            _emptyFieldButton.setVisible(false);
            _duplicateFieldButton = null;
            _duplicateFieldMenu = null;
            _duplicateNameField = null;
        }

        // Runs once so the enabled states match the starting selections and listeners see an
        // initial change.
        update();
    }


	// Public methods.


    public boolean isComplete() {
        // Copy mode needs a source field and a non-empty new name, while empty-field mode needs a
        // name, a type and a category.
        if (_duplicateFieldButton != null &&
            _duplicateFieldButton.isSelected()) {
            return (_duplicateFieldMenu.getSelectedItem() != null &&
                    _duplicateNameField.getText().length() > 0);
        } else {
            return (_nameField.getText().length() > 0 &&
                    _typeMenu.getSelectedItem() != null &&
                    _categoryMenu.getSelectedItem() != null);
        }
    }


    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addListener(listener);
    }


    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeListener(listener);
    }


    public FieldResult getValue() {
        if (_duplicateFieldButton != null &&
            _duplicateFieldButton.isSelected()) {
            // Looks up the index of the chosen source field, and that index is used both to read
            // its values and to record it as the source.
            int attribute = _database.getFieldIndex(_duplicateFieldMenu.getSelectedItem());

            FieldInformationImpl info = new FieldInformationImpl(_database.getFieldInformation(attribute));
            info.setName(_duplicateNameField.getText());

            // Copies the source's value for every record into a new array, so the new field starts
            // with the same data as the source.
            Object[] values = new Object[_database.getRecordCount()];
            for (int i = 0; i < _database.getRecordCount(); i++)
                values[i] = _database.getValue(attribute, i);

            FieldResult c = new FieldResult(info, values);
            // Marks the result as a copy and records which database field it came from.
            c.setAppearanceType(FieldAppearanceType.COPY_FROM_SOURCE);
            c.setSource(_database, attribute);
            return c;
        } else {
            FieldInformationImpl info;
            // Only number fields carry units and a missing-value number, and the editor's double
            // is stored as a Float.
            if (_typeMenu.getSelectedItem() == FieldType.NUMBER) {
                info = new FieldInformationImpl(_nameField.getText(), FieldType.NUMBER, _unitsEditor.getUnits(), (String)_categoryMenu.getSelectedItem(), new Float((float)_nanValueEditor.getValue()));
            } else {
                info = new FieldInformationImpl(_nameField.getText(), (FieldType)_typeMenu.getSelectedItem(), null, (String)_categoryMenu.getSelectedItem());
            }

			// An empty field gets one null value per record in the database.
			return new FieldResult(info, new Object[_database.getRecordCount()]);
        }
    }


	// Private methods.


    private void update() {
        // Each control is enabled only in its own mode, and the units and missing-value editors
        // also need NUMBER as the selected type.
        _nameField.setEnabled(_emptyFieldButton.isSelected());
        _typeMenu.setEnabled(_emptyFieldButton.isSelected());
        _categoryMenu.setEnabled(_emptyFieldButton.isSelected());
        _unitsEditor.setEnabled(_emptyFieldButton.isSelected() && _typeMenu.getSelectedItem() == FieldType.NUMBER);
        _nanValueEditor.setEnabled(_emptyFieldButton.isSelected() && _typeMenu.getSelectedItem() == FieldType.NUMBER);

        if (_duplicateFieldButton != null) {
            _duplicateFieldMenu.setEnabled(_duplicateFieldButton.isSelected());
            _duplicateNameField.setEnabled(_duplicateFieldButton.isSelected());
        }

        // Fired after every update, so listeners such as the OK button in getNewField re-check
        // isComplete().
        _changeSupport.fireChange();
    }


    // Event handlers.


    public void actionPerformed(ActionEvent event) {
        // A new source field resets the copy name to a default built from it, while any other
        // action re-runs update().
        if (event.getSource() == _duplicateFieldMenu)
            _duplicateNameField.setText(I18n.getString("database.newfield.duplicatedefaultname", _duplicateFieldMenu.getSelectedItem()));
        else
            update();
    }


    /**
     * Called for name edits through the document listeners, so typing also updates the enabled
     * states and fires a change.
     */
    public void stateChanged(ChangeEvent event) {
        update();
    }
}
