/*
 * Scans every .java file under src/main/java, with its comments blanked, for getString and
 * registerAssociatedFrameWithTitle calls. It records each key they read in _reads, with the
 * argument counts it is read with, and records the constant heads of keys built at run time in
 * _prefixes. The first test calls scanSources and then checks the SciViz bundle against both
 * collections. They are instance fields, so JUnit 4's new instance for each test starts them
 * empty. The other tests check bundle values that are parsed rather than shown, and check that
 * each platform bundle turns every key read through getKeyStroke into a KeyStroke.
 */
package edu.sydario.myworld.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * Checks the bundles against the keys that the sources under src/main/java read, so a key that
 * the code reads and the bundle lacks, or a text whose {n} the code does not pass, fails here
 * instead of at run time.
 */
public class SciVizBundleTest {

  /** Keys that the code hands to constructors and reads later through a field, with the number
   *  of arguments the reading method passes. */
  private static final String[][] PASSED_KEYS = {
    {"createselection\\.feature\\.operation\\.\\w+\\.name", "0"},
    {"createselection\\.feature\\.operation\\.\\w+\\.\\w*description", "2"},
    {"database\\.math\\.arithmeticoperation\\.\\w+\\.name", "0"},
    {"database\\.math\\.arithmeticoperation\\.\\w+\\.(long|short)description", "2"},
    {"database\\.math\\.booleanoperation\\.\\w+", "2"},
    {"database\\.math\\.numbercomparison\\.\\w+\\.(long|short)description\\.\\w+", "2"},
    {"database\\.math\\.statisticsoperation\\.\\w+\\.(long|short)description", "1"},
    {"database\\.math\\.stringcomparison\\.\\w+", "2"},
    {"mapview\\.dialog\\.export\\.menu\\.format\\.\\w+", "0"},
  };

  /**
   * Matches I18n.getString(, a bare getString( with no word character or dot before it (so
   * other.getString( is skipped), or registerAssociatedFrameWithTitle(; in every case m.end() - 1
   * is the index of the opening bracket.
   */
  private static final Pattern CALL = Pattern.compile(
      "(I18n\\s*\\.\\s*|(?<![\\w.]))getString\\s*\\(|registerAssociatedFrameWithTitle\\s*\\(");
  /**
   * Captures the body of one string literal with its escapes kept as written, so an escaped quote
   * inside it does not end the match.
   */
  private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
  /**
   * Accepts an argument made only of literals joined by +, such as "map." + "title", which the
   * scan joins into the single key map.title.
   */
  private static final Pattern LITERALS_ONLY = Pattern.compile(
      "\\s*\"[^\"]*\"(\\s*\\+\\s*\"[^\"]*\")*\\s*");

  /** Key to the argument counts it is read with; -1 is an array of unknown length. */
  private final Map<String, Set<Integer>> _reads = new TreeMap<String, Set<Integer>>();
  /** Constant prefixes of keys that are built at run time. */
  private final Set<String> _prefixes = new TreeSet<String>();

  @Test
  public void bundleHoldsEveryKeyTheCodeReadsWithItsArguments() throws IOException {
    scanSources();
    // A scan that matches too little would otherwise pass while checking almost nothing; requiring
    // more than 1000 keys makes that fail.
    assertTrue("too few keys found: " + _reads.size(), _reads.size() > 1000);
    ResourceBundle bundle = ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz");
    List<String> faults = new ArrayList<String>();
    for (Map.Entry<String, Set<Integer>> read : _reads.entrySet()) {
      String key = read.getKey();
      if (!bundle.containsKey(key)) {
        faults.add("missing: " + key);
        continue;
      }
      String value = bundle.getString(key);
      // least is the smallest nonzero count: {0} leaves MAX_VALUE and the value is read raw; {0,
      // 2} gives 2; {0, -1} gives -1, so the value is parsed as a pattern but the count check
      // below is skipped.
      int least = Integer.MAX_VALUE;
      for (int n : read.getValue()) {
        if (n != 0) {
          least = Math.min(least, n);
        }
      }
      if (least == Integer.MAX_VALUE) {
        // Read raw: MessageFormat never sees it.
        if (value.matches("(?s).*\\{\\d.*") || value.contains("''")) {
          faults.add("read without arguments, but written as a pattern: " + key + "=" + value);
        }
        continue;
      }
      try {
        // The array has one slot per index up to the highest one used, so "{0} of {2}" gives 3
        // and, read with 2, is reported as using {2}.
        int used = new MessageFormat(value).getFormatsByArgumentIndex().length;
        if (least > 0 && used > least) {
          faults.add("uses {" + (used - 1) + "} but is read with " + least + ": " + key);
        }
        // Once doubled apostrophes are removed, any apostrophe that is left would open a quoted
        // span in MessageFormat and keep the placeholders after it from being filled.
        if (value.replace("''", "").contains("'")) {
          faults.add("single apostrophe in a pattern: " + key + "=" + value);
        }
      } catch (IllegalArgumentException e) {
        // The MessageFormat constructor throws this, for example, on an unmatched brace.
        faults.add("not a MessageFormat pattern: " + key + "=" + value);
      }
    }
    // Each run-time prefix needs at least one bundle key that starts with it.
    for (String prefix : _prefixes) {
      boolean found = false;
      for (String key : bundle.keySet()) {
        found |= key.startsWith(prefix);
      }
      if (!found) {
        faults.add("no key for the run-time prefix " + prefix);
      }
    }
    // The message lists every fault on its own line, so one run shows all of them.
    assertEquals(String.join("\n", faults), 0, faults.size());
  }

  @Test
  public void valuesThatAreNotTextWork() throws Exception {
    ResourceBundle bundle = ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz");
    // A temporary file prefix needs three characters.
    assertTrue(bundle.getString("application.name").length() >= 3);
    // The help URI is resolved against the app folder under the working directory and must name an
    // existing file.
    URI help = new File("app").getAbsoluteFile().toURI().resolve(bundle.getString("application.helpuri"));
    assertTrue("no help page at " + help, new File(help).isFile());
    for (String key : new String[] {"application.onlinehelpuri", "application.onlinedatauri",
        "application.onlineactivitiesuri", "layer.importer.thredds.defaultcatalogurl",
        "database.tableeditor.linkeditor.defaultlink"}) {
      // new URL throws on a value it cannot parse; each value must also name localhost as its
      // host.
      assertEquals(key, "localhost", new URL(bundle.getString(key)).getHost());
    }
    // The initial value must be a DecimalFormat pattern that groups thousands and keeps two
    // decimals, so 1234.5 formats as 1,234.50.
    assertEquals("1,234.50", new DecimalFormat(
        bundle.getString("database.valueformat.dialog.custom.initialvalue")).format(1234.5));
  }

  @Test
  public void platformBundlesHoldTheKeysThePlatformReads() throws IOException {
    Set<String> keyStrokes = new TreeSet<String>();
    // Only keys passed to getKeyStroke as one literal are collected.
    Pattern read = Pattern.compile("getKeyStroke\\(\"([\\w.]+)\"\\)");
    for (String source : sources().values()) {
      Matcher m = read.matcher(source);
      while (m.find()) {
        keyStrokes.add(m.group(1));
      }
    }
    assertTrue(keyStrokes.contains("grideditor.eyedrop"));
    for (String os : new String[] {"Unix", "MSWindows", "MacOSX"}) {
      ResourceBundle bundle = ResourceBundle.getBundle("edu.sydario.myworld.app." + os);
      assertNotNull(bundle.getString("font.default.name"));
      for (String key : keyStrokes) {
        // KeyStroke.getKeyStroke returns null for a description it cannot parse, so every
        // collected key must parse on every platform.
        assertNotNull(os + " " + key, KeyStroke.getKeyStroke(bundle.getString(key)));
      }
      // The eyedropper keystroke must be a lone modifier key.
      int eyedrop = KeyStroke.getKeyStroke(bundle.getString("grideditor.eyedrop")).getKeyCode();
      assertTrue(os, eyedrop == KeyEvent.VK_ALT || eyedrop == KeyEvent.VK_META
          || eyedrop == KeyEvent.VK_SHIFT || eyedrop == KeyEvent.VK_CONTROL);
    }
  }


  private void scanSources() throws IOException {
    Pattern[] passed = new Pattern[PASSED_KEYS.length];
    for (int i = 0; i < passed.length; i++) {
      passed[i] = Pattern.compile(PASSED_KEYS[i][0]);
    }
    for (Map.Entry<Path, String> file : sources().entrySet()) {
      String text = file.getValue();
      // I18n itself and the files that import getString statically call it unqualified.
      boolean bareGetString = file.getKey().endsWith("util/I18n.java")
          || text.contains("import static edu.sydario.myworld.util.I18n.getString;");
      Matcher m = CALL.matcher(text);
      while (m.find()) {
        // The call's arguments, split at top-level commas.
        List<String> args = arguments(text, m.end() - 1);
        if (m.group().startsWith("register")) {
          // The title is formatted later with the layer name and null.
          if (args.size() == 2) {
            // matches() covers an argument that is only the getString call; find() looks for the
            // call inside a longer expression.
            Matcher key = Pattern.compile("getString\\s*\\(\\s*\"([\\w.]+)\"\\s*\\)").matcher(args.get(1));
            if (key.matches() || key.find()) {
              read(key.group(1), 2);
            }
          }
          continue;
        }
        // Calls without arguments are skipped, as are unqualified getString calls in files where
        // getString is not I18n's.
        if (args.isEmpty() || (!m.group().startsWith("I18n") && !bareGetString)) {
          continue;
        }
        String first = args.get(0);
        int count = args.size() - 1;
        if (count == 1) {
          // A single extra argument may be an Object[]: getString("k", new Object[] {a, b}) counts
          // 2, an array whose length can't be told counts -1, and any other argument keeps 1.
          count = arrayLength(text, args.get(1).trim(), count);
        }
        if (LITERALS_ONLY.matcher(first).matches()) {
          StringBuilder key = new StringBuilder();
          Matcher l = LITERAL.matcher(first);
          while (l.find()) {
            key.append(l.group(1));
          }
          read(key.toString(), count);
        } else if (first.matches("(?s)[^\"]*\\?\\s*\"[\\w.]+\"\\s*:\\s*\"[\\w.]+\"\\s*")) {
          Matcher l = LITERAL.matcher(first);
          while (l.find()) {
            read(l.group(1), count);
          }
        } else if (first.matches("(?s)\\s*\"[\\w.]+\"\\s*\\+.*")) {
          Matcher l = LITERAL.matcher(first);
          l.find();
          _prefixes.add(l.group(1));
        }
      }
      // Every literal anywhere in the file is tested against PASSED_KEYS, because those keys reach
      // getString through a field that the call scan cannot follow.
      Matcher l = LITERAL.matcher(text);
      while (l.find()) {
        for (int i = 0; i < passed.length; i++) {
          if (passed[i].matcher(l.group(1)).matches()) {
            read(l.group(1), Integer.parseInt(PASSED_KEYS[i][1]));
          }
        }
      }
    }
  }

  /**
   * Adds count to the key's set and creates the set on the key's first read; the TreeSet keeps one
   * copy of a repeated count.
   */
  private void read(String key, int count) {
    Set<Integer> counts = _reads.get(key);
    if (counts == null) {
      _reads.put(key, counts = new TreeSet<Integer>());
    }
    counts.add(count);
  }

  /** The length of an Object[] argument, or -1 if it can't be told; count if it is no array. */
  private static int arrayLength(String text, String arg, int count) {
    String init = arg;
    if (arg.matches("\\w+")) {
      // A bare name is resolved to the text that follows its first Object[] name = declaration in
      // the file.
      Matcher decl = Pattern.compile("Object\\s*\\[\\s*\\]\\s*" + arg + "\\s*=\\s*").matcher(text);
      if (!decl.find()) {
        return count;
      }
      init = text.substring(decl.end());
    }
    Matcher array = Pattern.compile("new\\s+Object\\s*\\[\\s*(\\d*)\\s*\\]\\s*(\\{)?").matcher(init);
    if (!array.lookingAt()) {
      // The argument is not a new Object[] expression: a plain expression keeps count, and a
      // declared name with some other initializer gives -1.
      return arg.equals(init) ? count : -1;
    }
    if (array.group(2) == null) {
      // new Object[3] gives 3; new Object[] with neither a size nor braces gives -1.
      return array.group(1).isEmpty() ? -1 : Integer.parseInt(array.group(1));
    }
    // Counts the elements of the initializer, so {a, b} gives 2 and {} gives 0.
    return arguments(init, array.end() - 1).size();
  }

  /** Splits the top-level, comma-separated contents of the bracket that opens at index open. */
  private static List<String> arguments(String text, int open) {
    List<String> args = new ArrayList<String>();
    StringBuilder current = new StringBuilder();
    int depth = 0;
    // The bracket at open raises depth to 1 and is not copied; literals are copied whole, so
    // commas and brackets inside them split nothing.
    for (int i = open; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '"' || c == '\'') {
        int end = i + 1;
        while (text.charAt(end) != c) {
          // A backslash skips the character it escapes, so "a\"b" is read as one literal.
          end += (text.charAt(end) == '\\') ? 2 : 1;
        }
        current.append(text, i, end + 1);
        i = end;
        continue;
      }
      if (c == '(' || c == '[' || c == '{') {
        if (depth++ == 0) {
          continue;
        }
      } else if (c == ')' || c == ']' || c == '}') {
        if (--depth == 0) {
          // An empty list "()" gives no arguments, but "(a, )" keeps its trailing empty argument.
          if (current.toString().trim().length() > 0 || !args.isEmpty()) {
            args.add(current.toString());
          }
          return args;
        }
      } else if (c == ',' && depth == 1) {
        args.add(current.toString());
        current.setLength(0);
        continue;
      }
      current.append(c);
    }
    throw new IllegalStateException("unclosed bracket at " + open);
  }

  /** The main sources with comments blanked out. */
  private static Map<Path, String> sources() throws IOException {
    Map<Path, String> sources = new TreeMap<Path, String>();
    try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
      // The cast lets the stream be used in a for-each loop, so the IOException of readAllBytes is
      // thrown from this method instead of from inside a lambda.
      for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
        sources.put(file, withoutComments(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
      }
    }
    return sources;
  }

  private static String withoutComments(String s) {
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\'') {
        int end = i + 1;
        // A quote that is not closed ends at the end of its line, so it cannot swallow the rest of
        // the file.
        while (end < s.length() && s.charAt(end) != c && s.charAt(end) != '\n') {
          end += (s.charAt(end) == '\\') ? 2 : 1;
        }
        out.append(s, i, Math.min(end + 1, s.length()));
        i = end;
      } else if (s.startsWith("//", i)) {
        while (i < s.length() && s.charAt(i) != '\n') {
          i++;
        }
        // A line comment is replaced by its newline.
        out.append('\n');
      } else if (s.startsWith("/*", i)) {
        int end = s.indexOf("*/", i + 2);
        // A block comment becomes one space, so the tokens around it stay apart; an unclosed one
        // blanks the rest of the text.
        i = (end < 0) ? s.length() : end + 1;
        out.append(' ');
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }
}
