/*
 * Builds a small form for editing a hyperlink cell value, with a text field for the link text and
 * a URL input for its target. Both fields start from the given value or from localized defaults
 * when it is null, and getValue combines them into a new anchor. When the file manager allows it,
 * a button lets the user pick a file whose URL replaces the current target.
 */
package edu.sydario.myworld.database.table;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.BookmarkList;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.URLInputPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LinkEditorPanel extends JPanel implements ActionListener {

  private JTextField _textField;

  private URLInputPanel _urlInput;

  private JButton _chooseFileButton;

  /**
   * A null value means a new link, so both fields are prefilled from localized default strings.
   */
  public LinkEditorPanel(HTMLTagValue value) {
    super();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    Box textBox = new Box(BoxLayout.LINE_AXIS);
    JLabel label =
        new JLabel(I18n.getString("database.tableeditor.linkeditor.label.text"));
    _textField = new JTextField(value != null ? value.toString() :
        I18n.getString("database.tableeditor.linkeditor.defaulttext"));
    // Limits the height to the preferred height so the vertical box layout stretches the field
    // only horizontally.
    _textField.setMaximumSize(
        new Dimension(Short.MAX_VALUE, _textField.getPreferredSize().height));
    textBox.add(label);
    textBox.add(Box.createRigidArea(new Dimension(6, 0)));
    textBox.add(_textField);
    textBox.add(Box.createHorizontalGlue());
    Box urlBox = new Box(BoxLayout.LINE_AXIS);
    _urlInput = new URLInputPanel(
        I18n.getString("database.tableeditor.linkeditor.label.url"),
        BookmarkList.getInstance());
    if (value != null) {
      _urlInput.setURL(value.getURI().toString());
    }
    else {
      _urlInput.setURL(
          I18n.getString("database.tableeditor.linkeditor.defaultlink"));
    }
    Box fileButtonBox = new Box(BoxLayout.Y_AXIS);
    _chooseFileButton = new JButton(
        I18n.getString("database.tableeditor.linkeditor.button.choosefile"));
    _chooseFileButton.addActionListener(this);
    fileButtonBox.add(_chooseFileButton);
    fileButtonBox.add(Box.createVerticalGlue());
    urlBox.add(_urlInput);
    // The file button is created and listened to in every case but added to the layout only when
    // file access is allowed.
    if (AbstractFileManager.getInstance().allowGetFile()) {
      urlBox.add(Box.createRigidArea(new Dimension(6, 0)));
      urlBox.add(fileButtonBox);
    }
    add(textBox);
    add(Box.createRigidArea(new Dimension(0, 6)));
    add(urlBox);
    add(Box.createRigidArea(new Dimension(0, 6)));
  }

  /**
   * Builds a fresh anchor from the current URL and text each time it is called; earlier results
   * are unaffected by later edits.
   */
  public HTMLTagValue getValue() {
    return new HTMLTagValue.Anchor(_urlInput.getURL(), _textField.getText());
  }

  public void actionPerformed(ActionEvent event) {
    if ((event.getSource() == _chooseFileButton)) {
      File file = AbstractFileManager.getInstance().getFile(
          I18n.getString("database.tableeditor.linkeditor.frametitle.choosefile"),
          new AbstractFileFilter[0],
          true);
      if (file != null) {
        try {
          // If the file cannot be turned into a URL, the exception is ignored and the previous URL
          // stays in place.
          _urlInput.setURL(file.toURL());
        }
        catch (MalformedURLException e) { }
      }
    }
  }

}
