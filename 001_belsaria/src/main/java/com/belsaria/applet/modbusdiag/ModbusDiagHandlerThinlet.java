/*
 * Shows Modbus port diagnostics. readFromHost turns four readings from a ModbusDiagnostics object
 * into name=value lines. convertResult and displayResult hand the shared controls and values
 * tables to the base class helpers. The diagnostics source is created before InitDiagApplet runs,
 * so m_diagnostic is already set for any call made during that setup.
 */
package com.belsaria.applet.modbusdiag;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.mbdiag.ModbusDiagnostics;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class ModbusDiagHandlerThinlet extends BaseConfigApplet implements PropertyChangeListener {
    /**
     * Each row pairs a widget name with its kind code. The names match the keys written by
     * readFromHost, and the row order fixes the index used in values.
     */
    private String controls[][] = { { "portstatus", "tf" }, { "openedconnections", "tf" },
            { "totalreceivedmsg", "tf" }, { "totalsentmsg", "tf" } };

    /**
     * Sized from controls, so values[i] always belongs to controls[i].
     */
    private String values[] = new String[controls.length];

    public ModbusDiagHandlerThinlet(Applet applet) {
        m_diagnostic = new ModbusDiagnostics();
        InitDiagApplet(applet, "/modbusdiag.xml");
    }

    public void displayResult() {
        baseDisplayResult(controls, values);
    }

    public synchronized void propertyChange(PropertyChangeEvent evt) {
        basePropertyChange(evt, values);
    }

    public void convertResult() {
        baseConvertResult(controls, values);
    }

    public void longArrayToStrings(long[] data) {
    }

    public boolean isValidConfiguration() {
        return true;
    }

    public Vector getParams() {
        return null;
    }

    public Vector readFromHost(String s) {
        Vector v = new Vector();
        String portstatus = "Unknown";
        // The status reading is parsed as an integer: 0, 1 and 2 map to labels, and any other
        // number keeps "Unknown".
        switch (Integer.parseInt(m_diagnostic.getString(ModbusDiagnostics.PORT_STATUS))) {
        case 0:
            portstatus = "Stopped";
            break;
        case 1:
            portstatus = "Idle";
            break;
        case 2:
            portstatus = "Operational";
            break;
        }
        // Entries are key=value strings in the same order as the rows of the controls table.
        v.add("portstatus=" + portstatus);
        v.add("openedconnections="
                + m_diagnostic.getString(ModbusDiagnostics.OPENED_CONNECTIONS));
        v.add("totalreceivedmsg="
                + m_diagnostic.getString(ModbusDiagnostics.TOTAL_RECEIVED_MSG));
        v.add("totalsentmsg="
                + m_diagnostic.getString(ModbusDiagnostics.TOTAL_SENT_MSG));
        return v;
    }
}
