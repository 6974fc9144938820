package edu.sydario.myworld.app;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/**
 *  Adapts the SciViz client destructive editing actions to the Java clipboard.
 */

public class SciVizClipboardManager implements ChangeListener, ClipboardOwner, FocusListener {

    //-------------------------------------------------------------------------
    // Private fields
    //-------------------------------------------------------------------------

    private ClipboardTarget _target = null;
    /**
     * Keys are focus components and values are WeakReferences to targets, so the map keeps neither
     * alive. A cleared reference makes getTarget return null for that component.
     */
    private Map _componentTargetMap = new WeakHashMap();

    //-------------------------------------------------------------------------
    // Actions
    //-------------------------------------------------------------------------

    private Action _cutAction = new AbstractAction(I18n.getString("menu.edit.cut", "")) {
        // Expects a non-null target. updateActions enables this action only when a target exists
        // and can cut.
        public void actionPerformed(ActionEvent ev) {
            _target.cut();
            updateActions();
        }
    };

    private Action _copyAction = new AbstractAction(I18n.getString("menu.edit.copy", "")) {
        public void actionPerformed(ActionEvent ev) {
            _target.copy();
            // Copying changes the clipboard, so paste enablement and its name are refreshed
            // afterwards.
            updateActions();
        }
    };

    private Action _pasteAction = new AbstractAction(I18n.getString("menu.edit.paste", "")) {
        public void actionPerformed(ActionEvent ev) {
            _target.paste();
            updateActions();
        }
    };

    //-------------------------------------------------------------------------
    // Interface definitions
    //-------------------------------------------------------------------------

    /**
     *  Interface that describes a target for clipboard operations.
     */

    public interface ClipboardTarget {

        /**
         *  Returns a string under which to refer to this target in the UI.
         */

        public String getHumanPresentableSelectionName();

        public boolean canCut();
        public void cut();

        public boolean canCopy();
        public void copy();

        public boolean canPaste(Transferable item);
        public void paste();

        public Component getFocusComponent();

        public void addChangeListener(ChangeListener listener);
        public void removeChangeListener(ChangeListener listener);

    }

    /**
     *  Adapter support for ClipboardTarget, mainly helps registering change listeners.
     */
    public abstract class ClipboardTargetAdapter implements ClipboardTarget {
        protected final ChangeSupport _changeSupport = new ChangeSupport(this);

        public void addChangeListener(ChangeListener listener) {
            _changeSupport.addListener(listener);
        }

        public void removeChangeListener(ChangeListener listener) {
            _changeSupport.removeListener(listener);
        }
    }

    /**
     *  Implementation of clipboard target interface around Java text components.
     */

    private class TextComponentAdapter extends ClipboardTargetAdapter implements CaretListener {
        private JTextComponent _component;

        public TextComponentAdapter(JTextComponent c) {
            _component = c;
            // Every caret move fires a change, so cut and copy enablement follows the selection
            // while this adapter is the current target.
            _component.addCaretListener(this);
        }

        public String getHumanPresentableSelectionName() {
            return I18n.getString("menu.edit.paste.text");
        }

        public boolean canCut() {
            // Dot and mark differ only when the selection is non-empty. An empty selection
            // disables cut.
            Caret here = _component.getCaret();
            return here.getDot() != here.getMark();
        }

        public void cut() {
            _component.cut();
        }

        public boolean canCopy() {
            Caret here = _component.getCaret();
            return here.getDot() != here.getMark();
        }

        public void copy() {
            _component.copy();
        }

        public boolean canPaste(Transferable item) {
            // Paste is offered only when the clipboard content can be read as a string, the
            // flavor that Swing's text transfer always offers.
            return item.isDataFlavorSupported(DataFlavor.stringFlavor);
        }

        public void paste() {
            _component.paste();
        }

        public Component getFocusComponent() {
            return _component;
        }

        public void caretUpdate(CaretEvent ev) {
            _changeSupport.fireChange();
        }

    };

    //-------------------------------------------------------------------------
    // Constructors & Initializers
    //-------------------------------------------------------------------------

    public SciVizClipboardManager() {
        _cutAction.putValue(Action.ACCELERATOR_KEY, Platform.getInstance().getKeyStroke("menu.edit.cut.keystroke"));
        // All actions stay disabled until a registered component gains focus.
        _cutAction.setEnabled(false);
        _copyAction.putValue(Action.ACCELERATOR_KEY, Platform.getInstance().getKeyStroke("menu.edit.copy.keystroke"));
        _copyAction.setEnabled(false);
        _pasteAction.putValue(Action.ACCELERATOR_KEY, Platform.getInstance().getKeyStroke("menu.edit.paste.keystroke"));
        _pasteAction.setEnabled(false);
    }

    //-------------------------------------------------------------------------
    // Accessors
    //-------------------------------------------------------------------------

    public Action getCutAction() {
        return _cutAction;
    }

    public Action getCopyAction() {
        return _copyAction;
    }

    public Action getPasteAction() {
        return _pasteAction;
    }
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     *  Convenience method for registering a JTextComponent as a clipboard target.
     */

    public void registerTarget(JTextComponent component) {
        // The adapter is held only weakly in the map. It stays reachable because the component
        // holds it as a caret listener.
        registerTarget(new TextComponentAdapter(component));
    }

    /**
     *  Method that registers a target. When the given "target" component gains keyboard
     *  focus, the clipboard will be adjust to that component.
     */

    public void registerTarget(ClipboardTarget target) {
        // A target that is not its own focus component is found through its focus component.
        if (target.getFocusComponent() != target)
            _componentTargetMap.put(target.getFocusComponent(), new WeakReference(target));
        // The focus listener is added in both cases. A target that is its own focus component is
        // resolved by getTarget through instanceof.
        target.getFocusComponent().addFocusListener(this);
    }

    /**
     *  Reverses a previous registerTarget().
     */

    public void unregisterTarget(ClipboardTarget target) {
        if (_target == target) {
            _target.removeChangeListener(this);
            _target = null;
        }
        // A target that is its own focus component has no map entry, so its listener goes here.
        if (target.getFocusComponent() == target)
            target.getFocusComponent().removeFocusListener(this);
        // Several components may map to the same target, so every entry is checked. Removing
        // through the iterator keeps the iteration valid.
        for (Iterator i = _componentTargetMap.keySet().iterator(); i.hasNext(); ) {
            Component c = (Component) i.next();
            // A reference cleared by the collector returns null here and never matches a non-null
            // target.
            if (((Reference)_componentTargetMap.get(c)).get() == target) {
                i.remove();
                c.removeFocusListener(this);
            }
        }
    }

    /**
     *  Helper method that keeps the actions' enabled state and names in line
     *  with the current target and the clipboard contents.
     */

    private void updateActions() {
        _cutAction.setEnabled(_target != null && _target.canCut());
        _copyAction.setEnabled(_target != null && _target.canCopy());
        if (_target != null) {
            String humanPresentableSelectionName = _target.getHumanPresentableSelectionName();
            // With no target, cut and copy keep their previous names and are only disabled.
            _cutAction.putValue(Action.NAME, I18n.getString("menu.edit.cut", humanPresentableSelectionName));
            _copyAction.putValue(Action.NAME, I18n.getString("menu.edit.copy", humanPresentableSelectionName));
        }
        // Passes this manager as the requestor of the system clipboard contents.
        Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
        _pasteAction.setEnabled(t != null && _target != null && _target.canPaste(t));
        if (t != null) {
            DataFlavor[] flavors = t.getTransferDataFlavors();
            // Stays empty when every flavor name contains '/', or when there are no flavors.
            String dataName = "";
            // Use the first flavor name that is not a MIME-style name containing '/':
            for (int i = 0; i < flavors.length; i ++) {
                String humanPresentableName = flavors[i].getHumanPresentableName();
                if (humanPresentableName.indexOf('/') < 0) {
                    dataName = humanPresentableName;
                    break;
                }
            }
            _pasteAction.putValue(Action.NAME, I18n.getString("menu.edit.paste", dataName));
        }
    }

    /**
     *  Helper method that returns the source itself if it is a ClipboardTarget,
     *  otherwise the target registered for the source component, if any.
     */

    private ClipboardTarget getTarget(Object source) {
        // A target that is itself a component is used directly, without a map lookup.
        if (source instanceof ClipboardTarget)
            return (ClipboardTarget) source;
        WeakReference reference = (WeakReference) _componentTargetMap.get(source);
        if (reference != null)
            return (ClipboardTarget) reference.get();
        else
            return null;
    }

    //-------------------------------------------------------------------------
    // Event handling
    //-------------------------------------------------------------------------

    public void stateChanged(ChangeEvent ev) {
        updateActions();
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        // Another owner replacing the clipboard contents can change whether paste applies.
        updateActions();
    }

    public void focusGained(FocusEvent ev) {
        ClipboardTarget newTarget = getTarget(ev.getSource());
        // The change listener is moved only when the target actually changes, so a target is never
        // registered twice.
        if (newTarget != _target) {
            if (_target != null)
                _target.removeChangeListener(this);
            _target = newTarget;
            if (_target != null)
                _target.addChangeListener(this);
            updateActions();
        }
    }

    public void focusLost(FocusEvent ev) {
        // If we lose focus permanently we drop the target and update the actions...
        if (ev.isTemporary())
            return;
        if (_target != null)
            _target.removeChangeListener(this);
        _target = null;
        updateActions();
    }
}
