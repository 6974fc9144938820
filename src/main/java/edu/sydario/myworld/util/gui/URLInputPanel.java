/*
 * Provides a one-line text field for a URL, backed by a URLDocument that parses its whole text
 * again after each insertion or removal and keeps the result, or null, for getURL. The document's
 * change events go into the panel's own ChangeSupport, so listeners hear about every edit. When a
 * bookmark list is given, a bookmark button can store the current text as a bookmark or fill the
 * field from a chosen one.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.Bookmark;
import edu.sydario.myworld.util.BookmarkList;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A panel for entering URLs.
 */
public class URLInputPanel extends JPanel implements ActionListener {
    private ChangeSupport _changeSupport;
    private BookmarkList _bookmarks;
    private JTextField _inputField;
    private BookmarkMenuButton _bookmarkMenu;

    /**
     * Holds the parsed URL of its full text; text that java.net.URL rejects, such as a string with
     * no scheme, leaves _url null until a later edit makes it valid.
     */
    public static class URLDocument extends PlainDocument {
        private URL _url = null;
        private ChangeSupport _changeSupport = new ChangeSupport(this);

        public void insertString(int offset, String str, AttributeSet a)
                throws BadLocationException {
            super.insertString(offset, str, a);
            try {
                _url = new URL(getText(0, getLength()));
            }
            catch (MalformedURLException ex) {
                _url = null;
            }
            // Fires only after _url is updated, so a listener that calls getURL sees the new
            // value.
            _changeSupport.fireChange();
        }

        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            try {
                _url = new URL(getText(0, getLength()));
            }
            catch (MalformedURLException ex) {
                _url = null;
            }
            _changeSupport.fireChange();
        }

        public void addChangeListener(ChangeListener lis) {
            _changeSupport.addListener(lis);
        }

        public void removeChangeListener(ChangeListener lis) {
            _changeSupport.removeListener(lis);
        }

        public URL getURL() {
            return _url;
        }
    }

    public URLInputPanel(String label, BookmarkList bookmarks) {
        super();
        _changeSupport = new ChangeSupport(this);
        _bookmarks = bookmarks;

        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        JLabel addressLabel = new JLabel(label);
        add(addressLabel);
        _inputField = new JTextField(40);
        // The width may grow without limit but the height stays at the preferred height, so the
        // line layout stretches the field only sideways.
        _inputField.setMaximumSize(
                new Dimension(Short.MAX_VALUE, _inputField.getPreferredSize().height));
        addressLabel.setLabelFor(_inputField);
        URLDocument doc = new URLDocument();
        _inputField.setDocument(doc);
        _inputField.setText("");
        // Document edits reach outside listeners through the panel's _changeSupport.
        doc.addChangeListener(_changeSupport);
        add(Box.createRigidArea(new Dimension(6, 0)));
        add(_inputField);
        // Without a bookmark list no button is created, and _bookmarkMenu stays null.
        if (_bookmarks != null) {
            _bookmarkMenu = new BookmarkMenuButton(bookmarks);
            _bookmarkMenu.addActionListener(this);
            add(Box.createRigidArea(new Dimension(12, 0)));
            add(_bookmarkMenu);
        }
        add(Box.createHorizontalGlue());
    }

    public URL getURL() {
        return ((URLDocument) _inputField.getDocument()).getURL();
    }

    /**
     * url must be non-null, since toString is called on it; the text passes through the document,
     * so getURL reflects it.
     */
    public void setURL(URL url) {
        _inputField.setText(url.toString());
    }

    public void setURL(String urlString) {
        _inputField.setText(urlString);
    }

    public void addChangeListener(ChangeListener lis) {
        _changeSupport.addListener(lis);
    }

    public void removeChangeListener(ChangeListener lis) {
        _changeSupport.removeListener(lis);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == _bookmarkMenu) {
            // The typed text is used both as the bookmark's label and as its URL; text that is not
            // a valid URL only beeps and adds nothing.
            if (event.getActionCommand() == "addBookmark") {
                try {
                    String labelString = _inputField.getText();
                    URL url = new URL(labelString);
                    _bookmarks.add(new Bookmark(labelString, 0, url));
                }
                catch (MalformedURLException ex) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            else if (event.getActionCommand() == "selectBookmark") {
                // Setting the text goes through URLDocument, so the parsed URL and the change
                // listeners update just as they do for typing.
                Bookmark bookmark = _bookmarkMenu.getSelectedItem();
                if (bookmark != null && bookmark.getURL() != null)
                    _inputField.setText(bookmark.getURL().toString());
            }
        }
    }

}
