/*
 * Profiles a numeric grid field along a line the user draws on the map, and hands the resulting
 * chart to the window manager. When the tool's action fires, a dialog asks for a grid layer, a
 * numeric field and a sampling interval, and stores them in the mode's fields. Single clicks then
 * add points to `_activeLine`, which keeps the newest point at index 0. A double click turns the
 * line into an in-memory polyline layer and starts a `VerticalProfileWorker` on it. The finished
 * line moves to `_inactiveLines` so it stays drawn, and an XOR rubber-band segment joins the
 * newest point to the mouse.
 */
package edu.sydario.myworld.mouse;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.analysis.chart.ChartResult;
import edu.sydario.myworld.analysis.chart.VerticalProfileWorker;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.DatabaseUtils;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerView;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MiscUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * A MapMouseMode used to create chart results that display the vertical profile
 * of a grid layer along a poly line defined by click events.  Length is defined
 * by the length of the line.  The sampling interval and units are defined in a
 * dialog box which is shown after the user initiates the tool.
 *
 * @see VerticalProfileWorker
 */
public class VerticalProfileMouseMode extends MapMouseMode {

    /* the grid source to use in the results */
    private GridLayer _grid = null;

    /* the field to profile on */
    private int _fieldIndex;

    /* the sampling interval, in _sampleUnits */
    private double _sampleInterval;

    /**
     * Units for `_sampleInterval`. It is set by casting the dialog's unit to `LinearUnit`, which
     * holds because the interval editor offers only linear units.
     */
    private LinearUnit _sampleUnits;

    /* the last/current mouse location */
    private Point _mouseLoc = null;

    /* the currently active line */
    private List _activeLine = new MyArrayList();

    /* the list of inactive location lines */
    private List _inactiveLines = new MyArrayList();

    /* the view with highlight set to true */

    private LayerView _selectedView = null;
    /**
     * True between `activate` and `deactivate`; `stateChanged` only moves the highlight while this
     * is set.
     */
    private boolean _isActive = false;

    /**
     * Dialog body with three rows: source layer, numeric field and sampling interval. The field
     * list and the default interval both depend on the chosen layer, so `actionPerformed` rebuilds
     * them when the layer menu changes.
     */
    private static class VerticalProfileSettingsPanel extends JPanel
            implements ActionListener {

        private JComboBox _layerMenu;
        private JComboBox _fieldMenu;
        private DoubleValueEditorPanel _intervalEditor;

        /**
         * `layers` must be non-empty and hold only `GridLayerView` objects, since index 0 is
         * selected and `getGridView` casts the selection.
         */
        public VerticalProfileSettingsPanel(final List layers) {
            super();
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            final JLabel label;
            final JLabel fieldLabel;
            {
                label = new JLabel(I18n.getString(
                        "createchart.verticalprofile.label.source"));
                label.setHorizontalAlignment(SwingConstants.RIGHT);
                // The combo box is built even for a single layer, because `getGridView` always
                // reads the selection from it.
                _layerMenu = new MyJComboBox(layers.toArray());
                _layerMenu.setSelectedIndex(0);
                // The listener is added after index 0 is selected, so that selection fires no
                // `actionPerformed`. That callback would use `_fieldMenu` and `_intervalEditor`,
                // which don't exist yet at this point.
                _layerMenu.addActionListener(this);
                final Box box = new Box(BoxLayout.LINE_AXIS);
                box.add(label);
                box.add(Box.createRigidArea(new Dimension(6, 0)));
                // With only one layer there is nothing to choose, so its name is shown as a plain
                // label instead of the menu.
                if(layers.size() == 1) {
                    final JLabel gridLabel = new JLabel(layers.get(0)
                                                        .toString());
                    gridLabel.setFont(gridLabel.getFont()
                                      .deriveFont(Font.PLAIN));
                    box.add(gridLabel);
                }
                else {
                    box.add(_layerMenu);
                }
                box.add(Box.createHorizontalGlue());
                add(box);
            }
            add(Box.createRigidArea(new Dimension(0, 12)));
            {
                final Box box = new Box(BoxLayout.LINE_AXIS);
                fieldLabel = new JLabel(I18n.getString(
                        "createchart.verticalprofile.label.field"));
                fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                final GridLayer grid = getGridView().getGridLayer();
                final DatabaseFieldComboBoxModel fieldMenuModel =
                        new DatabaseFieldComboBoxModel(grid);
                // Only numeric fields are listed, matching the check in the outer
                // `actionPerformed` that a grid has at least one numerical field.
                fieldMenuModel.setFilter(new ListFilter() {
                    public boolean accept(Object o) {
                        return o instanceof FieldInformation &&
                                ((FieldInformation)o).getType().isNumeric();
                    }
                });
                _fieldMenu = new MyJComboBox(fieldMenuModel);
                box.add(fieldLabel);
                box.add(Box.createRigidArea(new Dimension(6, 0)));
                box.add(_fieldMenu);
                box.add(Box.createHorizontalGlue());
                add(box);
            }
            add(Box.createRigidArea(new Dimension(0, 12)));
            {
                final Box box = new Box(BoxLayout.LINE_AXIS);
                // The default interval is shown in miles and comes from the smaller cell side, so
                // a sample is taken roughly once per cell.
                final Unit unit = LinearUnit.MILE;
                final GridLayer grid = getGridView().getGridLayer();
                final Unit geoUnits = grid.getDimensionUnits();
                final double dimension = Math.min(grid.getDimensions().getCellWidth(),
                                                  grid.getDimensions().getCellHeight());
                double value;
                // For angular grid units the cell size is turned into radians and multiplied by
                // the ellipsoid radius, giving an arc length that is then treated as meters. For
                // example, 0.01 degrees is about 0.000175 rad; with a radius near 6.38 million
                // meters that is about 1,113 m, or about 0.69 miles.
                if(geoUnits instanceof AngularUnit) {
                    value =
                            unit.convert(AngularUnit.RADIAN.convert(dimension, geoUnits) *
                                    Ellipsoid.WGS_84.radius, LinearUnit.METER);
                }
                else {
                    value = unit.convert(dimension, geoUnits);
                }
                // The value is rounded down to a round number, so the default sampling interval is
                // never coarser than one cell.
                double roundValue = MiscUtils.roundDownToRoundNumber(value);
                // The lower bound of `Double.MIN_VALUE` allows any positive interval but not zero.
                // The unit list holds only `LinearUnit` values.
                _intervalEditor =
                        new DoubleValueEditorPanel(roundValue,
                                                   Double.MIN_VALUE,
                                                   Double.MAX_VALUE,
                                                   unit,
                                                   new Unit[]{
                                                   LinearUnit.KILOMETER,
                                                   LinearUnit.METER,
                                                   LinearUnit.MILE,
                                                   LinearUnit.YARD,
                                                   LinearUnit.FOOT,
                                                   LinearUnit.NAUTICAL_MILE});
                _intervalEditor.getLeftLabel().setText(I18n.getString(
                        "createchart.verticalprofile.label.interval"));
                _intervalEditor.getLeftLabel().setHorizontalAlignment(
                        SwingConstants.RIGHT);
                box.add(_intervalEditor);
                box.add(Box.createHorizontalGlue());
                add(box);

                // All three left labels get the width of the widest one, so the editors in the
                // rows line up.
                final int width =
                        Math.max(Math.max(label.getPreferredSize().width,
                                          fieldLabel.getPreferredSize().width),
                                 _intervalEditor.getLeftLabel().getPreferredSize().
                                 width);

                label.setPreferredSize(new Dimension(width,
                        label.getPreferredSize().height));
                fieldLabel.setPreferredSize(new Dimension(width,
                        fieldLabel.getPreferredSize().height));
                _intervalEditor.getLeftLabel().setPreferredSize(
                        new Dimension(width, _intervalEditor.getLeftLabel().
                                      getPreferredSize().height));
            }
            add(Box.createRigidArea(new Dimension(0, 12)));
        }

        public GridLayerView getGridView() {
            return (GridLayerView)_layerMenu.getSelectedItem();
        }

        /**
         * Maps the selected field item back to its index in the currently selected grid's fields.
         */
        public int getFieldIndex() {
            final GridLayer grid = getGridView().getGridLayer();
            return grid.getFieldIndex(_fieldMenu.getSelectedItem());
        }

        public double getSampleInterval() {
            return _intervalEditor.getValue();
        }

        public Unit getSampleUnits() {
            return _intervalEditor.getUnits();
        }

        /**
         * Only a change of layer is handled. It swaps in a new filtered field model and resets the
         * interval for the new grid.
         */
        public void actionPerformed(ActionEvent e) {
            if(e.getSource() == _layerMenu) {
                final GridLayer grid = getGridView().getGridLayer();
                final DatabaseFieldComboBoxModel fieldMenuModel =
                        new DatabaseFieldComboBoxModel(grid);
                fieldMenuModel.setFilter(new ListFilter() {
                    public boolean accept(Object o) {
                        return o instanceof FieldInformation &&
                                ((FieldInformation)o).getType().isNumeric();
                    }
                });
                _fieldMenu.setModel(fieldMenuModel);
                // Cell size in extent units: the smaller of extent width per column and extent
                // height per row.
                final double geoUnitSize =
                        Math.min(grid.getExtents().getWidth() / grid.
                                 getDimensions().getColumnCount(),
                                 grid.getExtents().getHeight() / grid.
                                 getDimensions().getRowCount());

                // Multiplies the cell size by the ellipsoid radius as meters, then converts to the
                // editor's current units rather than to miles.
                final double size =
                        _intervalEditor.getUnits().convert(geoUnitSize * Ellipsoid.
                        WGS_84.radius,
                        LinearUnit.METER);
                final double roundSize = MiscUtils.roundDownToRoundNumber(size);
                _intervalEditor.setValue(roundSize);
            }
        }

    }

    /**
     * Registers the tooltip, the toolbar icon and a crosshair cursor.
     */
    public VerticalProfileMouseMode(LayerContainer map) {
        super(map,
              I18n.getString("mousemode.verticalprofile.tooltip"),
              ImageFactory.getImageIcon("tools/VerticalProfileTool24.gif"),
              ImageFactory.getImageCursor(ImageFactory.CROSSHAIR_CURSOR,
                                          "crosshair"));
    }

    /**
     * Draws each consecutive pair of points of the active line and of every finished line as solid
     * black segments. Pairs where either point projects to null are skipped.
     */
    public void paint(Graphics2D g) {
        super.paint(g);
        g.setColor(Color.black);
        for(int i = 1; i < _activeLine.size(); ++i) {
            final Point2D p1 = _map.geographicToPixel( (LatLonPoint)
                    _activeLine.get(i - 1));
            final Point2D p2 =
                    _map.geographicToPixel( (LatLonPoint)_activeLine.get(i));
            if(p1 != null && p2 != null) {
                g.drawLine( (int)p1.getX(), (int)p1.getY(), (int)p2.getX(),
                           (int)p2.getY());
            }
        }
        for(int i = 0; i < _inactiveLines.size(); ++i) {
            List list = (List)_inactiveLines.get(i);
            for(int j = 1; j < list.size(); ++j) {
                final Point2D p1 = _map.geographicToPixel( (LatLonPoint)
                        list.get(j - 1));
                final Point2D p2 =
                        _map.geographicToPixel( (LatLonPoint)list.get(j));
                if(p1 != null && p2 != null) {
                    g.drawLine( (int)p1.getX(), (int)p1.getY(), (int)p2.getX(),
                               (int)p2.getY());
                }
            }
        }
        //paint the active segment as an XOR operation, so it may be removed
        //by painting it again
        g.setXORMode(_map.getBackground());
        // The rubber band runs from index 0, which is the most recently clicked point, to the
        // mouse.
        if(_activeLine.size() > 0 && _mouseLoc != null) {
            final Point2D pf =
                    _map.geographicToPixel( (LatLonPoint)_activeLine.get(0));
            if(pf != null) {
                g.drawLine(_mouseLoc.x, _mouseLoc.y, (int)pf.getX(),
                           (int)pf.getY());
            }
        }
    }

    /**
     * Highlights the view that is selected at activation and records this in the "highlight"
     * property.
     */
    public void activate() {
        super.activate();
        _selectedView = _map.getModel().getSelectedView();
        if(_selectedView != null) {
            _selectedView.setHighlight(true);
            this.putValue("highlight", Boolean.TRUE);
        }
        _isActive = true;
    }

    /**
     * Drops the dialog settings and all drawn lines and removes the highlight. A later double
     * click uses only what a new dialog stores.
     */
    public void deactivate() {
        super.deactivate();
        _grid = null;
        _fieldIndex = -1;
        _sampleInterval = 0;
        _sampleUnits = null;
        if(!_activeLine.isEmpty() || !_inactiveLines.isEmpty()) {
            _activeLine.clear();
            _inactiveLines.clear();
        }
        if (_selectedView != null) {
          _selectedView.setHighlight(false);
          this.putValue("highlight", Boolean.FALSE);
        }
        _selectedView = null;
        _isActive = false;
    }

    /**
     * Same drawing as the end of `paint`. Under XOR, drawing the same segment twice restores the
     * pixels beneath, so a call erases what the previous call drew.
     */
    private void paintActiveSegment(Graphics2D g) {
        if(_activeLine.size() > 0 && _mouseLoc != null) {
            g.setColor(Color.black);
            g.setXORMode(_map.getBackground());
            final Point2D pf =
                    _map.geographicToPixel( (LatLonPoint)_activeLine.get(0));
            if(pf != null) {
                g.drawLine(_mouseLoc.x, _mouseLoc.y, (int)pf.getX(),
                           (int)pf.getY());
            }
        }
    }

    /**
     * Erases the band at the old mouse position, updates the position, then redraws it.
     * Auto-scroll is only tried while a line is in progress. When `maybeAutoScroll` reports a
     * scroll, the new band is not drawn here.
     */
    private void doMouseMoved(MouseEvent e) {
        final Graphics2D g = (Graphics2D)_map.getGraphics();
        paintActiveSegment(g);
        boolean scrolled = false;
        if(!_activeLine.isEmpty()) {
            scrolled = maybeAutoScroll(e.getPoint());
        }
        _mouseLoc = e.getPoint();
        if(!scrolled) {
            paintActiveSegment(g);
        }
        g.dispose();
    }

    /**
     * Gathers every view whose layer is a grid with at least one numerical field; only these are
     * offered in the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        LayerViewList views = _map.getModel();
        final List gridLayers = new MyArrayList(views.getSize());
        for(int i = 0; i < views.getSize(); ++i) {
            final LayerView view = views.getView(i);
            if(view.getLayer() instanceof GridLayer) {
                final GridLayer grid = (GridLayer)view.getLayer();
                if(DatabaseUtils.getNumericalFieldCount(grid) > 0) {
                    gridLayers.add(view);
                }
            }
        }
        if(gridLayers.size() == 0) {
            WindowManager.getInstance().showMessageDialog(I18n.getString(
                    "mousemode.verticalprofile.dialog.nogrid.message"),
                    I18n.getString(
                    "mousemode.verticalprofile.dialog.nogrid.title"),
                    JOptionPane.ERROR_MESSAGE);
            // Queues an off-then-on toggle of the enabled state, so it runs after the current
            // event has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setEnabled(false);
                    setEnabled(true);
                }
            });
            return;
        }

        final VerticalProfileSettingsPanel settingsPanel =
                new VerticalProfileSettingsPanel(gridLayers);

        final int result = WindowManager.getInstance().showConfirmDialog(
                settingsPanel, I18n.getString(
                "mousemode.verticalprofile.dialog.settings.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // On OK, the chosen view is selected and the settings are stored for the next double
        // click. Cancel queues the same enabled toggle as above.
        if(result == JOptionPane.OK_OPTION) {
            final GridLayerView gridView = settingsPanel.getGridView();
            gridView.setSelected(true);
            _grid = gridView.getGridLayer();
            _fieldIndex = settingsPanel.getFieldIndex();
            _sampleInterval = settingsPanel.getSampleInterval();
            _sampleUnits = (LinearUnit)settingsPanel.getSampleUnits();
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setEnabled(false);
                    setEnabled(true);
                }
            });
        }
    }

    /**
     * While active, moves the highlight from the old view to the newly selected view of the layer
     * list, which may be null.
     */
    public void stateChanged(final ChangeEvent e) {
        super.stateChanged(e);
        LayerViewList list = (LayerViewList)e.getSource();
        LayerView selected = list.getSelectedView();
        if (_isActive) {
            if (_selectedView != null) {
                _selectedView.setHighlight(false);
                this.putValue("highlight", Boolean.FALSE);
            }
            _selectedView = selected;
            if (_selectedView != null) {
                _selectedView.setHighlight(true);
                this.putValue("highlight", Boolean.TRUE);
            }
        }
    }

    /**
     * Escape discards the line in progress and every finished line, then repaints to remove them.
     */
    public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            _activeLine.clear();
            if(_activeLine.isEmpty()) {
                _inactiveLines.clear();
            }
            _map.repaint();
        }
    }

    /**
     * When the removed view's layer is the grid being profiled, the enabled state is toggled off
     * and on.
     */
    public void listStructureChanged(ListStructureEvent e) {
        super.listStructureChanged(e);
        if(e.getType() == ListStructureEvent.DELETE &&
           _map.getModel().getView(e.getIndex()).getLayer() == _grid) {
            setEnabled(false);
            setEnabled(true);
        }
    }

    /**
     * Records the entry point and draws the band from the newest point to it.
     */
    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
        _mouseLoc = e.getPoint();
        final Graphics2D g = (Graphics2D)_map.getGraphics();
        paintActiveSegment(g);
        g.dispose();
    }

    /**
     * The band is erased before `_mouseLoc` is cleared, because `paintActiveSegment` needs the old
     * location to draw over it. Passing null to `maybeAutoScroll` happens once the pointer has
     * left.
     */
    public void mouseExited(MouseEvent e) {
        super.mouseExited(e);
        final Graphics2D g = (Graphics2D)_map.getGraphics();
        paintActiveSegment(g);
        g.dispose();
        _mouseLoc = null;
        maybeAutoScroll(null);
    }

    /**
     * A double click first arrives as a press with click count 1, so its point is already added
     * before the count-2 press ends the line. Presses with higher counts are ignored.
     */
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        if(e.getClickCount() == 1) { //add to the line
            // Inserting at index 0 keeps the newest point first; for clicks A, B, C the list is
            // [C, B, A].
            _activeLine.add(0, _map.pixelToGeographic(e.getPoint()));
        }
        else if(e.getClickCount() == 2) { //end the line
            final MapPolyBuilder pb = new MapPolyBuilder();
            pb.beginPoly();

            // Walks the list backwards to restore click order, so [C, B, A] becomes the polyline
            // A, B, C.
            for(int i = _activeLine.size() - 1; i >= 0; --i) {
                pb.add( (LatLonPoint)_activeLine.get(i));
            }
            final MapPolyLine shape = pb.finishPolyLine();

            // Wraps the line as the only shape, with no attributes, in an in-memory polyline layer
            // that serves as the worker's selection source.
            final MemoryShapeLayerInputMethod shapeInput =
                    new MemoryShapeLayerInputMethod("", ShapeType.POLYLINE);
            shapeInput.addShape(shape, MyArrayList.EMPTY_LIST);

            final VerticalProfileWorker worker =
                    new VerticalProfileWorker(_grid, _fieldIndex,
                                              (SelectionSource)LayerFactory.
                                              getLayer(shapeInput),
                                              true, _sampleInterval,
                                              _sampleUnits, I18n.getString(
                            "mousemode.verticalprofile.result.title", _grid));
            // The listener receives the worker's result. A `ChartResult` goes to the window
            // manager, a `Throwable` is reported as a serious error, any other non-null value is
            // reported as unrecognized, and null is ignored.
            worker.addCompletionListener(new WorkerCompletionListener() {
                public void workerComplete(Worker worker) {
                    final Object result = worker.get();
                    if(result instanceof ChartResult) {
                        ((MyWorldWindowManager)WindowManager.getInstance()).
                                chartCreated( (ChartResult)result);
                    }
                    else if(result instanceof Throwable) {
                        ErrorReporter.getInstance().reportSeriousException(
                                I18n.getString(
                                        "error.action.verticalprofile"), (Throwable)result);
                    }
                    else if(result != null) {
                        ErrorReporter.getInstance().reportSeriousException(
                                I18n.getString(
                                        "error.action.verticalprofile"),
                                "unrecognized result type: " + result);
                    }
                }
            });
            worker.start();
            // The list object itself is moved to the finished lines, so a new list must replace
            // it; clearing it would erase the finished line too.
            _inactiveLines.add(_activeLine);
            _activeLine = new MyArrayList();
            _map.repaint();
        }
    }

    /**
     * Moves and drags share the same rubber-band update.
     */
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        doMouseMoved(e);
    }

    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        doMouseMoved(e);
    }

    /**
     * A change of the map's component model toggles the enabled state off and back on.
     */
    public void propertyChange(PropertyChangeEvent e) {
        super.propertyChange(e);
        final String prop = e.getPropertyName();
        if(prop.equals("mapComponentModel")) {
            setEnabled(false);
            setEnabled(true);
        }
    }

}
