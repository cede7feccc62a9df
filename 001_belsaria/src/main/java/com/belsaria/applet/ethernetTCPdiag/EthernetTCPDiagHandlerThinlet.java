package com.belsaria.applet.ethernetTCPdiag;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.mbdiag.EthernetDiagnostic;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Read-only diagnostic view. getParams returns null, so no form values are collected.
 */
public class EthernetTCPDiagHandlerThinlet extends BaseConfigApplet
                                    implements PropertyChangeListener
{
    private String[][] fieldTable = {
      {"devicename", "tf"},
      {"IPaddress", "tf"},
      {"subnetmask", "tf"},
      {"defaultgateway", "tf"},
      {"framesreceived", "tf"},
      {"framestransmitted", "tf"},
      {"macaddress", "tf"}
    };

    private String[] resultValues = new String[fieldTable.length];

    public EthernetTCPDiagHandlerThinlet(Applet aApplet)
    {
        m_diagnostic =  new EthernetDiagnostic();


        InitDiagApplet(aApplet,"/ethernetcpdiag.xml");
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


    public boolean isValidConfiguration()
    {
         return true;
    }

    /**
     * Each entry is "name=value", with the name matching a fieldTable key. The order differs from
     * fieldTable: macaddress comes before the frame counters.
     */
    public Vector readFromHost(String strHost)
    {
        Vector ptPortDiag = new Vector();
        ptPortDiag.add("devicename=" + m_diagnostic.readValue(EthernetDiagnostic.DEVICE_NAME));
        ptPortDiag.add("IPaddress=" + m_diagnostic.readValue(EthernetDiagnostic.IP_ADDRESS));
        ptPortDiag.add("subnetmask=" + m_diagnostic.readValue(EthernetDiagnostic.SUBNET_MASK));
        ptPortDiag.add("defaultgateway=" + m_diagnostic.readValue(EthernetDiagnostic.DEFAULT_GATEWAY));
        ptPortDiag.add("macaddress=" + m_diagnostic.readValue(EthernetDiagnostic.MAC_ADDRESS));
        ptPortDiag.add("framesreceived=" + m_diagnostic.readValue(EthernetDiagnostic.FRAMES_RECEIVED));
        ptPortDiag.add("framestransmitted=" + m_diagnostic.readValue(EthernetDiagnostic.FRAMES_TRANSMITTED));

      return ptPortDiag;
    }

}
