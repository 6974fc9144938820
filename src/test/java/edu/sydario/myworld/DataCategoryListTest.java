package edu.sydario.myworld;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.gui.InternalComboBoxModel;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;

import org.junit.Test;

public class DataCategoryListTest {

  /** categories.txt is read at start; a field's new category joins the list and is written back. */
  @Test
  public void fieldCategoriesAreKept() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
    DataCategoryList categories = DataCategoryList.getInstance();
    categories.read(new StringReader("Climate\nPopulation\n"));
    assertEquals(2, categories.size());

    FieldInformationImpl field = new FieldInformationImpl("rain", FieldType.NUMBER);
    field.setCategory("Water");
    field.setCategory("Climate");
    ComboBoxModel menu = categories.getComboBoxModel();
    // a new field starts in the "other" category
    assertEquals(FieldInformation.OTHER_CATEGORY, menu.getElementAt(2));
    assertEquals("Water", menu.getElementAt(3));

    StringWriter saved = new StringWriter();
    categories.write(saved);
    assertEquals("Climate\nPopulation\n" + FieldInformation.OTHER_CATEGORY + "\nWater\n", saved.toString().replace("\r\n", "\n"));
  }

  /** A shown category menu falls back to its new-category entry when an empty file is read. */
  @Test
  public void shownMenuSurvivesAnEmptyList() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    DataCategoryList categories = DataCategoryList.getInstance();
    InternalComboBoxModel menu = categories.getComboBoxModel();
    menu.addNotify();
    try {
      categories.read(new StringReader(""));
      assertEquals(I18n.getString("categorylist.menu.item.newcategory"), menu.getSelectedItem());
    } finally {
      menu.removeNotify();
    }
  }
}
