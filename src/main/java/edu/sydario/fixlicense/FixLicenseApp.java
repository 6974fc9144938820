package edu.sydario.fixlicense;

import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.Platform;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class FixLicenseApp {
  public static final void main(String[] args) {
    try {
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
    }
    try {
      Platform.initialize(System.getProperty("user.dir"),
          System.getProperty("user.home"));
    } catch (MissingResourceException e) {
      System.err.println("Couldn't find resources. Updater exiting.");
      e.printStackTrace();
      System.exit(-1);
    }
    File installDir = null;
    if (Platform.getInstance().isMacOSX()) {
      File[] files = File.listRoots();
      for (int i = 0; i < files.length; i++) {
        // The first root that contains the install wins.
        File candidate = new File(files[i], "Applications/My World GIS 4.1");
        if (candidate.exists()) {
          installDir = candidate;
          break;
        }
      }
    } else if (Platform.getInstance().isWindows()) {
      File[] files = File.listRoots();
      for (int i = 0; i < files.length; i++) {
        File candidate = new File(files[i], "Program Files/My World GIS 4.1");
        if (candidate.exists()) {
          installDir = candidate;
          break;
        }
      }
    } else {
      // try to guess location of install
      File[] files = new File(System.getProperty("user.home")).listFiles();
      for (int i = 0; i < files.length; i++) {
        // The first matching directory in listing order is taken.
        if (files[i].isDirectory() && files[i].getName().startsWith("myworldgis")) {
					installDir = files[i];
          break;
				}
			}
    }
    if (installDir == null) {
      JOptionPane.showMessageDialog(null,
          "The updater was unable to find a copy of My World 4.1.2 to update.",
			  "My World Not Found", JOptionPane.ERROR_MESSAGE);
      System.err.println("Couldn't find myworld. Updater exiting.");
      System.exit(-1);
    }
    try {
      File jarFile = new File(installDir, "lib/my_world.jar");
      JarFile jar = new JarFile(jarFile);
      Properties licenseKeyProps = getProperties(jar, "edu/sydario/myworld/app/LicenseKey.properties");
      String key = licenseKeyProps.getProperty("license.defaultkey");
      // Only this exact key triggers the update; any other value is reported as not needing it.
      if (key.equals("LDG84H18W1GP")) {
        licenseKeyProps.setProperty("license.defaultkey", "9YBM8X5WWFA2");
        Properties sciVizProps = getProperties(jar, "edu/sydario/myworld/app/SciViz.properties");
        sciVizProps.setProperty("application.dialog.about.message.version",
            "Version 4.1.3  (Java version {0})");
        // The new jar is written beside the original and swapped in only after it is complete, so
        // a failure while copying leaves my_world.jar untouched.
        File updatedJar = new File(installDir, "lib/my_world_update.jar");
        JarOutputStream out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(updatedJar)));
        // STORED is the default for entries that set no method, so every entry built in
        // storeProperties must carry its size and CRC before putNextEntry.
        out.setMethod(ZipOutputStream.STORED);
        Enumeration entries = jar.entries();
        while (entries.hasMoreElements()) {
          ZipEntry entry = (ZipEntry) entries.nextElement();
          if (entry.getName().equals("edu/sydario/myworld/app/LicenseKey.properties")) {
            storeProperties(licenseKeyProps, out, entry.getName());
          } else if (entry.getName().equals("edu/sydario/myworld/app/SciViz.properties")) {
            storeProperties(sciVizProps, out, entry.getName());
          } else {
            out.putNextEntry(entry);
            InputStream in = jar.getInputStream(entry);
            try {
              FileUtils.write(in, out);
            } finally {
              in.close();
            }
          }
          // This closes the entry from either branch, including the ones storeProperties leaves
          // open.
          out.closeEntry();
        }
        out.finish();
        out.close();
        // The source jar must be closed before it is renamed, since an open handle can block a
        // rename on Windows.
        jar.close();
        File oldJar = new File(installDir, "lib/my_world_old.jar");
        // The original is moved aside before the update takes its name. It is deleted only when
        // both renames succeed. If the second rename fails, the original stays at
        // my_world_old.jar.
        if (jarFile.renameTo(oldJar) && updatedJar.renameTo(jarFile)) {
          oldJar.delete();
        } else {
     	    throw new IOException("unable to rename new jar file");
        }
        File jdomJar = new File(installDir, "lib/jdom.jar");
        if (jdomJar.exists()) {
          jdomJar.setLastModified(System.currentTimeMillis());
        }
        JOptionPane.showMessageDialog(null,
            "Your copy of My World GIS 4.1 in \"" + installDir + "\"\nwas successfully updated to version 4.1.3.",
            "Update Successful!", JOptionPane.INFORMATION_MESSAGE);
        System.exit(0);
      } else {
        JOptionPane.showMessageDialog(null,
            "Your copy of My World GIS 4.1 in \"" + installDir + "\"\ndoes not require this update.",
            "Update Not Necessary", JOptionPane.INFORMATION_MESSAGE);
        System.exit(0);
      }
    } catch (IOException e) {
      // The stack trace is gathered into a string so it can be shown in the dialog.
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      PrintStream out = new PrintStream(buf);
      out.println("An error occurred while applying the update. Make sure you are logged");
      out.println("in as an Administrator and that My World is not currently running.");
      out.println();
      out.print("Details: ");
      e.printStackTrace(out);
      out.close();
      JOptionPane.showMessageDialog(null, new String(buf.toByteArray()), "Error Applying Update",
          JOptionPane.ERROR_MESSAGE);
      System.exit(-1);
    }
  }

  private static Properties getProperties(JarFile jar, String name)
      throws IOException {
    Properties props = new Properties();
    JarEntry entry = jar.getJarEntry(name);
    // A missing entry becomes an IOException, so main shows the error dialog rather than crashing.
    if (entry == null) {
      throw new IOException("entry '" + name + "' not found");
    }
    InputStream in = jar.getInputStream(entry);
    try {
      props.load(in);
    } finally {
      in.close();
    }
    return props;
  }

  private static void storeProperties(Properties props, ZipOutputStream out, String name)
      throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // This rewrites the whole file: original comments and ordering are lost, and a comment line
    // and timestamp header are added.
    props.store(buf, "Munged by FixLicenseApp.");
    byte[] bytes = buf.toByteArray();
    ZipEntry entry = new ZipEntry(name);
    entry.setSize(bytes.length);
    CRC32 crc32 = new CRC32();
    crc32.update(bytes);
    entry.setCrc(crc32.getValue());
    out.putNextEntry(entry);

    out.write(bytes);
  }
}
