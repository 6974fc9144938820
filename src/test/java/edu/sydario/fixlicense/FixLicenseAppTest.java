package edu.sydario.fixlicense;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/**
 * Runs the updater in a child JVM whose home folder holds a myworldgis* install. The child is
 * headless, so the report dialog at the end throws instead of waiting for a click: the work is
 * done by then.
 */
public class FixLicenseAppTest {

    private static final String KEY_ENTRY = "edu/sydario/myworld/app/LicenseKey.properties";
    private static final String BUNDLE_ENTRY = "edu/sydario/myworld/app/SciViz.properties";

    @Test
    public void installWithTheOldKeyIsUpdated() throws Exception {
        File home = Files.createTempDirectory("fixhome").toFile();
        File jar = install(home, "LDG84H18W1GP");
        File jdom = new File(home, "myworldgis41/lib/jdom.jar");
        jdom.setLastModified(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000);

        runUpdater(home);

        JarFile updated = new JarFile(jar);
        assertEquals("9YBM8X5WWFA2", properties(updated, KEY_ENTRY).getProperty("license.defaultkey"));
        assertEquals("Version 4.1.3  (Java version {0})",
                     properties(updated, BUNDLE_ENTRY).getProperty("application.dialog.about.message.version"));
        assertEquals("x", properties(updated, "other.properties").getProperty("other"));
        updated.close();
        assertFalse(new File(home, "myworldgis41/lib/my_world_old.jar").exists());
        assertTrue(System.currentTimeMillis() - jdom.lastModified() < 60L * 60 * 1000);
    }

    @Test
    public void installWithTheNewKeyIsLeftAlone() throws Exception {
        File home = Files.createTempDirectory("fixhome").toFile();
        File jar = install(home, "9YBM8X5WWFA2");
        byte[] before = Files.readAllBytes(jar.toPath());

        String output = runUpdater(home);

        assertArrayEquals(before, Files.readAllBytes(jar.toPath()));
        assertFalse(new File(home, "myworldgis41/lib/my_world_update.jar").exists());
        assertTrue(output, output.contains("HeadlessException"));
    }

    private static File install(File home, String key) throws Exception {
        File lib = new File(home, "myworldgis41/lib");
        lib.mkdirs();
        new File(lib, "jdom.jar").createNewFile();
        File jar = new File(lib, "my_world.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        String[][] entries = {
            {KEY_ENTRY, "license.isdemo=false\nlicense.defaultkey=" + key + "\n"},
            {BUNDLE_ENTRY, "application.name=SciViz\n"},
            {"other.properties", "other=x\n"}};
        for (String[] e : entries) {
            out.putNextEntry(new ZipEntry(e[0]));
            out.write(e[1].getBytes("ISO-8859-1"));
            out.closeEntry();
        }
        out.close();
        return jar;
    }

    private static String runUpdater(File home) throws Exception {
        File log = new File(home, "out.txt");
        Process p = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home.getPath(),
                "-cp", System.getProperty("java.class.path"), FixLicenseApp.class.getName())
            .redirectErrorStream(true).redirectOutput(log).start();
        assertTrue("updater did not finish", p.waitFor(60, TimeUnit.SECONDS));
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    private static Properties properties(JarFile jar, String name) throws Exception {
        Properties props = new Properties();
        props.load(jar.getInputStream(jar.getEntry(name)));
        return props;
    }
}
