package com.belsaria.applet.rstpconf;

import com.belsaria.applet.BaseConfigApplet;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

public class RstpConfHandlerThinlet extends BaseConfigApplet {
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
        values[0] = String.valueOf((int) data[0]);
        values[1] = String.valueOf((int) data[1]);
        values[2] = String.valueOf((int) data[2]);

        if (data.length > 3) {
            values[3] = String.valueOf(((int) (data[3] >> 8)) & 0xFF);
            values[4] = String.valueOf(((int) (data[3])) & 0xFF);
            values[5] = String.valueOf(((int) (data[4] >> 8)) & 0xFF);
            values[6] = String.valueOf(((int) (data[4])) & 0xFF);
        }

        if (data.length > 5) {
            values[7] = String.valueOf(((int) (data[5] >> 8)) & 0xFF);
            values[8] = String.valueOf(((int) (data[5])) & 0xFF);
            values[9] = String.valueOf(((int) (data[6] >> 8)) & 0xFF);
            values[10] = String.valueOf(((int) (data[6])) & 0xFF);
        }

        if (data.length > 7) {
            values[11] = String.valueOf(((int) (data[7] >> 8)) & 0xFF);
            values[12] = String.valueOf(((int) (data[7])) & 0xFF);
            values[13] = String.valueOf(((int) (data[8] >> 8)) & 0xFF);
            values[14] = String.valueOf(((int) (data[8])) & 0xFF);
        }
    }

    public long[] stringsToLongArray(long data[]) {
        return data;
    }

    public synchronized void propertyChange(PropertyChangeEvent evt) {
    }

    public boolean isValidConfiguration() {
        return true;
    }
}
