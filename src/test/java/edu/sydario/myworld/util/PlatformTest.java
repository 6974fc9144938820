/*
 * Checks that choosing a memory size rewrites the launcher's options file, found beside the
 * executable path given by a system property. The maximum heap line gets the chosen size in bytes
 * while the other lines keep their places. The property is cleared in finally so that it does not
 * carry over to later tests.
 */
package edu.sydario.myworld.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.Test;

public class PlatformTest {

  /** The memory size chosen in the preferences is written to the launcher's .vmoptions at quit. */
  @Test
  public void memorySizeRewritesTheLauncherOptions() throws Exception {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    File dir = Files.createTempDirectory("launcher").toFile();
    File options = new File(dir, "SciViz.vmoptions");
    // Two heap lines and one unrelated option, which must survive the rewrite as the third line.
    Files.write(options.toPath(), "-Xms10000000\n-Xmx20000000\n-Dkeep=1\n".getBytes("UTF-8"));
    System.setProperty("exe4j.launchName", new File(dir, "SciViz.exe").getPath());
    try {
      Platform.MemorySize[] sizes = Platform.getInstance().getAvailableMemorySizes();
      // The last available size is the one the test treats as the largest.
      Platform.MemorySize largest = sizes[sizes.length - 1];

      Platform.getInstance().setMemorySize(largest);

      List lines = Files.readAllLines(options.toPath());
      // The heap size is in megabytes, so for example 1024 gives -Xmx1073741824.
      assertEquals("-Xmx" + (largest.getHeapSize() * 1024L * 1024L), lines.get(1));
      // Only the prefix of the first line is checked, so its value may change along with the
      // maximum.
      assertTrue(((String)lines.get(0)).startsWith("-Xms"));
      assertEquals("-Dkeep=1", lines.get(2));
      assertEquals(largest, Platform.getInstance().getMemorySize());
    } finally {
      System.clearProperty("exe4j.launchName");
    }
  }
}
