/*
 * Edits RSTP settings held in eight controls. getParams queues every field by name for sending.
 * longArrayToStrings and stringsToLongArray move numbers between a long array and the controls in
 * table order.
 */
package com.belsaria.applet.rstpconf;

import com.belsaria.applet.BaseConfigApplet;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

public class RstpConfHandlerThinlet extends BaseConfigApplet {
    /**
     * Row order is the index both array conversions use, so data[i] corresponds to controls[i] and
     * values[i].
     */
    private String controls[][] = { { "state", "cb" }, { "versionSupport", "cb" },
            { "bridgePriority", "cb" }, { "costStyle", "cb" },
            { "hellotime", "tf" }, { "maxAgetime", "tf" },
            { "fowardDelay", "tf" }, { "transmitcount", "tf" } };

    private String values[] = new String[controls.length];

    public RstpConfHandlerThinlet(Applet app) {
        InitConfApplet(app, "/rstpconf.xml");
    }

    public void displayResult() {
        baseDisplayResult(controls, values);
    }

    public void convertResult() {
        baseConvertResult(controls, values);
    }

    /**
     * An exception from any add stops the remaining additions, but paramsSend is still returned.
     */
    public Vector getParams() {
        try {
            addParamTextField("state");
            addParamTextField("versionSupport");
            addParamTextField("bridgePriority");
            addParamTextField("costStyle");
            addParamTextField("hellotime");
            addParamTextField("maxAgetime");
            addParamTextField("fowardDelay");
            addParamTextField("transmitcount");
        } catch (Exception e) {
        }

        return paramsSend;
    }

    public void longArrayToStrings(long data[]) {
        // Copies over the shorter of the two lengths: for example, 5 longs fill values[0..4] and
        // leave the rest as they were. The int cast keeps only the low 32 bits.
        for (int i = 0; i < values.length && i < data.length; i++)
            values[i] = String.valueOf((int) data[i]);
    }

    public long[] stringsToLongArray(long data[]) {
        // Combo boxes are read through their text too. A non-numeric entry makes Long.parseLong
        // throw NumberFormatException out of this method.
        for (int i = 0; i < controls.length && i < data.length; i++)
            data[i] = Long.parseLong(getString(find(controls[i][0]), "text"));
        return data;
    }

    public synchronized void propertyChange(PropertyChangeEvent evt) {
    }

    public boolean isValidConfiguration() {
        return true;
    }
}
