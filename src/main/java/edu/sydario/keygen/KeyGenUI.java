/*
 * Builds My World license keys from the options chosen in a Swing form and shows them in a text
 * field or writes many of them to a file. The radio buttons and the two editors all report to this
 * panel, through actionPerformed and stateChanged. Any change to a setting clears the key field,
 * so a key on screen always matches the options now shown. getKey reads the current selections
 * each time a key is generated. The date row and the duration row are each visible only while
 * their expiration option is selected.
 */
package edu.sydario.keygen;

import edu.sydario.myworld.app.LicenseKey;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.gui.DateEditorPanel;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * KeyGenUI is the UI component provided by the Key Generator program.  It
 * provides a GUI for easily generating and encoding license keys.
 * 
 * @see     LicenseKey
 */
public class KeyGenUI extends JPanel implements ActionListener, ChangeListener {

    /**
     * The three license type buttons share one ButtonGroup, so exactly one is selected at a time;
     * Test starts selected, and getKey falls back to Licensed when neither Test nor Trial is
     * selected.
     */
    private JRadioButton _testButton;
    private JRadioButton _trialButton;
    private JRadioButton _licensedButton;
    private JRadioButton _fixedDateButton;
    /**
     * Wrapper rows whose visibility actionPerformed toggles; the editors inside them keep their
     * values while hidden.
     */
    private JComponent _datePanel;
    private DateEditorPanel _dateEditor;
    private JRadioButton _durationButton;
    private JComponent _durationPanel;
    private IntegerValueEditorPanel _durationEditor;
    private JRadioButton _unlimitedButton;
    /**
     * Holds the last single key generated, and is emptied whenever a setting changes so it never
     * shows a key for other options.
     */
    private JTextField _outputField;
    private JButton _generateToFileButton;
    private JButton _generateButton;

    /**
     * Constructs a KeyGenUI.
     */
    public KeyGenUI()
    {
        super();

        // Rows stack top to bottom; each row is a horizontal Box ending in glue, so its contents
        // stay at the left edge.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        Box licenseTypeLine = new Box(BoxLayout.X_AXIS);
        Box licenseTypeBox = new Box(BoxLayout.X_AXIS);
        ButtonGroup licenseTypeGroup = new ButtonGroup();
        _testButton = new JRadioButton("Test", true);
        _testButton.addActionListener(this);
        licenseTypeGroup.add(_testButton);
        _trialButton = new JRadioButton("Trial");
        _trialButton.addActionListener(this);
        licenseTypeGroup.add(_trialButton);
        _licensedButton = new JRadioButton("Licensed");
        _licensedButton.addActionListener(this);
        licenseTypeGroup.add(_licensedButton);
        licenseTypeBox.add(_testButton);
        licenseTypeBox.add(Box.createRigidArea(new Dimension(6, 0)));
        licenseTypeBox.add(_trialButton);
        licenseTypeBox.add(Box.createRigidArea(new Dimension(6, 0)));
        licenseTypeBox.add(_licensedButton);
        licenseTypeBox.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(6, 6, 6, 6)),
                "License Type"));
        licenseTypeLine.add(licenseTypeBox);
        licenseTypeLine.add(Box.createHorizontalGlue());

        Box expirationTypeLine = new Box(BoxLayout.X_AXIS);
        Box expirationTypeBox = new Box(BoxLayout.X_AXIS);
        ButtonGroup expirationTypeGroup = new ButtonGroup();
        // Fixed Date starts selected, so on first display the date row is visible and the duration
        // row is hidden.
        _fixedDateButton = new JRadioButton("Fixed Date", true);
        _fixedDateButton.addActionListener(this);
        expirationTypeGroup.add(_fixedDateButton);
        _durationButton = new JRadioButton("Fixed Duration");
        _durationButton.addActionListener(this);
        expirationTypeGroup.add(_durationButton);
        _unlimitedButton = new JRadioButton("Unlimited");
        _unlimitedButton.addActionListener(this);
        expirationTypeGroup.add(_unlimitedButton);
        expirationTypeBox.add(_fixedDateButton);
        expirationTypeBox.add(Box.createRigidArea(new Dimension(6, 0)));
        expirationTypeBox.add(_durationButton);
        expirationTypeBox.add(Box.createRigidArea(new Dimension(6, 0)));
        expirationTypeBox.add(_unlimitedButton);
        expirationTypeBox.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(6, 6, 6, 6)),
                "Expiration Type"));
        expirationTypeLine.add(expirationTypeBox);
        expirationTypeLine.add(Box.createHorizontalGlue());

        _datePanel = new Box(BoxLayout.X_AXIS);
        // The date editor starts at the current date; its change events reach stateChanged and
        // clear the key field.
        _dateEditor = new DateEditorPanel(
            new DateValue(new Date(), DateValue.DATE));
        _dateEditor.addChangeListener(this);
        _datePanel.add(new JLabel("License Expires On:"));
        _datePanel.add(Box.createRigidArea(new Dimension(6, 0)));
        _datePanel.add(_dateEditor);
        _datePanel.add(Box.createHorizontalGlue());
        // Visibility is set from the button state, not hard-coded, so it keeps matching whichever
        // expiration option starts selected.
        _datePanel.setVisible(_fixedDateButton.isSelected());

        _durationPanel = new Box(BoxLayout.X_AXIS);
        _durationEditor = new IntegerValueEditorPanel(45, 1, 65535);
        _durationEditor.getLeftLabel().setText("License Expires After");
        _durationEditor.getRightLabel().setText(" Days");
        _durationEditor.addChangeListener(this);
        _durationPanel.add(_durationEditor);
        _durationPanel.add(Box.createHorizontalGlue());
        _durationPanel.setVisible(_durationButton.isSelected());

        Box outputLine = new Box(BoxLayout.X_AXIS);
        _outputField = new JTextField(14);
        // Capping the maximum size at the preferred size stops BoxLayout from stretching the field
        // across the whole row.
        _outputField.setMaximumSize(_outputField.getPreferredSize());
        outputLine.add(Box.createHorizontalGlue());
        outputLine.add(new JLabel("Key:"));
        outputLine.add(Box.createRigidArea(new Dimension(6, 0)));
        outputLine.add(_outputField);
        outputLine.add(Box.createHorizontalGlue());

        Box buttonLine = new Box(BoxLayout.X_AXIS);
        _generateToFileButton = new JButton("Generate Multiple Keys To File...");
        _generateToFileButton.addActionListener(this);
        _generateButton = new JButton("Generate Key");
        _generateButton.addActionListener(this);
        buttonLine.add(Box.createHorizontalGlue());
        buttonLine.add(_generateToFileButton);
        buttonLine.add(Box.createRigidArea(new Dimension(6, 0)));
        buttonLine.add(_generateButton);

        add(licenseTypeLine);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(expirationTypeLine);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(_datePanel);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(_durationPanel);
        add(Box.createRigidArea(new Dimension(0, 6)));
        // Vertical glue above and below the key row splits any extra height between them, keeping
        // that row centered when the window grows.
        add(Box.createVerticalGlue());
        add(outputLine);
        add(Box.createVerticalGlue());
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(buttonLine);

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    /**
     * Returns the preconfigured LicenseKey object.
     * 
     * @return  the preconfigured LicenseKey object.
     */
    private LicenseKey getKey()
    {
        // A new key object is built from the current selections on each call; nothing is cached
        // between calls.
        LicenseKey.LicenseType licenseType;

        // Determine the license type
        if(_testButton.isSelected()) {
            licenseType = LicenseKey.TEST;
        } else if(_trialButton.isSelected()) {
            licenseType = LicenseKey.TRIAL;
        } else {
            licenseType = LicenseKey.LICENSED;
        }

        // Determine the expiration type
        if(_fixedDateButton.isSelected()) {
            // Copying the time into a new Date gives the key its own Date object instead of the
            // one the editor returned.
            return new LicenseKey.FixedExpirationDate(licenseType,
                new Date(_dateEditor.getDate().getTime()));
        } else if(_durationButton.isSelected()) {
            return new LicenseKey.FixedDuration(licenseType,
                _durationEditor.getValue());
        } else {
            // Reached when neither Fixed Date nor Fixed Duration is selected.
            return new LicenseKey.Unlimited(licenseType);
        }
    }

    /**
     * Handle UI interaction.
     * 
     * @param   event       the generated event.
     */   
    public void actionPerformed(ActionEvent event)
    {
        // Events are told apart by source: the two generate buttons are checked first, and every
        // other source is one of the six radio buttons.
        if(event.getSource() == _generateButton) {
            _outputField.setText(LicenseKey.encode(getKey()));
        } else if(event.getSource() == _generateToFileButton) {
            try {
                // Get the number of keys to generate, but allow the user to
                // cancel the action
                String result = (String)javax.swing.JOptionPane.showInputDialog(
                    this,
                    "Number of Keys to Generate:",
                    "Generate Multiple Keys",
                    javax.swing.JOptionPane.PLAIN_MESSAGE,
                    null,
                    null,
                    "1");
                // If the dialog is cancelled, result is null and parseInt throws; input that is
                // not a number also throws. Either way the catch below ends the action before a
                // file dialog opens. An entry of 0 or a negative number passes this step, and the
                // loop below then writes an empty file.
                int num = Integer.parseInt(result);

                // Ask the user where to write the keys
                javax.swing.JFileChooser fileChooser =
                    new javax.swing.JFileChooser();
                fileChooser.setDialogType(
                    javax.swing.JFileChooser.SAVE_DIALOG);
                fileChooser.setDialogTitle("Save Keys To");
                // The suggested target is keys.txt in the application folder that Platform
                // reports; the user can pick another path.
                fileChooser.setSelectedFile(
                    new File(
                        edu.sydario.myworld.util.Platform.getInstance()
                            .getApplicationFolderPath(),
                        "keys.txt"));
                // Keys are written only when the user approves the save dialog. FileWriter opened
                // this way replaces any existing contents of the chosen file.
                if(fileChooser.showSaveDialog(this) ==
                    javax.swing.JFileChooser.APPROVE_OPTION) {
                    // Write keys to a file
                    PrintWriter out = new PrintWriter(
                        new BufferedWriter(
                            new FileWriter(fileChooser.getSelectedFile())));
                    // getKey runs again for each line, so every key in the file uses the settings
                    // shown when the dialog was confirmed.
                    for(int i = 0; i < num; i++) {
                        out.println(LicenseKey.encode(getKey()));
                    }
                    out.close();
                }
            } catch(Exception e) {
                // Ignore it
            }
        } else {
            // A license type or expiration type change makes any key on screen out of date, so it
            // is cleared before the date and duration rows are shown or hidden to match the new
            // expiration choice.
            _outputField.setText("");
            _datePanel.setVisible(_fixedDateButton.isSelected());
            _durationPanel.setVisible(_durationButton.isSelected());
        }
    }

    /**
     * Handles change events from the editors used to set the expiration
     * date and duration for licenses.
     * 
     * @param   event       the generated event.
     */
    public void stateChanged(ChangeEvent event)
    {
        // Called when the date or the duration editor changes; the key field is cleared for the
        // same reason as for a radio button change.
        _outputField.setText("");
    }
}
