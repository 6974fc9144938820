/*
 * Lets the user pick or type a WMS server URL, fetch that server's GetCapabilities document over
 * HTTP, and edit the parsed service in an embedded editor panel. Pressing the button downloads and
 * parses the document. It rejects service exception reports and appends a newly working URL to the
 * combo box. Editing the URL text goes through stateChanged, which discards any loaded service and
 * re-enables the button. hasInputMethod turns true only after a successful fetch whose editor
 * panel reports complete, and each fetch or URL edit fires _changeSupport so listeners can
 * re-check it.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.wms.WMSLayerInputMethod;
import edu.sydario.myworld.layer.io.wms.WMSService;
import edu.sydario.myworld.layer.io.wms.WMSServiceEditorPanel;
import edu.sydario.myworld.layer.io.wms.WMSUtils;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jdom.Element;

/**
 * A layer importer used to import OGC Web Map Service layers.
 *
 */
public class WMSLayerImporter extends AbstractLayerImporter implements
		ActionListener, ChangeListener {
    
    private JComboBox _serverMenu;
    private JButton _getCapabilitiesButton;
    private JComponent _servicePanelContainer;
    private WMSServiceEditorPanel _servicePanel;

    /**
     * Returns the parsed root element only for an HTTP 200 response; any other status becomes an
     * IOException carrying the status and URL. The finally block releases the connection on
     * success, on an HTTP error, and when reading or parsing the body throws.
     */
    private static final Element getCapabilities (String serviceBaseURL) throws IOException {

        String capabilitiesURL = WMSUtils.makeGetCapabilitiesURL(serviceBaseURL);
        GetMethod method = new GetMethod (capabilitiesURL);
        try {
            int statusCode = HttpClientManager.getInstance().execute(method);
            if (statusCode == HttpStatus.SC_OK)
                return JDOMUtils.read(FileUtils.createReader(method.getResponseBodyAsStream()));
            else
                throw new IOException (HttpClientManager.errorMsg (statusCode, capabilitiesURL));
	    }
        finally {
            method.releaseConnection();
        }
    }
	
	public WMSLayerImporter() {
	    setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
	    setSourceName (I18n.getString("layer.importer.wms.source"));
	    setActionName (I18n.getString("layer.importer.wms.action"));
	    setIcon (ImageFactory.getImageIcon ("files/WMSFolder18.gif"));

		// Setup the panel that contains the server URL label, combobox, and button
		Box bar = new Box (BoxLayout.LINE_AXIS);
		JLabel label = new JLabel (I18n.getString("layer.importer.wms.label.url"));
		
		// Seeded from the preferred WMS server list and made editable so that any URL can be typed
		// as well as chosen.
		_serverMenu = new JComboBox (SciViz.getInstance().getPreferences().getWMSServers());
		_serverMenu.setFont (UIManager.getFont("TextField.font"));
		ComponentUtils.reduceFontsize (_serverMenu);
		_serverMenu.setEditable (true);
		
//		Force the width of the combobox
		Dimension d = new Dimension (330, _serverMenu.getPreferredSize().height);
		_serverMenu.setPreferredSize(d);
		_serverMenu.setMaximumSize(d);
		// The document listener goes on the editor's text field, so typing reaches this importer
		// as well as list selection does. The listener is given the combo box, and stateChanged
		// only acts on events whose source is the combo box.
		Component tmpComp = _serverMenu.getEditor().getEditorComponent();
		if (tmpComp instanceof JTextField) {
            JTextField tmpField = (JTextField) tmpComp;
            tmpField.getDocument().addDocumentListener(new DocumentChangeListener (_serverMenu, this));
        }
        
		_getCapabilitiesButton = new JButton (I18n.getString("layer.importer.wms.button.getcapabilities"));
		_getCapabilitiesButton.addActionListener (this);
		
		bar.add(label);
		bar.add(Box.createRigidArea(new Dimension (6, 0)));
		bar.add(_serverMenu);
		bar.add(Box.createRigidArea(new Dimension (6, 0)));
		bar.add(_getCapabilitiesButton);
		bar.add(Box.createHorizontalGlue());
		
		// Setup the panel that will contain the WMSServicePanel after retrieving GetCapabilities
		_servicePanelContainer = new Box (BoxLayout.LINE_AXIS);
		_servicePanelContainer.setBorder (BorderFactory.createEmptyBorder (0, 12, 0, 0));
		// Stays null until a capabilities fetch succeeds; hasInputMethod and getLayerInputMethod
		// depend on this.
		_servicePanel = null;
		
		// Now assemble
		add(bar);
		add(Box.createRigidArea(new Dimension (0, 6)));
		add(_servicePanelContainer);
		add(Box.createVerticalGlue());
		
		setPreferredSize (new Dimension (600, 350));
	}
	
    /* (non-Javadoc)
     * @see edu.sydario.myworld.gui.importer.AbstractLayerImporter#hasInputMethod()
     */
    public boolean hasInputMethod () {
        return _servicePanel != null && _servicePanel.isComplete();
    }

    /* (non-Javadoc)
     * @see edu.sydario.myworld.gui.importer.AbstractLayerImporter#getLayerInputMethod()
     */
    public LayerInputMethod getLayerInputMethod () {
        // Callers must check hasInputMethod first, because _servicePanel is null before a
        // successful fetch and after any URL edit.
        return new WMSLayerInputMethod (_servicePanel.getService());
    }

	public void actionPerformed (ActionEvent e) {
		
		if (e.getSource() == _getCapabilitiesButton) {
			
			// Clean up
            _servicePanelContainer.removeAll();
            _servicePanel = null;

            String url = _serverMenu.getSelectedItem().toString();
			
            Element jdom = null;
            try {
                // The wait cursor is always restored in the finally block, on success or failure.
                WindowManager.getInstance().getFrameAncestor(this).useWaitCursor();

                // Download request document
                jdom = getCapabilities (url);
                // It's an error document?
                if (jdom.getName().equals("ServiceExceptionReport"))
                    throw new IOException (
                            JDOMUtils.getChildContentAsString (jdom, "ServiceException", "ServiceException"));

                // NOW we can bother to parse the specific document loaded...
                WMSService service = WMSService.parse (jdom);
                // Forwarding service changes lets edits made in the editor panel change
                // hasInputMethod and notify the importer's listeners.
                service.addChangeListener (_changeSupport);
                _servicePanel = new WMSServiceEditorPanel (service);
                _servicePanel.setBorder (BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder (6, 6, 6, 6)));
                _servicePanel.applyComponentOrientation (getComponentOrientation());
                
                _servicePanelContainer.add (_servicePanel);

                // The button stays disabled while the loaded service matches the URL; a URL edit
                // or a failed fetch re-enables it.
                _getCapabilitiesButton.setEnabled (false);

                // Only a URL that loaded successfully and is not already an item (compared with
                // equals) is appended. A repeated fetch of a listed server therefore adds no
                // duplicate.
                boolean found = false;
                Object item;
                for (int i = 0; i < _serverMenu.getItemCount(); ++i) {
                    item = _serverMenu.getItemAt(i);
                    if (url.equals(item)) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    ((DefaultComboBoxModel)_serverMenu.getModel()).addElement(url);
            }
            catch (IOException e2) {
                // Error encountered! jdom may contain the exception report
                if (jdom != null)
                    ErrorReporter.getInstance().log (jdom);
                ErrorReporter.getInstance().reportNetworkReadException (
                        I18n.getString("error.action.reading.wms"),
                        url, e2);

                // Re-enabled so the user can retry the same or a corrected URL.
                _getCapabilitiesButton.setEnabled(true);
            }
            finally {
                WindowManager.getInstance().getFrameAncestor(this).restoreCursor();
            }
            
			// Runs after success and failure alike: revalidate lays out the added or removed
			// editor panel, and the change event makes listeners re-query hasInputMethod.
			_servicePanelContainer.revalidate();
			_changeSupport.fireChange();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged (ChangeEvent e) {
		// Any change to the URL text invalidates the loaded service, so the editor panel is
		// removed and the user must fetch again.
		if (e.getSource() == _serverMenu) {
            _servicePanelContainer.removeAll();
            _servicePanel = null;
			_servicePanelContainer.revalidate();
			_getCapabilitiesButton.setEnabled(true);
			_changeSupport.fireChange();
		}
	}
    
}
