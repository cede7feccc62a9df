/*
 * Shows Modbus port diagnostics in a form. The constructor creates a ModbusDiagnostics source and
 * loads the modbusdiag.xml layout through InitDiagApplet. readFromHost reads four values from that
 * source and returns them as "name=value" strings, with the port status turned into a word.
 * fieldDefinitions and resultValues travel together into the base display, convert and
 * property-change methods. destroy and finalize stop polling on the comm client before delegating
 * to the superclass.
 */
package com.belsaria.applet.modbusdiag;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.mbdiag.ModbusDiagnostics;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * <p>Title: ModbusDiagHandlerThinlet</p>
 *
 * <p>Description: Modbus Diagnostic Display Applet Handler</p>
 *
 */
public class ModbusDiagHandlerThinlet
    extends BaseHandlerThinlet
    implements PropertyChangeListener {

  /**
   * Each entry pairs a field name with a type tag. The names match the keys that readFromHost
   * emits, and the row order fixes each field's slot in resultValues.
   */
  private String[][] fieldDefinitions = {
      {
      "portstatus", "tf"}

      , {
      "openedconnections", "tf"}

      , {
      "totalreceivedmsg", "tf"}

      , {
      "totalsentmsg", "tf"}
  }

  ;
  /**
   * Sized from fieldDefinitions so the two arrays stay index-aligned. A new field needs only a new
   * definition row.
   */
  private String[] resultValues = new String[fieldDefinitions.length];

  /**
   *
   * @param p_Applet Applet
   */
  public ModbusDiagHandlerThinlet(Applet p_Applet) {
    m_diagnostic = new ModbusDiagnostics();
    InitDiagApplet(p_Applet, "/modbusdiag.xml");

  }

  public void displayResult() {
    baseDisplayResult(fieldDefinitions, resultValues);

  }

  /**
   *
   * @param evt PropertyChangeEvent
   */
  public synchronized void propertyChange(PropertyChangeEvent evt) {
    // Synchronized so that concurrent change events on this instance update resultValues one at a
    // time.
    basePropertyChange(evt, resultValues);

  }

  public void convertResult() {

    baseConvertResult(fieldDefinitions, resultValues);
  }

  /**
   *
   * @param LongArray long[]
   */
  public void longArrayToStrings(long[] LongArray) {

  }

  /**
   *
   * @return boolean
   */
  public boolean isValidConfiguration() {

    return true;
  }

  /**
   *
   * @return Vector
   */
  public Vector getParams() {

    return null;

  }

  /**
   *
   * @param url_ String
   * @return Vector
   */
  public Vector readFromHost(String url_) {

    Vector msg = new Vector();
    String status = "Unknown";

    // The status string is parsed as an int, so a non-numeric value throws NumberFormatException
    // out of readFromHost. Codes 0, 1 and 2 map to Stopped, Idle and Operational. Any other code,
    // for example 5, leaves "Unknown".
    switch (Integer.parseInt(m_diagnostic.getString(ModbusDiagnostics.PORT_STATUS))) {
      case 0:
        status = "Stopped";
        break;
      case 1:
        status = "Idle";
        break;
      case 2:
        status = "Operational";
        break;
    }

    // Each key repeats a field name from fieldDefinitions, in the same order.
    msg.add("portstatus=" + status);
    msg.add("openedconnections=" + m_diagnostic.getString(ModbusDiagnostics.OPENED_CONNECTIONS));
    msg.add("totalreceivedmsg=" + m_diagnostic.getString(ModbusDiagnostics.TOTAL_RECEIVED_MSG));
    msg.add("totalsentmsg=" + m_diagnostic.getString(ModbusDiagnostics.TOTAL_SENT_MSG));

    return msg;

  }

  /**
   * destroy()
   *
   * @return boolean
   */
  public boolean destroy() {

    // The reference is cleared after stopping so that finalize does not stop polling a second
    // time.
    if (m_commClient != null) {
      m_commClient.stopPolling();
      m_commClient = null;
    }
    return super.destroy();

  }

  /**
   *
   * @throws Throwable
   */
  protected void finalize() throws Throwable {

    if (m_commClient != null) {
      m_commClient.stopPolling();
      m_commClient = null;
    }

    super.finalize();
  }

}
