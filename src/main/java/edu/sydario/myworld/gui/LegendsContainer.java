package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.database.maps.AbstractLegendPanel;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.SimpleComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jdom.Element;

/**
 * This class manages the <code>AbstractLegendPanel</code>s associated with the <code>MapComponent</code>s
 * loaded in the application.
 */
public class LegendsContainer extends JSplitPane implements ListStructureListener,
        PropertyChangeListener
{
    /**
     * Name of the property whose value represents the user-set height for the horizontal
     * <code>LegendPanel</code> container.
     */
    public static final String HORIZONTAL_LEGEND_HEIGHT_PROPERTY = "hLegendHeight";

    /**
     * Name of the property whose value represents the user-set width for the vertical
     * <code>LegendPanel</code> container.
     */
    public static final String VERTICAL_LEGEND_WIDTH_PROPERTY = "vLegendWidth";

    /**
     * Current <code>MapComponent</code> whose <code>AbstractLegendPanel</code>s this container
     * currently manages.
     */
    private final MapComponent _map;

    /**
     * List of horizontal-oriented <code>AbstractLegendPanel</code>s.
     */
    private final MyArrayList _horizontalLegends;

    /**
     * Container of horizontal <code>AbstractLegendPanel</code> components.
     */
    private final JComponent _horizontalLegendContainer;

    /**
     * Size of the horizontal <code>AbstractLegendPanel</code> component while visible.
     */
    private Dimension _hLegendContainerSize = null;

    /**
     * List of vertical-oriented <code>AbstractLegendPanel</code>s.
     */
    private final MyArrayList _verticalLegends;

    /**
     * Container of vertical <code>AbstractLegendPanel</code> components.
     */
    private final JComponent _verticalLegendContainer;

    /**
     * Split pane separating the map display from the vertical <code>AbstractLegendPanel</code>
     * container.
     */
    private final JSplitPane _vLegendSplitPane;

    /**
     * Size of the vertical <code>AbstractLegendPanel</code> container while visible.
     */
    private Dimension _vLegendContainerSize = null;


    /**
     * <code>Comparator</code> used to order <code>AbstractLegendPanel</code>s.
     */
    private Comparator _legendSorter = new Comparator()
    {
        // Orders legends first by the position of their database in the map's layer list, then by
        // result type index. Legends of one database therefore stay together, in layer order.
        public int compare(Object arg0, Object arg1)
        {
            AbstractLegendPanel legend0 = (AbstractLegendPanel) arg0;
            AbstractLegendPanel legend1 = (AbstractLegendPanel) arg1;

            int index1 = _map.getModel().getLayers().indexOf(legend0.getDatabase());
            int index2 = _map.getModel().getLayers().indexOf(legend1.getDatabase());

            if (index1 < index2)
                return -1;
            else if (index1 > index2)
                return 1;

            index1 = legend0.getResultTypeIndex();
            index2 = legend1.getResultTypeIndex();

            if (index1 < index2)
                return -1;
            else if (index1 > index2)
                return 1;
            else
                return 0;
        }


        // Identity equality: this comparator is equal only to itself.
        public boolean equals(Object obj)
        {
            return obj == this;
        }
    };


    /**
     * Constructs a <code>LegendsContainer</code>.
     * 
     * @param mapComponent
     *        the <code>MapComponent</code> whose legend panels are managed
     */
    public LegendsContainer(MapComponent mapComponent)
    {
        // The outer split puts the map and vertical legends on top and the horizontal legends
        // below.
        super(VERTICAL_SPLIT);

        // configure vertical legend split pane
        _map = mapComponent;
        _vLegendSplitPane = new JSplitPane(HORIZONTAL_SPLIT);
        // A resize weight of 1.0 gives all extra space to the left (map) side, so the vertical
        // legends keep their width when the window is resized.
        _vLegendSplitPane.setResizeWeight(1.0);

        // create vertical legend container to organize vertical legend panels
        _verticalLegends = new MyArrayList(4);
        _verticalLegendContainer = new SimpleComponent();
        // set up container
        _verticalLegendContainer.setLayout(new VerticalLegendLayout(_verticalLegendContainer));
        // make split pane to setup and resize vertical legend panels container
        _vLegendSplitPane.setRightComponent(_verticalLegendContainer);

        // The same applies here: the top (map) side takes all extra height, and the horizontal
        // legends keep theirs.
        setResizeWeight(1.0);
        setAlignmentX(Component.CENTER_ALIGNMENT);

        // create horizontal legend container to organize horizontal (bottom) legend panels
        _horizontalLegends = new MyArrayList(4);
        _horizontalLegendContainer = new JComponent()
        {
            public void doLayout()
            {
                try
                {
                    // The first attempt can throw if the layout's cached state no longer matches
                    // the children after the panels were removed and added again. The layout is
                    // invalidated and retried once; a second failure propagates.
                    super.doLayout();
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    // retry once with a freshly invalidated layout
                    ((LayoutManager2) getLayout()).invalidateLayout(this);
                    super.doLayout();
                }
            }
        };
        _horizontalLegendContainer.setLayout(new BoxLayout(_horizontalLegendContainer,
                BoxLayout.Y_AXIS));

        // create display area as top half of split pane
        setTopComponent(_vLegendSplitPane);

        // create display area as bottom half of split pane
        setBottomComponent(_horizontalLegendContainer);

        // find all existing DatabaseLayerViews and hook up to listen to them
        LayerViewList model = _map.getModel();
        // Picks up legends of views that already exist, because listStructureChanged only reports
        // views loaded after this point.
        for (int i = 0; i < model.getSize(); i++)
        {
            LayerView view = model.getView(i);
            if (view instanceof DatabaseLayerView)
            {
                updateLegendPanels(null, ((DatabaseLayerView) view).getLegendPanels());
                view.addPropertyChangeListener(this);
            }
        }

        // listen to the list structure so we know when to hook up and remove from DatabaseLayerViews
        model.addListStructureListener(this);
        // Listens to the map for "mapComponentModel" and "isVisible" changes.
        _map.addPropertyChangeListener(this);
    }


    /**
     * The map display goes on the left of the inner split, with the vertical legends on the right.
     */
    public void setMapContainer(JComponent mapContainer)
    {
        _vLegendSplitPane.setLeftComponent(mapContainer);
    }


    /**
     * Clears out all the <code>AbstractLegendPanel</code>s from this container while storing the
     * last legend components' sizes.
     * <p>
     * It is only intended for use before the container changes layouts.
     */
    public void hideLegendPanels()
    {
        // set component sizes so they will be preserved
        // (resizeLegendPanels need also be invoked to resize once the legends are re-displayed)
        _hLegendContainerSize = _horizontalLegendContainer.getSize();
        // Only the components are removed. The panels stay in _horizontalLegends and
        // _verticalLegends, so showLegendPanels can add them back.
        _horizontalLegendContainer.removeAll();
        _vLegendContainerSize = _verticalLegendContainer.getSize();
        _verticalLegendContainer.removeAll();
    }


    /**
     * Adds all the <code>AbstractLegendPanels</code>s managed by this <code>LegendsContainer</code>
     * to the container.
     * <p>
     * Also restores the legend component sizes.
     * <p>
     * It is intended for use after the container changes layouts, after
     * <code>hideLegendPanels()</code> has been invoked.
     */
    public void showLegendPanels()
    {
        for (int i = 0; i < _horizontalLegends.size(); i++)
        {
            _horizontalLegendContainer.add((Component) _horizontalLegends.get(i));
        }

        // A null size here clears any fixed preferred size, so the container goes back to its
        // computed preferred size.
        _horizontalLegendContainer.setPreferredSize(_hLegendContainerSize);

        for (int i = 0; i < _verticalLegends.size(); i++)
        {
            _verticalLegendContainer.add((Component) _verticalLegends.get(i));
        }

        _verticalLegendContainer.setPreferredSize(_vLegendContainerSize);

        resizeLegendPanels();
    }


    /**
     * Marshals information about the legend container to <code>element</code>.
     * 
     * @param element
     *        element to marshal data to
     * @return <code>element</code> with marshalled data
     */
    public Element marshal(Element element)
    {
        // While visible, the current on-screen size is saved. Otherwise the size remembered by
        // hideLegendPanels is saved, or -1 if there is none.
        element.addContent(JDOMUtils.createElement(HORIZONTAL_LEGEND_HEIGHT_PROPERTY,
                (int) (isVisible() ? _horizontalLegendContainer.getHeight()
                        : _hLegendContainerSize != null ? _hLegendContainerSize.getHeight() : -1)));

        element.addContent(JDOMUtils.createElement(VERTICAL_LEGEND_WIDTH_PROPERTY,
                (int) (isVisible() ? _verticalLegendContainer.getWidth()
                        : _vLegendContainerSize != null ? _vLegendContainerSize.getWidth() : -1)));
        return element;
    }


    /**
     * Unmarshals information about a legend container from <code>element</code>.
     * 
     * @param element
     *        <code>Element</code> to extract marshalled data about a legend container from
     */
    public void unmarshal(Element element)
    {
        // temporarily hide legend panels
        if (isVisible())
            hideLegendPanels();

        // hideLegendPanels above stores the current sizes, so it must run before these reads;
        // otherwise it would overwrite them. A missing or non-positive value (-1 by default)
        // clears the size. Only the height matters here; the width of 100 is filler.
        int size = JDOMUtils.getChildContentAsint(element, HORIZONTAL_LEGEND_HEIGHT_PROPERTY, -1);
        if (size > 0)
            _hLegendContainerSize = new Dimension(100, size);
        else
            _hLegendContainerSize = null;
        _horizontalLegendContainer.setPreferredSize(_hLegendContainerSize);

        size = JDOMUtils.getChildContentAsint(element, VERTICAL_LEGEND_WIDTH_PROPERTY, -1);
        // As above, but only the width is kept, and the height of 100 is filler.
        if (size > 0)
            _vLegendContainerSize = new Dimension(size, 100);
        else
            _vLegendContainerSize = null;
        _verticalLegendContainer.setPreferredSize(_vLegendContainerSize);

        // show the hidden legend panels again
        if (isVisible())
            showLegendPanels();
    }


    /**
     * Resizes all the <code>LegendPanel</code>s to minimally display all their information.
     * <p>
     * This is invoked after any changes to the legend panels being managed by the
     * <code>LegendsContainer</code>.
     */
    private void resizeLegendPanels()
    {
        _horizontalLegendContainer.revalidate();
        // After revalidating, the divider is repositioned from the new preferred sizes.
        resetToPreferredSizes();

        _verticalLegendContainer.revalidate();
        _vLegendSplitPane.resetToPreferredSizes();
    }


    /**
     * Resorts the <code>AbstractLegendPanel</code>s after any modifications to the order of their
     * <code>DatabaseLayerView</code>s.
     * <p>
     * This is invoked after a <code>ListStructureEvent</code> event from the global
     * list of <code>LayerView</code>s loaded.
     */
    private void resortLegendPanels()
    {
        // need to re-sort all the panels and re-add them
        _horizontalLegendContainer.removeAll();
        // Components must be re-added in sorted order, because their order in the container is
        // their display order.
        _horizontalLegends.sort(_legendSorter);
        for (int i = 0; i < _horizontalLegends.size(); i++)
        {
            _horizontalLegendContainer.add((Component) _horizontalLegends.get(i));
        }
        _horizontalLegendContainer.revalidate();
        _verticalLegendContainer.removeAll();
        _verticalLegends.sort(_legendSorter);
        for (int i = 0; i < _verticalLegends.size(); i++)
        {
            _verticalLegendContainer.add((Component) _verticalLegends.get(i));
        }
        _verticalLegendContainer.revalidate();
    }


    /**
     * Updates the <code>AbstractLegendPanel</code>s managed by this <code>LegendsContainer</code>
     * by removing <code>oldPanels</code>, adding <code>newPanels</code>, then re-sorting and
     * re-sizing for the current orientation
     * <p>
     * This is invoked after a <code>LayerView</code> property change event from the global list of
     * <code>LayerView</code>s loaded.
     * 
     * @param oldPanels
     *        previous <code>AbstractLegendPanel</code>s to remove
     * @param newPanels
     *        new <code>AbstractLegendPanel</code>s to add
     */
    private void updateLegendPanels(AbstractLegendPanel[] oldPanels, AbstractLegendPanel[] newPanels)
    {
        // The panels are taken off screen while the lists change and are shown again at the end.
        if (isVisible())
            hideLegendPanels();

        if (oldPanels != null)
        {
            for (int i = 0; i < oldPanels.length; i++)
            {
                if (oldPanels[i] != null)
                {
                    // Removed from both lists, because the panel's orientation may differ from the
                    // one it had when it was added.
                    _horizontalLegends.remove(oldPanels[i]);
                    _verticalLegends.remove(oldPanels[i]);
                    oldPanels[i].removePropertyChangeListener(this);
                }
            }
        }
        if (newPanels != null)
        {
            for (int i = 0; i < newPanels.length; i++)
            {
                if (newPanels[i] != null)
                {
                    // Only orientations 0 (horizontal) and 1 (vertical) are placed in a list. A
                    // panel with any other value is listened to but never shown.
                    switch (newPanels[i].getOrientation())
                    {
                        case AbstractLegendPanel.HORIZONTAL: // horizontal
                            _horizontalLegends.add(newPanels[i]);
                            break;
                        case AbstractLegendPanel.VERTICAL: // vertical
                            _verticalLegends.add(newPanels[i]);
                            break;
                    }
                    newPanels[i].addPropertyChangeListener(this);
                    newPanels[i].applyComponentOrientation(getComponentOrientation());
                }
            }
        }
        // Sorting happens after every add or remove, so both lists always stay in comparator
        // order.
        _horizontalLegends.sort(_legendSorter);
        _verticalLegends.sort(_legendSorter);

        // compute max width for horizontal text displayed
        int width = 0;
        // Horizontal legends share the widest preferred text width. For example, widths 80 and 120
        // make both panels use 120. When every width is 0 or less, the panels are left as they
        // are.
        for (int j = 0; j < _horizontalLegends.size(); j++)
        {
            AbstractLegendPanel panel = (AbstractLegendPanel) _horizontalLegends.get(j);
            int preferredTextWidth = panel.getPreferredTextWidth();
            if (preferredTextWidth > width)
                width = preferredTextWidth;
        }
        // set common width for horizontal legend text display
        if (width > 0)
        {
            for (int j = 0; j < _horizontalLegends.size(); j++)
            {
                AbstractLegendPanel panel = (AbstractLegendPanel) _horizontalLegends.get(j);
                panel.setTextWidth(width);
            }
        }
        // Any change to the panels discards remembered sizes, so showLegendPanels falls back to
        // the computed preferred sizes.
        _hLegendContainerSize = null;
        _vLegendContainerSize = null;
        if (isVisible())
            showLegendPanels();
    }


    // ListStructureListener methods
    //

    /**
     * Responds to <code>ListStructureEvent</code>s from the model of global <code>LayerView</code>s.
     * <p>
     * Upon the loading or deletion of a <code>DatabaseLayerView</code>, updates the list of current
     * <code>AbstractLegendPanel</code>s for the changed <code>DatabaseLayerView</code>; upon a
     * reordering, re-sorts all <code>LegendPanel</code>s being managed by this
     * <code>LegendsContainer</code>.
     * 
     * @param event
     *        change to global <code>LayerView</code> model
     */
    public void listStructureChanged(ListStructureEvent event)
    {
        LayerView view = null;

        // Event types: 0 means a view was loaded, 1 means one was deleted, 2 means the list was
        // reordered.
        switch (event.getType())
        {
            case ListStructureEvent.INSERT: // layer loaded
                view = _map.getModel().getView(event.getIndex());
                if (view instanceof DatabaseLayerView)
                {
                    updateLegendPanels(null, ((DatabaseLayerView) view).getLegendPanels());
                    view.addPropertyChangeListener(this);
                }
                break;

            case ListStructureEvent.DELETE: // layer deleted
                // The deleted view is still looked up by the event's index, so the model must
                // still contain it when this event is delivered.
                view = _map.getModel().getView(event.getIndex());
                if (view instanceof DatabaseLayerView)
                {
                    // The listener is removed before the view's panels are dropped, so that no
                    // "legendPanels" event from this view comes in midway.
                    view.removePropertyChangeListener(this);
                    updateLegendPanels(((DatabaseLayerView) view).getLegendPanels(), null);
                }
                break;
            case ListStructureEvent.MOVE: // layers reordered
                // deferred until the current event has been processed
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        resortLegendPanels();
                    }
                });
        }
    }


    // PropertyChangeListener methods
    //

    /**
     * Responds to a set of cases of <code>PropertyChangeEvent</code>s:
     * <ol>
     * <li><code>isVisible</code> - visible status change</li>
     * <li><code>mapComponentModel</code> - change to <code>MapComponent</code>'s
     * <code>LayerViewList</code> model</li>
     * <li><code>legendPanels</code> - change to a <code>DatabaseLayerView</code>'s legend panels</li>
     * </ol>
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals("mapComponentModel"))
        {
            // Every view of the old model is unhooked and its legends are removed before the new
            // model's views are added.
            LayerViewList oldModel = (LayerViewList) event.getOldValue();

            // stop listening to old global layers model
            oldModel.removeListStructureListener(this);

            // update for layerview list change
            for (int i = 0; i < oldModel.getSize(); i++)
            {
                LayerView view = oldModel.getView(i);

                // The listener is removed from every view, not only from DatabaseLayerViews, to
                // match the new-model loop below, which adds it to every view.
                view.removePropertyChangeListener(this);

                if (view instanceof DatabaseLayerView)
                    updateLegendPanels(((DatabaseLayerView) view).getLegendPanels(), null);
            }

            LayerViewList newModel = (LayerViewList) event.getNewValue();

            // listen to new global layers model
            newModel.addListStructureListener(this);

            // update legend panels for newly listened for layerviews
            for (int i = 0; i < newModel.getSize(); i++)
            {
                LayerView view = newModel.getView(i);

                // hook up to receive updates about the layer views
                view.addPropertyChangeListener(this);

                if (view instanceof DatabaseLayerView)
                    updateLegendPanels(null, ((DatabaseLayerView) view).getLegendPanels());
            }
        }
        else if (event.getPropertyName().equals("legendPanels"))
        {
            // The old and new values are expected to be AbstractLegendPanel arrays. Either one may
            // be null, or may contain null entries.
            updateLegendPanels((AbstractLegendPanel[]) event.getOldValue(),
                    (AbstractLegendPanel[]) event.getNewValue());
        }
        else if (event.getPropertyName().equals("isVisible"))
        {
            // A change in visibility discards the remembered sizes. When the container becomes
            // visible, both containers go back to their computed preferred sizes.
            _hLegendContainerSize = null;
            _vLegendContainerSize = null;

            if (isVisible())
            {
                _horizontalLegendContainer.setPreferredSize(_hLegendContainerSize);
                _verticalLegendContainer.setPreferredSize(_vLegendContainerSize);

                resizeLegendPanels();
            }
        }
    }
}
