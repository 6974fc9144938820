/*
 * Chooses the active license at startup and lets the user enter new keys. The lazily built
 * singleton starts from the bundle's default key, or an unlimited demo license, dated by a library
 * file's modification time. It adds licenses read from a shared-folder file and a home-directory
 * file, sorts the candidates so the longest-lasting comes first, and merges the other candidates'
 * key strings into it. showEnterLicenseKeyDialog checks a typed key, refuses reused keys, replaces
 * the active license and writes it to one of the two files. The message dialogs reach that method
 * through their second button.
 */
package edu.sydario.myworld.app;

import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class LicenseManager {
    /**
     * The same file name is used in both the shared license folder and the home directory.
     */
    private static final String LICENSE_FILE_NAME = ".minstrc";

    /**
     * Pairs a key with the date its duration counts from, plus every key string seen so far, which
     * is used to refuse a key that has already been entered.
     */
    private static final class License {
        private LicenseKey _key;
        private Date _date;
        private List _keyStrings;

        public License(LicenseKey key, Date date, List keys) {
            _key = key;
            // The date is copied, so later changes to the caller's Date do not affect this
            // license.
            _date = new Date(date.getTime());
            _keyStrings = new MyArrayList(keys);
        }
        public LicenseKey getKey() {return _key;}
        public Date getDate() {return _date;}
        public String[] getKeys() {return (String[])_keyStrings.toArray(new String[_keyStrings.size()]);}

        public int getDaysUntilExpiration() {
            return _key.getDaysUntilExpiration(_date);
        }

        /**
         * Walks the other license's keys backward and inserts each at the front, so they keep
         * their order ahead of this license's keys. Own [C] and other [A, B] give [A, B, C];
         * duplicates are skipped.
         */
        public void collectKeys(License license) {
            String[] keyPhrases = license.getKeys();
            for (int i = keyPhrases.length - 1; i >= 0; i--) {
                if (!_keyStrings.contains(keyPhrases[i])) {
                    _keyStrings.add(0, keyPhrases[i]);
                }
            }
        }

        public boolean isPreviouslyUsed(String keyPhrase) {
            // The match is exact and case-sensitive; readLicense and the entry dialog upper-case
            // keys before they reach this list.
            for (int i = 0; i < _keyStrings.size(); i++) {
                if (keyPhrase.equals(_keyStrings.get(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    private static LicenseManager _instance = null;

    /**
     * The instance is created on first call, and construction can show a dialog and exit the
     * process.
     */
    public static LicenseManager getInstance() {
        if (_instance == null) {
            _instance = new LicenseManager();
        }

        return _instance;
    }

    /**
     * The first line is the registration time as a hex millisecond count, and every following
     * non-empty line is a key. Any exception, including an empty file where readLine returns null
     * and parsing fails, gives null after printing the trace, and so does a file with no decodable
     * key.
     */
    private static License readLicense(File licenseFile, Date licenseDate) {
        try {
            BufferedReader reader = new BufferedReader(FileUtils.createReader(licenseFile));
            try {
                Date registrationDate = new Date(Long.parseLong(reader.readLine(), 16));
                // A stored date at or up to one day after the default date is replaced by the
                // current time. For example, a time 5 hours after the library's modification time
                // becomes now.
                if (licenseDate.getTime() <= registrationDate.getTime()
                    && registrationDate.getTime() - licenseDate.getTime() < 24L * 60L * 60L * 1000L) {registrationDate = new Date();}
                List keys = new MyArrayList();
                String s = null;
                while ((s = reader.readLine()) != null) {
                    if (s.length() > 0) {keys.add(s.toUpperCase());}
                }
                LicenseKey licenseKey = null;
                // Scans from the last line backward, removing undecodable trailing lines until one
                // decodes; lines above that one are kept even if invalid. Removing at i while
                // counting down leaves lower indices unchanged.
                for (int i = keys.size() - 1; i >= 0; i--) {
                    licenseKey = LicenseKey.decode((String)keys.get(i));
                    if (licenseKey != null) {break;}
                    else {keys.remove(i);}
                }
                if (licenseKey != null) {
                    return new License(licenseKey, registrationDate, keys);
                }
            }
            finally {
                reader.close();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the file in the layout readLicense expects. It returns false on an IOException,
     * and the callers here ignore the result.
     */
    private static boolean writeLicense(
            License license,
            File licenseFile) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(licenseFile));
            try {
                writer.write(Long.toHexString(license.getDate().getTime()));
                writer.newLine();
                String[] keys = license.getKeys();
                for (int i = 0; i < keys.length; i++) {
                    writer.write(keys[i]);
                    writer.newLine();
                }
            }
            finally {
                writer.close();
            }
            return true;
        }
        catch (IOException ioe) {return false;}
    }


    private License _license;

    /**
     * On activation it opens the link in the system browser and hides the window holding the pane;
     * any failure shows a message naming the URL.
     */
    private static final HyperlinkListener HYPERLINK_LISTENER = new HyperlinkListener() {
        public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
            if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                URL url = hyperlinkEvent.getURL();
                try {
                    BrowserLauncher.openURL(url.toString());
                    SwingUtilities.getWindowAncestor((Component)hyperlinkEvent.getSource()).setVisible(false);
                }
                catch (Exception ioe) {
                    JOptionPane.showMessageDialog(null,
                        I18n.getString("application.dialog.urlerror.message", url),
                        I18n.getString("application.dialog.urlerror.title"),
                        JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }};

    private LicenseManager() {
        MyArrayList licenses = new MyArrayList(3);
        List keys = new MyArrayList();

        String s = null;
        LicenseKey defaultLicense = null;

        // new Boolean(String) is true only for "true" in any letter case.
        if (new Boolean(LicenseKey.PROPERTIES.getString("license.isdemo"))) {
            defaultLicense = new LicenseKey.Unlimited(LicenseKey.DEMO);
        }
        else {
            s = LicenseKey.PROPERTIES.getString("license.defaultkey");
            keys.add(s);
            // The bundled default key also goes into the key list, so it counts as used.
            defaultLicense = LicenseKey.decode(s);
        }

        Date defaultDate = null;
        // the library's modification time serves as the default license date
        File dependancy = new File(Platform.getInstance().getApplicationFolderPath(), "lib/jdom.jar");
        if (dependancy.exists()) {
            defaultDate = new Date(dependancy.lastModified());
        }
        else {
            JOptionPane.showMessageDialog(null,
                I18n.getString("licensemanager.dialog.filemissing.message"),
                I18n.getString("licensemanager.dialog.filemissing.title"),
                JOptionPane.ERROR_MESSAGE);
            // Exits immediately, so from here on defaultDate is never null.
            System.exit(43);
        }

        // The default license is always a candidate, so the list is never empty when index 0 is
        // read.
        licenses.add(new License(defaultLicense, defaultDate, keys));

        // shared license
        File sharedLicenseFile = new File(Platform.getInstance().getSharedLicenseFolder(), LICENSE_FILE_NAME);
        if (sharedLicenseFile.exists()) {
            // The default date is passed for readLicense's one-day replacement rule.
            License sharedLicense = readLicense(sharedLicenseFile, defaultDate);
            if (sharedLicense != null) {licenses.add(sharedLicense);}
        }

        // user license
        File userLicenseFile = new File(Platform.getInstance().getHomeDirectoryPath(), LICENSE_FILE_NAME);
        if (userLicenseFile.exists()) {
            License userLicense = readLicense(userLicenseFile, defaultDate);
            if (userLicense != null) {licenses.add(userLicense);}
        }

        // A candidate with negative days, meaning unlimited, goes first; otherwise more days left
        // sorts earlier. With 10 and 40 days, 40 - 10 = 30 places the 10-day license after the
        // 40-day one.
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                int d1 = ((License)o1).getDaysUntilExpiration();
                int d2 = ((License)o2).getDaysUntilExpiration();
                if (d1 < 0) {return -1;}
                if (d2 < 0) {return 1;}
                else {return d2 - d1;}
            }
        };
        licenses.sort(comparator);

        _license = (License)licenses.get(0);

        // Every candidate's keys are merged into the winner, so reuse checks cover the default key
        // and both files.
        for (int i = 1; i < licenses.size(); i++) {
            _license.collectKeys((License)licenses.get(i));
        }
    }

    public LicenseKey getLicenseKey()       {return _license.getKey();}
    public Date getRegistrationDate()       {return _license.getDate();}
    /**
     * -1 means unlimited, 0 expired, and a positive value is the number of days left.
     */
    public int getDaysUntilExpiration()     {return _license.getDaysUntilExpiration();}

    public void showExpiredLicenseDialog() {
        // Nothing is shown when the message is null or empty, as it is for DEMO.
        String s = _license.getKey().getExpiredMessage();
        if (s != null && s.length() > 0) {
            showMessageDialog(I18n.getString("licensemanager.dialog.expired.title"), s);
        }
    }

    public void showExpirationWarningDialog() {
        String s = _license.getKey().getExpiringMessage(getDaysUntilExpiration());
        if (s != null && s.length() > 0) {
            showMessageDialog(I18n.getString("licensemanager.dialog.expiring.title"), s);
        }
    }

    /**
     * The shared folder counts as writable if the existing file can be written, or, when there is
     * no file yet, if a temporary file can be created and deleted there; any failure leaves it
     * false.
     */
    public void showEnterLicenseKeyDialog() {
        File sharedLicenseFile = new File(Platform.getInstance().getSharedLicenseFolder(), LICENSE_FILE_NAME);
        boolean writeToSharedLicenseFolder = false;
        if (sharedLicenseFile.exists()) {
            writeToSharedLicenseFolder = sharedLicenseFile.canWrite();
        }
        else {
            try {
                File.createTempFile("test", ".tmp", sharedLicenseFile.getParentFile()).delete();
                writeToSharedLicenseFolder = true;
            }
            catch (Exception ex) {}
        }

        String keyString = null;
        boolean isPublicKey = false;
        LicenseKey licenseKey = null;
        Date baseDate = null;
        int days = 0;
        boolean isValidKey = false;

        // The loop shows the dialog again after an invalid, reused or expired key; Cancel, closing
        // the dialog, or declining a shorter license returns with nothing changed.
        while (!isValidKey) {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

            Box box1 = new Box(BoxLayout.LINE_AXIS);
            box1.add(new JLabel(I18n.getString("licensemanager.dialog.enterkey.message")));
            box1.add(Box.createHorizontalGlue());

            Box box2 = new Box(BoxLayout.LINE_AXIS);
            JTextField keyTextField = new JTextField(14);
            box2.add(keyTextField);
            box2.add(Box.createHorizontalGlue());

            Box box3 = new Box(BoxLayout.LINE_AXIS);
            JCheckBox registerAllCheckBox = new JCheckBox(I18n.getString("licensemanager.dialog.enterkey.button.registerall"), false);
            ComponentUtils.reduceFontsize(registerAllCheckBox);
            box3.add(registerAllCheckBox);
            box3.add(Box.createHorizontalGlue());

            panel.add(box1);
            panel.add(Box.createRigidArea(new Dimension(0, 6)));
            panel.add(box2);
            // The register-all box is shown only when the shared folder is writable, so its state
            // matters only in that case.
            if (writeToSharedLicenseFolder) {
                panel.add(Box.createRigidArea(new Dimension(0, 3)));
                panel.add(box3);
            }

            // Reset on each pass so values from a rejected attempt do not carry over.
            keyString = null;
            isPublicKey = false;
            licenseKey = null;

            int x = JOptionPane.showConfirmDialog(
                    null,
                    panel,
                    I18n.getString("licensemanager.dialog.enterkey.title"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
            if (x != JOptionPane.OK_OPTION) {return;}

            keyString = keyTextField.getText().toUpperCase();
            isPublicKey = registerAllCheckBox.isSelected();

            // Only the checksum is checked here; decode below reads the type and kind.
            if (!LicenseKey.isValidKey(keyString)) {
                JOptionPane.showMessageDialog(null,
                        I18n.getString("licensemanager.dialog.invalidkey.message"),
                        I18n.getString("licensemanager.dialog.invalidkey.title"),
                        JOptionPane.ERROR_MESSAGE);
                continue;
            }
            else if (_license.isPreviouslyUsed(keyString)) {
                JOptionPane.showMessageDialog(null,
                        I18n.getString("licensemanager.dialog.keyused.message"),
                        I18n.getString("licensemanager.dialog.keyused.title"),
                        JOptionPane.ERROR_MESSAGE);
                continue;
            }

            licenseKey = LicenseKey.decode(keyString);
            // TEST and TRIAL durations count from the current license's date, and LICENSED from
            // now. A 30-day trial against a license dated 20 days ago gives 10 days.
            baseDate = _license.getDate();
            if (licenseKey.getLicenseType() == LicenseKey.LICENSED) {
                baseDate = new Date();
            }
            days = licenseKey.getDaysUntilExpiration(baseDate);

            if (days == 0) // expired
            {
                JOptionPane.showMessageDialog(null,
                        I18n.getString("licensemanager.dialog.keyexpired.message"),
                        I18n.getString("licensemanager.dialog.keyexpired.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
            else if (days < 0 || days > getDaysUntilExpiration()) {
                isValidKey = true;
            }
            else {
                // The new key would run out no later than the current license, so the user must
                // confirm; No ends the dialog.
                x = JOptionPane.showConfirmDialog(
                        null,
                        I18n.getString("licensemanager.dialog.expiresooner.message"),
                        I18n.getString("licensemanager.dialog.expiresooner.title"),
                        JOptionPane.YES_NO_OPTION);
                if (x == JOptionPane.YES_OPTION) {
                    isValidKey = true;
                }
                else {
                    return;
                }
            }
        }

        List keys = new MyArrayList(1);
        keys.add(keyString);

        // The old keys are inserted ahead of the new one, leaving the new key last, which is the
        // line readLicense tries first.
        License currentLicense = new License(licenseKey, baseDate, keys);
        currentLicense.collectKeys(_license);
        _license = currentLicense;

        // The shared file is written only when the folder is writable and the box is ticked;
        // otherwise the home-directory file is used.
        if (writeToSharedLicenseFolder && isPublicKey) {
            writeLicense(_license, sharedLicenseFile);
        }
        else {
            writeLicense(_license, new File(Platform.getInstance().getHomeDirectoryPath(), LICENSE_FILE_NAME));
        }

        Box referenceComponent = new Box(BoxLayout.Y_AXIS);

        String successMessage = null;
        if (_license.getKey().getLicenseType() == LicenseKey.LICENSED) {
            // The licensed message also shows the entered key string.
            successMessage
                    = I18n.getString(
                    "licensemanager.dialog.success.message.licensed",
                    new Integer(days),
                    keyString);
        }
        else {
            successMessage = I18n.getString(
                    "licensemanager.dialog.success.message",
                    new Integer(days));
        }

        // The HTML pane renders links, which HYPERLINK_LISTENER opens.
        final JEditorPane messagePane = new JEditorPane("text/html", successMessage);
        messagePane.setEditable(false);
        messagePane.setOpaque(false);
        messagePane.setBorder(null);
        messagePane.setMargin(new Insets(0, 0, 0, 0));
        messagePane.addHyperlinkListener(HYPERLINK_LISTENER);
        referenceComponent.add(messagePane);
        referenceComponent.add(Box.createRigidArea(new Dimension(0, 10)));

        JOptionPane.showMessageDialog(null,
                messagePane,
                I18n.getString("licensemanager.dialog.success.title"),
                JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Shows the HTML text in a fixed 450 by 350 bordered pane with OK and enter-key buttons;
     * choosing the second button opens the key entry dialog.
     */
    private void showMessageDialog(String title, String text) {
        Box referenceComponent = new Box(BoxLayout.Y_AXIS);

        final JEditorPane messagePane = new JEditorPane("text/html", text);
        messagePane.setEditable(false);
        messagePane.setMargin(new Insets(4, 4, 4, 4));
        messagePane.setPreferredSize(new Dimension(450, 350));
        messagePane.addHyperlinkListener(HYPERLINK_LISTENER);

        referenceComponent.add(messagePane);
        referenceComponent.setBorder(BorderFactory.createLineBorder(Color.black));

        Object[] buttons = new Object[] {
                I18n.getString("dialog.button.ok"),
                I18n.getString("licensemanager.dialog.button.enterkey")
        };
        int x = JOptionPane.showOptionDialog(
                null,
                referenceComponent,
                title,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                buttons,
                buttons[0]);
        if (x == 1) { // 1 == buttons[1] == "Enter license key.."
            showEnterLicenseKeyDialog();
        }
    }
}
