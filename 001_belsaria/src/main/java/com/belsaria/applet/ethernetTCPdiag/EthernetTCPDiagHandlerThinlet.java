/*
 * Shows Ethernet TCP/IP diagnostics for the device. The constructor installs an EthernetDiagnostic
 * as the inherited m_diagnostic and passes the applet and ethernetcpdiag.xml to InitDiagApplet.
 * readFromHost turns the diagnostic's values into "name=value" strings, one for each widget named
 * in fieldTable. propertyChange, displayResult and convertResult hand resultValues and fieldTable
 * to the base class. The nested Field class describes where one value sits in a diagnostic reply
 * and is not used by this screen's own methods.
 */
package com.belsaria.applet.ethernetTCPdiag;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.mbdiag.EthernetDiagnostic;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class EthernetTCPDiagHandlerThinlet extends BaseConfigApplet
                                    implements PropertyChangeListener
{
    /**
     * readFromHost emits one entry for each of these seven names, though in a different order:
     * macaddress comes fifth there and last here.
     */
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

    public Vector readFromHost(String strHost)
    {
        // strHost is not read; each value comes from m_diagnostic.getString with the matching
        // EthernetDiagnostic key, prefixed by the widget name and "=".
        Vector ptPortDiag = new Vector();
        ptPortDiag.add("devicename=" + m_diagnostic.getString(EthernetDiagnostic.DEVICE_NAME));
        ptPortDiag.add("IPaddress=" + m_diagnostic.getString(EthernetDiagnostic.IP_ADDRESS));
        ptPortDiag.add("subnetmask=" + m_diagnostic.getString(EthernetDiagnostic.SUBNET_MASK));
        ptPortDiag.add("defaultgateway=" + m_diagnostic.getString(EthernetDiagnostic.DEFAULT_GATEWAY));
        ptPortDiag.add("macaddress=" + m_diagnostic.getString(EthernetDiagnostic.MAC_ADDRESS));
        ptPortDiag.add("framesreceived=" + m_diagnostic.getString(EthernetDiagnostic.FRAMES_RECEIVED));
        ptPortDiag.add("framestransmitted=" + m_diagnostic.getString(EthernetDiagnostic.FRAMES_TRANSMITTED));

      return ptPortDiag;
    }

    /**
     * One value in a diagnostic reply, as DiagPacket reads it. offset is relative to the reply
     * payload; a per-entry field adds index * stride.
     */
    public static class Field
    {
        /**
         * parent, validityFlags and validityBit are not set by either constructor and stay null or
         * 0 until assigned from outside.
         */
        public Field parent;
        public Field validityFlags;
        public int validityBit;
        /** 0 U16, 1 U32, 2 IPv4, 3 MAC, 10/11/12/13 string of at most 2/16/20/24 bytes */
        public final int type;
        public final int offset;
        /**
         * Zero for single-value fields, so offsetOf returns offset whatever the index.
         */
        private final int stride;

        public Field(int type, int offset)
        {
            this(type, offset, 0);
        }

        public Field(int type, int offset, int stride)
        {
            this.type = type;
            this.offset = offset;
            this.stride = stride;
        }

        public int offsetOf(int index)
        {
            // With offset 4 and stride 6, entry 2 lies at 4 + 2 * 6 = 16 in the payload.
            return offset + index * stride;
        }
    }

}
