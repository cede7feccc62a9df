/*
 * Shows Ethernet port counters from an EthernetPortDiagnostic in a thinlet GUI, driven by
 * property-change events. On a VALUE event the byte buffer goes into the diagnostic, readFromHost
 * turns its counters into "name=value" strings, convertResult fills resultValues from them through
 * the base class, and displayResult pushes them into the widgets listed in resultFields. Any other
 * event sets every value to "???". The applet constructor only loads the layout, while the string
 * constructor also builds its own Modbus client and starts polling. actionSelectPort changes the
 * port and slot on the same shared diagnostic object.
 */
package com.belsaria.applet.ethernetportdiag;

import com.belsaria.applet.ModbusCommClient;
import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.mbdiag.EthernetPortDiagnostic;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class EthernetPortDiagHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener  {

    /**
     * Each row names a widget in the XML layout and gives a two-letter kind code, and both base
     * methods take the rows in this order. The names match the keys that readFromHost writes.
     */
    private String[][] resultFields = {
        {"portindex", "cb"},
        {"frametxok", "tf"},
        {"ethcollisions", "tf"},
        {"exethcollisions", "tf"},
        {"carriererr", "tf"},
        {"internalmacerr", "tf"},
        {"framerecok", "tf"},
        {"aligmenterr", "tf"},
        {"crcerr", "tf"},
        {"fcserr", "tf"},
        {"latecollisions", "tf"},
        {"linkspeed", "tf"},
    };
    /**
     * Matches resultFields index for index, so both arrays must keep the same length and order.
     */
    private String[] resultValues = new String[resultFields.length];

    public EthernetPortDiagHandlerThinlet(Applet applet) {
        unitId = 0xFF;
        m_diagnostic = new EthernetPortDiagnostic();
        // Port 1 with slot 0 follows the same one-based to zero-based rule that actionSelectPort
        // applies.
        m_diagnostic.setPort(1);
        m_diagnostic.setSlot(0);
        InitDiagApplet(applet, "/ethernetportdiag.xml");
    }
    
    /** @Overrides  */
    public void displayResult() {
      baseDisplayResult(resultFields, resultValues);
    }

    /**
     * Synchronized, so handling one event at a time keeps resultValues and the shared diagnostic
     * buffer from being updated by interleaved events.
     */
    public synchronized void propertyChange(PropertyChangeEvent m_event) {
        basePropertyChange(m_event, resultValues);
    }

    /** @Overrides  */
    public void basePropertyChange(PropertyChangeEvent m_event, String[] values) {
        String m_property = m_event.getPropertyName();
        // Le bouton de remise à zéro n'est actif qu'une fois connecté
        if (getloginStatus() == false && getDftlPwdStatus() == false){
            setBoolean(find("RstCounter"), "enabled", false);
        } else {
            setBoolean(find("RstCounter"), "enabled", true);
        }
        if (m_property != "VALUE") {
            // The diagnostic is left untouched here, so the screen shows "???" for every field
            // until the next VALUE event.
            for (int i = 0; i < values.length; i++){
                values[i] = "???";
            }
            displayResult();
            return;
        }

        // The new value must be a byte array, or the cast throws ClassCastException. The buffer
        // has to be set before readFromHost reads the counters from it.
        m_diagnostic.setBuffer((byte[]) m_event.getNewValue());
        // The argument is null because this readFromHost ignores its file name.
        paramsReceived = readFromHost(null);
        convertResult();
        displayResult();
    }

    /** @Overrides  */
    public void convertResult() {
        baseConvertResult(resultFields, resultValues);
    }
    
    
    /** @Overrides  */
    public void longArrayToStrings(long[] paramsObject) {
    }
    
    /** @Overrides */
    public Vector getParams() {
        return null;
    }

    public void actionSelectPort() {
        m_diagnostic.setPort(Integer.parseInt(getString(find("portindex"), "text")));
        // The selector text is one-based, so setSlot receives one less: port 3 gives 2. Non-numeric
        // text throws NumberFormatException.
        m_diagnostic.setSlot(Integer.parseInt(getString(find("portindex"), "text"))-1);
    }

    public boolean isValidConfiguration() {
        return true;
    }
    /** 
     * @Overrides Read from host. This implementation is specific 
     * for EthernetPortDiag diagnostic. We need to access Diagnostic object.
     * @return the list of informations to be stored in a file
     */
    public Vector readFromHost(String fileName) {
        
        // Builds 12 entries in the same order as resultFields, for example "portindex=1" followed
        // by the eleven counter strings.
        Vector rc = new Vector();
        rc.add("portindex=" + m_diagnostic.getPort());
        rc.add("frametxok=" + m_diagnostic.getString(EthernetPortDiagnostic.FRAMES_TX_OK));
        rc.add("ethcollisions=" + m_diagnostic.getString(EthernetPortDiagnostic.COLLISIONS));
        rc.add("exethcollisions=" + m_diagnostic.getString(EthernetPortDiagnostic.EXCESSIVE_COLLISIONS));
        rc.add("carriererr=" + m_diagnostic.getString(EthernetPortDiagnostic.CARRIER_ERRORS));
        rc.add("internalmacerr=" + m_diagnostic.getString(EthernetPortDiagnostic.INTERNAL_MAC_ERRORS));
        rc.add("framerecok=" + m_diagnostic.getString(EthernetPortDiagnostic.FRAMES_RX_OK));
        rc.add("aligmenterr=" + m_diagnostic.getString(EthernetPortDiagnostic.ALIGNMENT_ERRORS));
        rc.add("crcerr=" + m_diagnostic.getString(EthernetPortDiagnostic.CRC_ERRORS));
        rc.add("fcserr=" + m_diagnostic.getString(EthernetPortDiagnostic.FCS_ERRORS));
        rc.add("latecollisions=" + m_diagnostic.getString(EthernetPortDiagnostic.LATE_COLLISIONS));
        rc.add("linkspeed=" + m_diagnostic.getString(EthernetPortDiagnostic.LINK_SPEED));
        return rc;
    }

    
    public static void main(String[] args) {
        String XMLfile = "/ethernetportdiag.xml";
        try {
            // Starts a standalone 700 by 400 window for testing without a browser.
            EthernetPortDiagHandlerThinlet tl = new EthernetPortDiagHandlerThinlet(XMLfile);
            new thinlet.FrameLauncher("Debug PC ", tl, 700,400);
        } catch (Exception e) {
            System.out.println("erreur de lancement GUI : " + e);
        }
    }

     public EthernetPortDiagHandlerThinlet(String m_configFile) {
         
        super();

        try {
            unitId = 0xFF;
            registerStart = 0;
            // Asks for 26 registers starting at register 0.
            registerCount = 26;
            m_diagnostic = new EthernetPortDiagnostic();
            m_diagnostic.setPort(1);
            m_diagnostic.setSlot(0);

            m_changeEvent = new PropertyChangeSupport(this);
            m_commClient = new ModbusCommClient();
            // Reads the "host" system property and uses the built-in address when the property is
            // absent.
            m_commClient.setHost(System.getProperty("host", "192.168.16.47"));

            // initGUI runs before init and startPeriodic, so the layout is loaded before polling
            // begins.
            initGUI(m_configFile);
            init(m_commClient);
            startPeriodic(m_commClient);
            doLayout();

        } catch (Exception e) {
            // Exceptions are only printed, so the object can end up half built, for example with
            // no GUI or no polling.
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Both destroy and finalize null the client after calling stopPolling(), so stopPolling() runs at most once,
     * whichever comes first.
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
		// Calls the superclass finalize after stopping polling.
		super.finalize();
	}


}
