package edu.sydario.myworld;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.MyArrayListModel;
import edu.sydario.myworld.util.gui.InternalComboBoxModel;
import edu.sydario.myworld.util.window.WindowManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * <p>
 * DataCategoryList is a list without duplicates containing all of the data
 * categories defined by a My World application.
 * </p>
 * 
 * @see     FieldInformation
 */
public class DataCategoryList extends MyArrayListModel
{
    /**
     * This combo model shows every category, followed by one extra "new category" entry. Its
     * listeners are attached to the shared list only while the combo is displayed.
     */
    private static class DataCategoryComboBoxModel implements
            InternalComboBoxModel, ListDataListener
    {
        /**
         * Listeners are kept here so they can be attached and detached as the combo is shown and
         * hidden.
         */
        private List _listeners = new MyArrayList(2);
        private Object _selectedItem = null;
        private boolean _displayed = false;

        /* package private */DataCategoryComboBoxModel()
        {
        }

        /**
         * When already displayed, a new listener is also registered with the shared list so it
         * gets events right away.
         */
        public void addListDataListener(ListDataListener l)
        {
            _listeners.add(l);
            if(_displayed) {
                getInstance().addListDataListener(l);
            }
        }

        public void removeListDataListener(ListDataListener l)
        {
            _listeners.remove(l);
            if(_displayed) {
                getInstance().removeListDataListener(l);
            }
        }

        public int getSize()
        {
            // The +1 is the trailing new-category entry. For example, 3 categories give size 4,
            // and index 3 is that entry.
            return getInstance().getSize() + 1;
        }

        public Object getElementAt(int index)
        {
            if(index == getInstance().size()) {
                return NEW_CATEGORY_ITEM;
            } else {
                return getInstance().getElementAt(index);
            }
        }

        public Object getSelectedItem()
        {
            return _selectedItem;
        }

        public void setSelectedItem(Object anItem)
        {
            // Choosing the synthetic entry asks the user for a name instead of selecting the entry
            // itself.
            if(anItem == NEW_CATEGORY_ITEM) {
                String initialPath = I18n.getString(
                    "categorylist.dialog.getnewcategory.initialvalue");
                Object path = WindowManager.getInstance().showInputDialog(
                   I18n.getString("categorylist.dialog.getnewcategory.message"),
                   I18n.getString("categorylist.dialog.getnewcategory.title"),
                   JOptionPane.PLAIN_MESSAGE,
                   null,
                   null,
                   initialPath);
                // Null means the dialog was cancelled, so the previous selection stays. A name
                // already in the list is not added again, but it still becomes the selection.
                if(path != null) {
                    getInstance().add(path);
                    anItem = path;
                } else {
                    anItem = _selectedItem;
                }
            }
            
            _selectedItem = anItem;
            // CONTENTS_CHANGED with indices -1, -1 tells the combo that its selection changed. The
            // event is fired on the shared list, so every displayed model's listeners receive it.
            getInstance().fireListData(ListDataEvent.CONTENTS_CHANGED, -1, -1);
        }

        /**
         * This model registers itself first, then forwards its own listeners to the shared list.
         */
        public void addNotify()
        {
            // Make us listen to the underlying model, and propagate all events
            // to all of our listeners
            getInstance().addListDataListener(this);
            for(int i = 0; i < _listeners.size(); i++) {
                getInstance().addListDataListener(
                    (ListDataListener)_listeners.get(i));
            }
            _displayed = true;
        }

        public void removeNotify()
        {
            // Stop listening to the underlying model, and stop propagating
            // events to our listeners
            getInstance().removeListDataListener(this);
            for(int i = 0; i < _listeners.size(); i++) {
                getInstance().removeListDataListener(
                    (ListDataListener)_listeners.get(i));
            }
            _displayed = false;
        }

        public void intervalAdded(ListDataEvent e)
        {
            // Adding items cannot invalidate the selection
        }

        /**
         * When the selected category is removed, the selection falls back to the first entry. On
         * an empty list, that entry is the new-category item.
         */
        public void intervalRemoved(ListDataEvent e)
        {
            // Make sure the selection is still legal.  Set the selection
            // to be the first item in the list otherwise.
            if(! getInstance().contains(_selectedItem)
                && _selectedItem != getElementAt(0)) {
                _selectedItem = getElementAt(0);
                getInstance().fireListData(ListDataEvent.CONTENTS_CHANGED, -1, -1);
            }
        }

        public void contentsChanged(ListDataEvent e)
        {
            // Make sure the selection is still legal.  Set the selection
            // to be the first item in the list otherwise.
            if(! getInstance().contains(_selectedItem)
                && _selectedItem != getElementAt(0)) {
                _selectedItem = getElementAt(0);
                getInstance().fireListData(ListDataEvent.CONTENTS_CHANGED, -1, -1);
            }
        }
    }

    /**
     * This is read from I18n when the class loads, so I18n must already be initialized before the
     * class is first used.
     */
    private static final String NEW_CATEGORY_ITEM =
        I18n.getString("categorylist.menu.item.newcategory");
    private static DataCategoryList _instance = null;

    /**
     * Returns the singleton instance of this class.
     * 
     * @return  the singleton instance of this class.
     */
    public static DataCategoryList getInstance()
    {
        // The list is created on first use and shared by every combo model.
        if(_instance == null) {
            _instance = new DataCategoryList();
        }
        return _instance;
    }

    private DataCategoryList()
    {
        // A new list starts with the "other" category. read() can replace it.
        add(FieldInformation.OTHER_CATEGORY);
    }

    /**
     * <p>
     * Appends the specified element to the end of this list.
     * </p>
     * 
     * <p>
     * This overridden version of the method will not add categories
     * that already exist in the list, and returns false in that case.
     * </p>
     * 
     * @see java.util.List#add(Object)
     * 
     * @see DataCategoryList#add(int, Object)
     */
    public boolean add(Object o)
    {
        // Duplicates are rejected, and false is returned for them.
        if(! contains(o)) {
            return super.add(o);
        }
        return false;
    }

    /**
     * <p>
     * Inserts the specified element at the specified position in this list.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right (adds one to their indices).
     * </p>
     * 
     * <p>
     * This overridden version of the method will not insert categories
     * that already exist in the list.
     * </p>
     * 
     * @see java.util.List#add(int, Object)
     * 
     * @see DataCategoryList#add(Object)
     */
    public void add(int index, Object element)
    {
        // A duplicate is silently ignored; nothing tells the caller.
        if(! contains(element)) {
            super.add(index, element);
        }
    }

    /**
     * <p>
     * Appends all of the elements in the specified Collection to the end of
     * this list, in the order that they are returned by the specified
     * Collection's Iterator.  The behavior of this operation is undefined if
     * the specified Collection is modified while the operation is in
     * progress.
     * </p>
     * 
     * <p>
     * This overridden version of the method will not add categories
     * that already exist in the list, although it will properly add
     * all the new ones.
     * </p>
     * 
     * @see java.util.List#addAll(Collection)
     * 
     * @see DataCategoryList#add(Object)
     */
    public boolean addAll(Collection c)
    {
        // Elements already in this list, and repeats inside c itself, are filtered out.
        MyArrayList temp = new MyArrayList(c.size());
        
        Iterator i = c.iterator();
        while(i.hasNext()) {
            Object o = i.next();
            if(! contains(o) && ! temp.contains(o)) {
                temp.add(o);
            }
        }

        return super.addAll(temp);
    }

    /**
     * Inserts all of the elements in the specified collection into this list
     * at the specified position. Shifts the element currently at that position
     * (if any) and any subsequent elements to the right (increases their
     * indices). The new elements will appear in the list in the order that
     * they are returned by the specified collection's iterator. The behavior of
     * this operation is undefined if the specified collection is modified while
     * the operation is in progress.
     * 
     * <p>
     * This overridden version of the method will not add categories
     * that already exist in the list, although it will properly add
     * all the new ones.
     * </p>
     * 
     * @see java.util.List#addAll(int, Collection)
     * 
     * @see DataCategoryList#add(int, Object)
     */
    public boolean addAll(int index, Collection c)
    {
        // The same filtering as addAll(Collection) applies: repeats within c are also removed.
        MyArrayList temp = new MyArrayList(c.size());
        
        Iterator i = c.iterator();
        while(i.hasNext()) {
            Object o = i.next();
            if(! contains(o) && ! temp.contains(o)) {
                temp.add(o);
            }
        }

        return super.addAll(index, temp);
    }

    /**
     * Populates the list from the specified reader.
     * 
     * @param   reader      the reader to read from.
     * 
     * @throws  IOException if an I/O error occurs reading from the reader.
     */
    public void read(Reader reader)
        throws IOException
    {
        // Reading replaces the whole content and skips the duplicate check in add(). Each line
        // becomes one category, and blank lines become empty categories.
        try {
            MyArrayList list = new MyArrayList();
            LineNumberReader lnr = new LineNumberReader(reader);
            String line;
            while((line = lnr.readLine()) != null) {
                list.add(line);
            }
            lnr.close();

            int size = list.size();
            // The backing array must be large enough before it is written to directly below.
            ensureCapacity(size);
            for(int i = 0; i < size; i++) {
                _elementData[i] = list.get(i);
            }
            // Slots past the new size are cleared so old elements are not kept reachable.
            for(int i = size; i < _elementData.length; i++) {
                _elementData[i] = null;
            }
            _elementCount = size;
            // A single CONTENTS_CHANGED event covers the whole replaced range.
            fireListData(
                ListDataEvent.CONTENTS_CHANGED,
                0,
                size());
        } finally {
            reader.close();
        }
    }

    /**
     * Writes all the elements of the list out to the specified writer.
     * 
     * @param   writer      the writer to write to.
     * 
     * @throws  IOException if an I/O error occurs writing to the writer.
     */
    public void write(Writer writer)
        throws IOException
    {
        try {
            // Each category is written on its own line, the same format read() expects.
            PrintWriter out = new PrintWriter(new BufferedWriter(writer));
            for(int i = 0; i < size(); i++) {
                out.println(get(i));
            }
            // The flush is required because the underlying writer is closed directly; otherwise
            // buffered lines would be lost.
            out.flush();
            if(out.checkError()) {
                throw new IOException("Error writing categories");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Returns an InternalComboBoxModel customized to our needs, and backed
     * by this object.
     * 
     * @return  an InternalComboBoxModel customized to our needs, and backed
     *          by this object.
     */
    public InternalComboBoxModel getComboBoxModel()
    {
        // Each call returns an independent model with its own selection, which starts as null.
        return new DataCategoryComboBoxModel();
    }
    
    /**
     * Fires a list data event to the registered listeners.
     * 
     * @param   type        the event type.
     * @param   index0      the first index.
     * @param   index1      the second index.
     */
    protected void fireListData(int type, int index0, int index1)
    {
        // Redeclaring this method here makes it callable from this package, including the nested
        // combo model.
        super.fireListData(type, index0, index1);
    }
}
