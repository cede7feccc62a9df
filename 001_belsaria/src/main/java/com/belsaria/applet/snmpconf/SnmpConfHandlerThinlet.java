/*
 * Edits SNMP agent settings: two dotted four-part manager addresses split over four fields each,
 * system name, contact and location, the Set, Get and Trap fields, and trap checkboxes. start
 * reads the settings with a READ SNMP request through readFromHost, which rewrites each
 * ManagerN=a.b.c.d token into four mgrNk entries to match the controls table. convertResult and
 * displayResult then fill the form. write joins each address back with dots, queues the fields
 * through getParams and sends them in a WRITE SNMP request, returning 0 only when the first reply
 * entry is error=0.
 */
package com.belsaria.applet.snmpconf;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.applet.ConfigContext;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class SnmpConfHandlerThinlet extends BaseConfigApplet {
    /**
     * Twenty-one rows, and the index in this table is the index in values. For example, 11 is Set
     * and 12 is Get, which displayResult relies on when it writes the fields by hand.
     */
    private String controls[][] = { { "mgr11", "tf" }, { "mgr12", "tf" },
            { "mgr13", "tf" }, { "mgr14", "tf" }, { "mgr21", "tf" },
            { "mgr22", "tf" }, { "mgr23", "tf" }, { "mgr24", "tf" },
            { "SystemName", "tf" }, { "SystemContact", "tf" },
            { "SystemLocation", "tf" }, { "Set", "tf" }, { "Get", "tf" },
            { "Trap", "tf" }, { "TrapEnabled", "ch" }, { "coldstart", "ch" },
            { "warmstart", "ch" }, { "linkdown", "ch" }, { "linkup", "ch" },
            { "neighborloss", "ch" }, { "enterprisespecific", "ch" } };

    private String values[] = new String[controls.length];

    public SnmpConfHandlerThinlet(Applet app) {
        InitConfApplet(app, "/snmpconf.xml");
    }

    /**
     * Fields are written one by one rather than through baseDisplayResult, so a row added to
     * controls also needs a matching line here.
     */
    public void displayResult() {
        displayTextField("mgr11", values[0]);
        displayTextField("mgr12", values[1]);
        displayTextField("mgr13", values[2]);
        displayTextField("mgr14", values[3]);
        displayTextField("mgr21", values[4]);
        displayTextField("mgr22", values[5]);
        displayTextField("mgr23", values[6]);
        displayTextField("mgr24", values[7]);
        displayTextField("SystemName", values[8]);
        displayTextField("SystemContact", values[9]);
        displayTextField("SystemLocation", values[10]);
        displayTextField("Get", values[12]);
        displayTextField("Set", values[11]);
        displayTextField("Trap", values[13]);
        // Indexes 14 to 20 are the checkbox rows. All of them are shown, but getParams queues only
        // TrapEnabled.
        displayCheckBox("TrapEnabled", values[14]);
        displayCheckBox("coldstart", values[15]);
        displayCheckBox("warmstart", values[16]);
        displayCheckBox("linkdown", values[17]);
        displayCheckBox("linkup", values[18]);
        displayCheckBox("neighborloss", values[19]);
        displayCheckBox("enterprisespecific", values[20]);
    }

    public void convertResult() {
        baseConvertResult(controls, values);
    }

    public Vector getParams() {
        try {
            // Each manager address is sent as a single dotted value, not as its four separate
            // fields.
            addParamConst("Manager1", buildManagerAddress(0));
            addParamConst("Manager2", buildManagerAddress(1));
            addParamTextField("SystemName");
            addParamTextField("SystemLocation");
            addParamTextField("SystemContact");
            addParamTextField("Set");
            addParamTextField("Get");
            addParamTextField("Trap");
            addParamCheckBox("TrapEnabled");
        } catch (Exception e) {
        }

        return paramsSend;
    }

    private String buildManagerAddress(int i) {
        String managerAddress = null;

        if (i == 0) {
            managerAddress = new StringBuffer()
                    .append(getString(find("mgr11"), "text")).append(".")
                    .append(getString(find("mgr12"), "text")).append(".")
                    .append(getString(find("mgr13"), "text")).append(".")
                    .append(getString(find("mgr14"), "text")).toString();
        }

        if (i == 1) {
            managerAddress = new StringBuffer()
                    .append(getString(find("mgr21"), "text")).append(".")
                    .append(getString(find("mgr22"), "text")).append(".")
                    .append(getString(find("mgr23"), "text")).append(".")
                    .append(getString(find("mgr24"), "text")).toString();
        }

        return managerAddress;
    }

    public synchronized void propertyChange(PropertyChangeEvent evt) {
    }

    public void longArrayToStrings(long data[]) {
    }

    public boolean isValidConfiguration() {
        return true;
    }

    /**
     * convertResult must run before displayResult, because displayResult only reads values and
     * never fills them.
     */
    public synchronized void start(ConfigContext context) {
        paramsReceived = readFromHost("hello?submit=READ+SNMP");
        convertResult();
        displayResult();
    }

    /**
     * Returns 0 only when the reply is non-empty and its first entry equals error=0, ignoring
     * case; otherwise it returns -1.
     */
    public Integer write() {
        getParams();
        paramsReceived = 
            readFromHost(
                "hello?submit=WRITE+SNMP" +
                buildParamString());

        if ((paramsReceived.size() > 0)
                && (((String) paramsReceived.get(0))
                        .equalsIgnoreCase("error=0"))) {
            return new Integer(0);
        } else {
            return new Integer(-1);
        }
    }

    /**
     * Puts AMPERSAND before every queued entry, so the string can be appended directly after the
     * submit command.
     */
    private String buildParamString() {
        StringBuffer buf = new StringBuffer();

        for (Iterator iter = paramsSend.iterator(); iter.hasNext();) {
            buf.append(AMPERSAND).append((String) iter.next());
        }

        return buf.toString();
    }

    public Vector readFromHost(String command) {
        StringTokenizer token = null;
        String s = null;
        Vector result = new Vector();

        URL url;

        try {
            // The target is the host that served the applet page, placed between the HTTP and CGI
            // constants and followed by the command. If building the URL fails, the address is
            // printed and an empty Vector is returned.
            s = new StringBuffer()
                    .append(HTTP)
                    .append(aApplet.getDocumentBase().getHost()).append(CGI)
                    .append(command).toString();

            url = new URL(s);
            System.out.println(new StringBuffer().append("SENT=").append(s)
                    .toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("s=").append(s)
                    .toString());

            return result;
        }

        InputStream istream = null;
        try {
            istream = url.openStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    istream));

            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                // Only lines with AMPERSAND after their first character are parsed; all other
                // lines are skipped.
                if (inputLine.indexOf(AMPERSAND) > 0) {
                    System
                            .out.println(new StringBuffer().append(
                                    "RECEIVED=").append(inputLine).toString());

                    // Text from the first "</" onward is cut off, so a reply line ending in a
                    // closing tag keeps only its data part.
                    int index = inputLine.indexOf("</");

                    if (index > 0) {
                        token = new StringTokenizer(new StringBuffer().append(
                                inputLine.substring(0, index)).append(AMPERSAND)
                                .toString(), AMPERSAND);
                    } else {
                        token = new StringTokenizer(new StringBuffer().append(
                                inputLine).append(AMPERSAND).toString(),
                                AMPERSAND);
                    }

                    // Each AMPERSAND-separated token becomes one or more entries in result, kept
                    // in reply order.
                    while (token.hasMoreElements()) {
                        try {
                            String temp = (String) token.nextElement();

                            // Manager1 must start the token, whereas Manager2 is matched anywhere
                            // in it.
                            if (temp.startsWith("Manager1")) {
                                String manager = temp.substring(temp
                                        .indexOf("=") + 1, temp.length());

                                StringTokenizer managerToken = new StringTokenizer(
                                        new StringBuffer().append(manager).append(
                                                ".").toString(), ".");
                                // If the address has fewer than four parts, nextElement throws and
                                // the catch below swallows it. The entries already added for that
                                // address stay in result.
                                result.addElement(new StringBuffer().append(
                                        "mgr11=").append(
                                        (String) managerToken.nextElement())
                                        .toString());
                                result.addElement(new StringBuffer().append(
                                        "mgr12=").append(
                                        (String) managerToken.nextElement())
                                        .toString());
                                result.addElement(new StringBuffer().append(
                                        "mgr13=").append(
                                        (String) managerToken.nextElement())
                                        .toString());
                                result.addElement(new StringBuffer().append(
                                        "mgr14=").append(
                                        (String) managerToken.nextElement())
                                        .toString());
                            } else if (temp.indexOf("Manager2") > -1) {
                                String manager = temp.substring(temp
                                        .indexOf("=") + 1, temp.length());
                                StringTokenizer managerToken = new StringTokenizer(
                                        new StringBuffer().append(manager).append(
                                                ".").toString(), ".");
                                result.addElement(new StringBuffer().append(
                                        "mgr21=").append(
                                        (String) managerToken.nextElement())
                                        .toString());
                                result.addElement(new StringBuffer().append(
                                        "mgr22=").append(
                                        (String) managerToken.nextElement())
                                        .toString());
                                result.addElement(new StringBuffer().append(
                                        "mgr23=").append(
                                        (String) managerToken.nextElement())
                                        .toString());
                                result.addElement(new StringBuffer().append(
                                        "mgr24=").append(
                                        (String) managerToken.nextElement())
                                        .toString());
                            } else {
                                // Any other token is kept as it is, still in key=value form.
                                result.addElement(temp);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // drop the leading entry of the reply
            if (!result.isEmpty()) {
                // After a complete read the first entry is removed whatever it holds. If the reply
                // starts with Manager1, the removed entry is mgr11.
                result.remove(0);
            }
        } catch (IOException io) {
        } finally {
            // An IOException ends reading early, skips the removal above and returns what was
            // gathered so far. Once the stream has been opened, it is closed here on every path.
            try {
                if (istream != null) {
                    istream.close();
                }
            } catch (IOException io) {
            }
        }

        return result;
    }
}
