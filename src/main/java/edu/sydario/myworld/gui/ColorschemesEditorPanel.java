/*
 * Shows the gradients of a GradientList in a JList built on that list, with buttons to create,
 * edit, delete and export them. actionPerformed dispatches on the button that fired. New and edit
 * open a GradientEditorPanel in a confirm dialog and add or replace the gradient only on OK.
 * Delete removes the selected entry. Export asks for an overlay color and a file and writes the
 * selected gradient with ColorschemeFileWriter. valueChanged enables the index-based buttons only
 * while a non-random gradient is selected, which those handlers rely on.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.gui.GradientEditorPanel;
import edu.sydario.myworld.database.gui.GradientList;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.layer.io.worldwatcher.ColorschemeFileWriter;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.ColorEditorPanel;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel provides a GUI for editing of the gradients (colorschemes) in a
 * {@link GradientList}.
 * 
 */
public class ColorschemesEditorPanel
	extends JPanel
	implements ActionListener, ListSelectionListener {

	private GradientList _gradientList;

	private JList _gradientListComponent;

	private JButton _newButton, _editButton, _deleteButton, _exportButton;

	public ColorschemesEditorPanel(GradientList gradients) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		_gradientList = gradients;

		Box labelBox = new Box(BoxLayout.LINE_AXIS);
		JLabel labelLabel = new JLabel(I18n.getString("colorschemes.label"));
		ComponentUtils.reduceFontsize(labelLabel);
		labelBox.add(labelLabel);
		labelBox.add(Box.createHorizontalGlue());

		_gradientListComponent = new JList(_gradientList);
		_gradientListComponent.setCellRenderer(Gradient.getRenderer());
		_gradientListComponent.addListSelectionListener(this);
		JScrollPane listScrollPane = new JScrollPane(_gradientListComponent);
		
		// A double click runs the edit button's action only when that button is enabled, so it
		// does nothing when nothing is selected or a random gradient is selected.
		_gradientListComponent.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (evt.getClickCount() == 2 && _editButton.isEnabled()) {
					_editButton.doClick();
				}
			}
		});

		Box buttonBox = new Box(BoxLayout.LINE_AXIS);
		_newButton = new JButton(I18n.getString("colorschemes.button.newgradient"));
		_newButton.addActionListener(this);
		_editButton = new JButton(I18n.getString("colorschemes.button.editgradient"));
		_editButton.addActionListener(this);
		// Edit, delete and export start disabled because nothing is selected yet; valueChanged
		// turns them on.
		_editButton.setEnabled(false);
		_deleteButton = new JButton(I18n.getString("colorschemes.button.deletegradient"));
		_deleteButton.addActionListener(this);
		_deleteButton.setEnabled(false);
		_exportButton = new JButton(I18n.getString("colorschemes.button.export"));
		_exportButton.addActionListener(this);
		_exportButton.setEnabled(false);
		
		buttonBox.add(_newButton);
		buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
		buttonBox.add(_editButton);
		buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
		buttonBox.add(_deleteButton);
		buttonBox.add(Box.createRigidArea(new Dimension(3, 0)));
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(Box.createRigidArea(new Dimension(3, 0)));
		buttonBox.add(_exportButton);
		
		add(labelBox);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(listScrollPane);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(buttonBox);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
	}

	/**
	 * Hands out the result of clone() rather than the list this panel edits.
	 */
	public GradientList getGradients() {
		return (GradientList) _gradientList.clone();
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == _newButton) {
			GradientEditorPanel editor = new GradientEditorPanel();
			editor.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
			int result =
				WindowManager
					.getInstance()
					.showConfirmDialog(
						editor,
						I18n.getString("colorschemes.dialog.newgradient.title"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE);
			if (result == JOptionPane.OK_OPTION) {
				_gradientList.add(editor.getGradient());
			}

		} else if (evt.getSource() == _editButton) {
			int index = _gradientListComponent.getSelectedIndex();
			// The editor works on a clone of the selected gradient, and the list entry is replaced
			// with set only when the dialog returns OK.
			GradientEditorPanel editor =
				new GradientEditorPanel((Gradient) ((Gradient) _gradientList.get(index)).clone());
			editor.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
			int result =
				WindowManager
					.getInstance()
					.showConfirmDialog(
						editor,
						I18n.getString("colorschemes.dialog.newgradient.title"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE);
			if (result == JOptionPane.OK_OPTION) {
				_gradientList.set(index, editor.getGradient());
			}

		} else if (evt.getSource() == _deleteButton) {
			// The delete button is enabled only when selectedIndex >= 0, so getSelectedIndex never
			// returns -1 here.
			_gradientList.remove(_gradientListComponent.getSelectedIndex());

		} else if (evt.getSource() == _exportButton) {
			// The overlay color starts as black and its alpha cannot be edited; the chosen color
			// is written with the gradient.
			ColorEditorPanel overlayColorEditor =
				new ColorEditorPanel(
					Color.black,
					I18n.getString("colorschemes.dialog.export.label.overlaycolor"),
					I18n.getString("colorschemes.dialog.export.dialog.overlaycolor.title"),
					ColorEditorPanel.DONT_EDIT_ALPHA,
					2);
			overlayColorEditor.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));

			// The anonymous accessory reports "wcs" as its extension and carries the overlay color
			// editor, centered between vertical glue, into the file dialog.
			AbstractFileManager.Accessory accessory = new AbstractFileManager.Accessory(BoxLayout.Y_AXIS) {
				public String getFileExtension() {
					return "wcs";
				}
			};
			accessory.add(Box.createVerticalGlue());
			accessory.add(overlayColorEditor);
			accessory.add(Box.createVerticalGlue());
			accessory.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			
			File exportFile =
				AbstractFileManager.getInstance().getNewFile(
					I18n.getString("colorschemes.dialog.export.title"),
					I18n.getString("dialog.save.untitledfilename"),
					accessory);
			// A null file means the dialog produced no file, and nothing is written.
			if (exportFile != null) {
				try {
					ColorschemeFileWriter colorschemeWriter =
						new ColorschemeFileWriter(
							new RandomAccessFile(exportFile, "rw"), I18n.getString("application.name"), 0L);
					// The finally block closes the writer even when writeColorscheme throws. An
					// IOException from the write or from close goes to the error reporter with the
					// target file.
					try {
						colorschemeWriter.writeColorscheme(
							(Gradient) _gradientList.getElementAt(_gradientListComponent.getSelectedIndex()),
							overlayColorEditor.getColor());
					} finally {
						colorschemeWriter.close();
					}

				} catch (IOException e) {
					ErrorReporter
						.getInstance()
						.reportFileWriteException(
							I18n.getString("error.action.writing.colorscheme"), exportFile, e);
				}
			}
		}
	}

	public void valueChanged(ListSelectionEvent evt) {
		// getSelectedIndex returns -1 when nothing is selected. The >= 0 test short-circuits
		// before get is called, so all three buttons are disabled in that case.
		int selectedIndex = _gradientListComponent.getSelectedIndex();
		// Random gradients can't be edited, deleted or exported; export also needs the file
		// manager to allow new files.
		boolean enable =
			(selectedIndex >= 0) && !((Gradient) _gradientList.get(selectedIndex)).isRandom();
		_editButton.setEnabled(enable);
		_deleteButton.setEnabled(enable);
		// Export also needs the file manager to allow creating a new file, because the export
		// handler calls getNewFile.
		_exportButton.setEnabled(enable && AbstractFileManager.getInstance().allowGetNewFile());
	}

}
