/*
 * Edits an account password. isValidConfiguration checks the new password against its confirmation
 * field, and getParams queues the name, old and new password fields into paramsSend. write sends
 * that queue to the host in a PWD WRITE request and reports 0 on success or -1 otherwise. The
 * confirmation field is checked but never queued.
 */
package com.belsaria.applet.password;

import com.belsaria.applet.BaseConfigApplet;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

public class PasswordHandlerThinlet extends BaseConfigApplet implements
        PropertyChangeListener {
    public PasswordHandlerThinlet(Applet app) {
        InitApplet(app, "/password.xml");
    }

    public void longArrayToStrings(long data[]) {
    }

    public Vector getParams() {
        addParamTextField("name");
        addParamTextField("oldpwd");
        addParamTextField("newpwd");

        return paramsSend;
    }

    public synchronized void propertyChange(PropertyChangeEvent evt) {
    }

    public void displayResult() {
    }

    public void convertResult() {
    }

    public boolean isValidConfiguration() {
        // On failure ErrorMsg holds the reason and false is returned. An empty new password is
        // reported before any mismatch, so two empty fields fail as "empty".
        String newPassword = getString(find("newpwd"), "text");
        String cnfPassword = getString(find("cnfpwd"), "text");

        if (newPassword.equals("")) {
            ErrorMsg = new String("New password empty");

            return false;

        } else if (!newPassword.equals(cnfPassword)) {
            ErrorMsg = new String("Confirm password not equal to password");

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns 0 only when the reply is non-empty and its first entry equals error=0, ignoring
     * case; an empty reply gives -1.
     */
    public Integer write() {
        getParams();
        paramsReceived = readFromHost("hello?submit=PWD+WRITE"
                + buildParamString());

        if ((paramsReceived.size() > 0)
                && (((String) paramsReceived.get(0)).equalsIgnoreCase("error=0"))) {
            return new Integer(0);
        } else {
            return new Integer(-1);
        }
    }

    /**
     * Puts AMPERSAND before each queued entry. With name and two passwords queued, the result is
     * three segments appended straight after the submit command.
     */
    private String buildParamString() {
        StringBuffer buf = new StringBuffer();

        for (Iterator iter = paramsSend.iterator(); iter.hasNext();) {
            buf.append(AMPERSAND).append((String) iter.next());
        }

        return buf.toString();
    }

    /**
     * Re-runs initGUI with the same layout resource the constructor passed to InitApplet.
     */
    public synchronized void actionUndo() {
        initGUI("/password.xml");
    }
}
