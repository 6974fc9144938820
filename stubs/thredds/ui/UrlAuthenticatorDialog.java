/*
 * Stand-in for thredds.ui.UrlAuthenticatorDialog of the netcdf-java UI module, which no registry
 * serves. It asks the user for a user name and password, both for java.net URL connections (as the
 * default Authenticator) and for netcdf-java's commons-httpclient 3 connections (as its
 * CredentialsProvider).
 */
package thredds.ui;

import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;

/** Prompts for the user name and password of a server that asks for them. */
public class UrlAuthenticatorDialog extends Authenticator implements CredentialsProvider {

    private final JFrame _frame;

    /** The frame may be null; the prompt is then centred on the screen. */
    public UrlAuthenticatorDialog(JFrame frame) {
        _frame = frame;
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        String[] login = prompt(getRequestingHost() + ":" + getRequestingPort(),
                getRequestingPrompt());
        return login == null ? null : new PasswordAuthentication(login[0], login[1].toCharArray());
    }

    public Credentials getCredentials(AuthScheme scheme, String host, int port, boolean proxy)
            throws CredentialsNotAvailableException {
        String[] login = prompt(host + ":" + port, scheme == null ? null : scheme.getRealm());
        if (login == null) {
            throw new CredentialsNotAvailableException("no login given for " + host);
        }
        return new UsernamePasswordCredentials(login[0], login[1]);
    }

    /** Returns {user, password}, or null if the user cancels. */
    private String[] prompt(String server, String realm) {
        JTextField user = new JTextField(20);
        JPasswordField password = new JPasswordField(20);
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.add(new JLabel(server + (realm == null ? "" : " (" + realm + ")")));
        panel.add(new JLabel("User"));
        panel.add(user);
        panel.add(new JLabel("Password"));
        panel.add(password);
        int answer = JOptionPane.showConfirmDialog(_frame, panel, "Login",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) {
            return null;
        }
        return new String[] {user.getText(), new String(password.getPassword())};
    }
}
