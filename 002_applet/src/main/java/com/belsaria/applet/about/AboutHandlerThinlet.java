/*
 * Shows device identification for the communication card and, if configured, for the product
 * behind it. Both are read once in the constructor with mbDiag.readDeviceIdentification, addressed
 * to the host the applet page came from. The card uses the inherited unitId; the product uses the
 * "unitIdProduct" applet parameter, and its fields stay blank when that parameter is absent or
 * zero. Results go into a six-slot array matched by index to fieldDefs and are pushed to the GUI
 * by displayResult. No poll is started, so the listener-style methods below are empty.
 */
package com.belsaria.applet.about;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.applet.ConfigContext;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

/**
 * <p/>
 * This window contains the modbus identification information from
 * the product and from the Modbus communication card.
 */
public class AboutHandlerThinlet extends BaseHandlerThinlet {


    /**
     * Zero means no product unit is configured, so the constructor blanks fields 0 to 2 instead of
     * making a second read.
     */
    private int productUnitId = 0;
    private com.belsaria.mbdiag.ModbusClient mbDiag;

    /**
     * values[i] is shown in the widget named fieldDefs[i][0]: slots 0 to 2 hold the product read
     * and 3 to 5 the card read, and the revision string goes into the vendor id field.
     */
    private String[][] fieldDefs = {{"vendornamep", "tf"}, {"vendoridp", "tf"}, {"productcodep", "tf"},
            {"vendornamec", "tf"}, {"vendoridc", "tf"}, {"productcodec", "tf"}};

    private String[] values = new String[fieldDefs.length];


    public AboutHandlerThinlet(Applet parent) {
        super(parent);
        try {
            mbDiag = new com.belsaria.mbdiag.ModbusClient();
            initGUI("/about.xml");

            // read the applet parameters
            getPersonalityParams(aApplet);
            // A non-numeric parameter makes parseInt throw, which skips both reads and
            // displayResult.
            String value = parent.getParameter("unitIdProduct");
            if (value != null)
                productUnitId = Integer.parseInt(value);

            String targetAddr = aApplet.getDocumentBase().getHost();
            mbDiag.readDeviceIdentification(targetAddr, (byte) unitId);
            // The card fields, slots 3 to 5, are copied out before the product read.
            values[3] = mbDiag.vendorName;
            values[4] = mbDiag.revision;
            values[5] = mbDiag.productName;

            if (productUnitId != 0) {
                mbDiag.readDeviceIdentification(targetAddr, (byte) productUnitId);
                values[0] = mbDiag.vendorName; //vendor
                values[1] = mbDiag.revision;
                values[2] = mbDiag.productName; //product code

            }
            else {
                values[0]="";
                values[1]="";
                values[2]="";
            }

            displayResult();

        }
        catch (Exception e) {
            // Any failure, including a failed read, is only printed, and the GUI is left without a
            // displayResult call.
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Dispatches the answers through the elements of the GUI.
     * <p/>
     */
    public void displayResult() {
        baseDisplayResult(fieldDefs, values);
    }

    public void convertResult() {
        baseConvertResult(fieldDefs, values);
    }

    /**
     * Returns a Vector of the field parameters
     *
     * @return params containing the field names
     */
    public Vector getParams() {
        // If one field is missing, the exception stops the remaining names from being added, but
        // whatever was collected is still returned.
        try {
            addParamTextField("vendornamep");
            addParamTextField("vendoridp");
            addParamTextField("productcodep");
            addParamTextField("vendornamec");
            addParamTextField("vendoridc");
            addParamTextField("productcodec");

        } catch (Exception e) {
            // parameter does not exist
        }
        return paramsSend;
    }

    /**
     * This window starts no polling and adds no listener, so start, longArrayToStrings and
     * propertyChange have nothing to handle.
     */
    public synchronized void start(ConfigContext cliReg) {
    }

    public void longArrayToStrings(long[] newreg) {
    }

    public synchronized void propertyChange(PropertyChangeEvent evt) {
    }


    public boolean isValidConfiguration() {
        return true;
    }

    /**
     * The null check lets destroy and finalize both run without stopping polling twice.
     */
    public boolean destroy() {
        if (m_commClient != null) {
            m_commClient.stopPolling();
            m_commClient = null;
        }
        return super.destroy();
    }

    protected void finalize() throws Throwable {
        if (m_commClient != null) {
            m_commClient.stopPolling();
            m_commClient = null;
        }
        super.finalize();
    }

}
