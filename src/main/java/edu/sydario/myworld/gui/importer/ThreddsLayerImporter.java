/*
 * Wraps a THREDDS CatalogChooser in a tab so the user can browse remote catalogs and pick a
 * dataset as a layer source. The constructor also sets up library-wide state: the icon path, the
 * default Authenticator and HTTP client, DODS sessions turned off, and an "adde" URL protocol.
 * Selection changes in the chooser's tree fire _changeSupport. A selected dataset counts only if
 * it has access, and the same dataset can be turned into either a layer input method or a data
 * collection through ThreddsFactory. The chooser saves its state when the panel is removed.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.thredds.ThreddsFactory;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.wisc.ssec.mcidas.adde.AddeURLStreamHandler;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.Authenticator;

import javax.swing.BoxLayout;
import javax.swing.JTabbedPane;

import thredds.catalog.InvDataset;
import thredds.catalog.ui.CatalogChooser;
import thredds.ui.BAMutil;
import thredds.ui.UrlAuthenticatorDialog;

import ucar.nc2.dods.DODSNetcdfFile;
import ucar.nc2.util.net.HttpClientManager;
import ucar.nc2.util.net.URLStreamHandlerFactory;
import ucar.util.prefs.PreferencesExt;

public class ThreddsLayerImporter extends AbstractLayerImporter {

   private JTabbedPane _tabbedPane;
   private CatalogChooser _catalogChooser;

   public ThreddsLayerImporter() {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      // Set the source name, action and icon values
      setSourceName(I18n.getString("layer.importer.thredds.source"));
      setActionName(I18n.getString("layer.importer.thredds.action"));
      setIcon(ImageFactory.getImageIcon("files/ThreddsFolder18.gif"));
 
      // The center component will be a JTabbedPane that holds the
      // catalog chooser
      _tabbedPane = new JTabbedPane();

      // Library initialization: icons, authentication, sessions and
      // the "adde" URL protocol
      BAMutil.setResourcePath("/resources/nj22/ui/icons/");
      UrlAuthenticatorDialog loginer = new UrlAuthenticatorDialog(null);
      // This sets the default for the whole JVM, so every later URL connection that needs
      // credentials goes through this dialog.
      Authenticator.setDefault(loginer);
      HttpClientManager.init(loginer, I18n.getString("application.name"));
      // Turns off DODS sessions for all DODSNetcdfFile use in the process, not only for this
      // panel.
      DODSNetcdfFile.setAllowSessions(false);
      URLStreamHandlerFactory.register("adde", new AddeURLStreamHandler());
      PreferencesExt prefs = SciViz.getInstance().getPreferences().getThreddsPrefs().getPreferences();

      // Set up the catalog chooser and make the default selection.
      _catalogChooser = new CatalogChooser((PreferencesExt)prefs.node("catChooser"),
                                  true, false, false);
      // With no remembered catalog URL, the chooser starts at the default catalog given in the
      // resources.
      if (_catalogChooser.getCurrentURL().equals(""))
         _catalogChooser.setSelectedItem(I18n.getString("layer.importer.thredds.defaultcatalogurl"));

      // Listen to the tree view to be notified when the selection 
      // changes.
      _catalogChooser.getTreeView().addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
	    // Only "Selection" events matter, because that is what changes the answer of getDataset.
	    if (e.getPropertyName().equals("Selection"))
               ThreddsLayerImporter.this._changeSupport.fireChange();
	 }});

      // Place the catalog chooser in the tab pane and add it to the 
      // main panel.
      _tabbedPane.addTab(I18n.getString("layer.importer.thredds.tab.catalogchooser"), _catalogChooser);
      add(_tabbedPane);
      setPreferredSize(new Dimension(950, 450));
   }


   public void removeNotify() {
      super.removeNotify();
      // Writes the chooser's state to its preferences node each time the panel leaves the
      // hierarchy, so the next opening can start from it.
      _catalogChooser.save();
   }


   /**
    * Returns null when nothing is selected, and also for a selected item that has no access, so
    * catalog folders never count as importable.
    */
   private InvDataset getDataset() {
      InvDataset dataset = _catalogChooser.getTreeView().getSelectedDataset();
      if (dataset != null && dataset.hasAccess()) 
         return dataset;
      else
         return null;
   }


   public boolean hasInputMethod() {
      return getDataset() != null;
   }


   /**
    * Callers should check hasInputMethod first: with a null dataset, a failure here would throw
    * again inside the error report, which calls getName on it.
    */
   public LayerInputMethod getLayerInputMethod() {
      InvDataset dataset = getDataset();
      try {
	 return ThreddsFactory.getInputMethod(dataset);
      }
      catch (Exception e) {
         ErrorReporter.getInstance().reportNetworkReadException(I18n.getString("error.action.reading.thredds"), dataset.getName(), e);
         return null;
      }
   }


   /**
    * Tells the host that getDataCollection can be used as well as getLayerInputMethod.
    */
   public boolean producesCollections() {
      return true;
   }


   public boolean hasCollection() {
      return getDataset() != null;
   }


   /**
    * Needs the same precondition as getLayerInputMethod: hasCollection must be true. Any failure
    * is reported with the dataset's name, and null is returned.
    */
   public DataCollection getDataCollection() {
      InvDataset dataset = getDataset();
      try {
         return ThreddsFactory.getDataCollection(dataset);
      }
      catch (Exception e) {
         ErrorReporter.getInstance().reportNetworkReadException(I18n.getString("error.action.reading.thredds"), dataset.getName(), e);
         return null;
      }
   }
}
