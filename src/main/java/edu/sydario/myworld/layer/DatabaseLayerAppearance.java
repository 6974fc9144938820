/*
 * Takes a snapshot of a database layer view's display settings on top of the visibility that
 * LayerAppearance captures, and writes or reads that snapshot as XML. The settings are the
 * appearance map, per-result legend visibility, whether selections are shown, the highlighted
 * selection and the highlight mode. The view is held only weakly and is needed again in unmarshal,
 * where the highlighted selection, stored by name, is looked up among the view's selections.
 */
package edu.sydario.myworld.layer;

import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionHighlightMode;
import edu.sydario.myworld.util.JDOMUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.jdom.Element;

public class DatabaseLayerAppearance extends LayerAppearance
{
    public static final String HIGHLIGHTED_SELECTION_NAME_PROPERTY = "highlightedSelectionName";

    /**
     * Weak, so this snapshot does not keep the view reachable; it may read as null in unmarshal.
     */
    private Reference _viewRef;
    private AppearanceMap _appearanceMap;
    private boolean[] _legendsVisible;
    private boolean _selectionsVisible;
    private Selection _highlightedSelection;
    protected SelectionHighlightMode _highlightMode;

    public DatabaseLayerAppearance(final DatabaseLayerView view)
    {
        super(view);

        _viewRef = new WeakReference(view);

        // Works on a clone rather than on the view's own map object.
        _appearanceMap = (AppearanceMap) view.getAppearanceMap().clone();

        // One flag per result type of the cloned map, read from the view at construction.
        _legendsVisible = new boolean[_appearanceMap.getResultTypeCount()];
        for (int i = 0; i < _legendsVisible.length; i++)
            _legendsVisible[i] = view.isLegendVisible(i);
        _selectionsVisible = view.areSelectionsVisible();
        _highlightedSelection = view.getHighlightedSelection();

        _highlightMode = view.getHighlightMode();
    }

    public AppearanceMap getAppearanceMap()
    {
        return _appearanceMap;
    }

    public boolean isLegendVisible(final int i)
    {
        return _legendsVisible[i];
    }

    public boolean areSelectionsVisible()
    {
        return _selectionsVisible;
    }

    public Selection getHighlightedSelection()
    {
        return _highlightedSelection;
    }

    public SelectionHighlightMode getHighlightMode()
    {
        return _highlightMode;
    }

    public Element marshal(final Element element)
    {
        final Element parent = super.marshal(element);

        parent.addContent(_appearanceMap.marshal(new Element("appearanceMap")));
        final Element legendsVisible = new Element("legendsVisible");
        for (int i = 0; i < _legendsVisible.length; i++)
            legendsVisible.addContent(JDOMUtils.createElement("legendVisible", _legendsVisible[i]));
        parent.addContent(legendsVisible);
        parent.addContent(JDOMUtils.createElement("selectionsVisible", _selectionsVisible));
        if (_highlightedSelection != null)
            parent.addContent(JDOMUtils.createElement(HIGHLIGHTED_SELECTION_NAME_PROPERTY, _highlightedSelection.getName()));

        parent.addContent(_highlightMode.marshal(new Element("highlightMode")));

        return parent;
    }

    public void unmarshal(final Element parent)
    {
        super.unmarshal(parent);

        // The appearanceMap child must be present here; it is detached from parent before being
        // passed on.
        _appearanceMap.unmarshal((Element) parent.getChild("appearanceMap").detach());

        final List legendsVisible = JDOMUtils.getChildContentAsList(parent, "legendsVisible");
        // Reads no more entries than both lengths allow. Example: with 5 stored flags and 3 result
        // types, only the first 3 are read; with 2 stored flags, flags 2 and above keep their
        // constructor values.
        for (int i = 0; i < legendsVisible.size() && i < _legendsVisible.length; i++)
            _legendsVisible[i] = JDOMUtils.getContentAsboolean((Element) legendsVisible.get(i), false);
        _selectionsVisible = JDOMUtils.getChildContentAsboolean(parent, "selectionsVisible", false);
        final DatabaseLayerView view = (DatabaseLayerView) _viewRef.get();
        final String selectionName = JDOMUtils.getChildContentAsString(parent, HIGHLIGHTED_SELECTION_NAME_PROPERTY, null);
        // With no live view or no stored name, the highlight is cleared; otherwise the result is
        // whatever getSelectionByName returns for that name.
        if (view != null && selectionName != null)
            _highlightedSelection = view.getSelections().getSelectionByName(selectionName);
        else
            _highlightedSelection = null;

        _highlightMode = SelectionHighlightMode.unmarshal(parent.getChild("highlightMode"));
    }
}
