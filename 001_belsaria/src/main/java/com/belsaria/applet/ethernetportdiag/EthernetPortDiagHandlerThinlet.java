/*
 * Shows per-port Ethernet counters for the device. The constructor installs an
 * EthernetPortDiagnostic starting at port 1, slot 0, and passes the applet and
 * ethernetportdiag.xml to InitDiagApplet. actionSelectPort moves the diagnostic to the port picked
 * in the portindex combo box. readFromHost then turns that port's counters into "name=value"
 * strings, one for each widget named in fieldTable. propertyChange, displayResult and
 * convertResult hand fieldTable and resultValues to the base class.
 */
package com.belsaria.applet.ethernetportdiag;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.mbdiag.EthernetPortDiagnostic;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class EthernetPortDiagHandlerThinlet extends BaseConfigApplet
                                    implements PropertyChangeListener
{
    /**
     * portindex is the only combo box ("cb"); the other eleven are text fields, and readFromHost
     * emits one entry per name in this same order.
     */
    private String[][] fieldTable = {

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
        {"linkspeed", "tf"}
    };

    private String[] resultValues = new String[fieldTable.length];

    public EthernetPortDiagHandlerThinlet(Applet aApplet)
    {
        m_diagnostic =  new EthernetPortDiagnostic();
        m_diagnostic.setPort(1);
        // Slot is port minus one here, the same relation actionSelectPort keeps.
        m_diagnostic.setSlot(0);
        InitDiagApplet(aApplet, "/ethernetportdiag.xml");
    }

    public void displayResult()
    {
        baseDisplayResult(fieldTable, resultValues);
    }

    public synchronized void propertyChange(PropertyChangeEvent evt)
    {
        basePropertyChange(evt, resultValues);

    }

    public void convertResult()
    {
        baseConvertResult(fieldTable, resultValues);
    }

    public void longArrayToStrings(long[] values){

    }

    public Vector getParams()
    {
        return null;
    }

    public void actionSelectPort(){
        // The combo box text is parsed twice: "2" gives port 2 and slot 1, while non-numeric text
        // throws NumberFormatException out of this method before either setter runs.
        m_diagnostic.setPort(Integer.parseInt(getString(find("portindex"), "text")));
        m_diagnostic.setSlot(Integer.parseInt(getString(find("portindex"), "text"))-1);
    }


    public boolean isValidConfiguration()
    {
         return true;
    }

    public Vector readFromHost(String strHost)
    {
        // strHost is not read; the counters come from m_diagnostic for the port last set.
        Vector ptPortDiag = new Vector();
        // The port shown is the one asked for, so the combo box comes back after a "???".
        ptPortDiag.add("portindex=" + m_diagnostic.getPort());
        ptPortDiag.add("frametxok=" + m_diagnostic.getString(EthernetPortDiagnostic.FRAMES_TX_OK));
        ptPortDiag.add("ethcollisions=" + m_diagnostic.getString(EthernetPortDiagnostic.COLLISIONS));
        ptPortDiag.add("exethcollisions=" + m_diagnostic.getString(EthernetPortDiagnostic.EXCESSIVE_COLLISIONS));
        ptPortDiag.add("carriererr=" + m_diagnostic.getString(EthernetPortDiagnostic.CARRIER_ERRORS));
        ptPortDiag.add("internalmacerr=" + m_diagnostic.getString(EthernetPortDiagnostic.INTERNAL_MAC_ERRORS));
        ptPortDiag.add("framerecok=" + m_diagnostic.getString(EthernetPortDiagnostic.FRAMES_RX_OK));
        ptPortDiag.add("aligmenterr=" + m_diagnostic.getString(EthernetPortDiagnostic.ALIGNMENT_ERRORS));
        ptPortDiag.add("crcerr=" + m_diagnostic.getString(EthernetPortDiagnostic.CRC_ERRORS));
        ptPortDiag.add("fcserr=" + m_diagnostic.getString(EthernetPortDiagnostic.FCS_ERRORS));
        ptPortDiag.add("latecollisions=" + m_diagnostic.getString(EthernetPortDiagnostic.LATE_COLLISIONS));
        ptPortDiag.add("linkspeed=" + m_diagnostic.getString(EthernetPortDiagnostic.LINK_SPEED));
        return ptPortDiag;
    }
}
