package com.belsaria.applet.snmpdiag;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.mbdiag.SnmpDiagnostic;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/***************************************************************
 * SnmpDiagHandlerThinlet contains the implementation for the SNMP Diagnostic applet.
***************************************************************/

public class SnmpDiagHandlerThinlet extends BaseConfigApplet implements PropertyChangeListener
{
	// List of fields on the display GUI.  These are defined in the XML file!
	private String [][] rowDefinitions = {
		// <name>   <XML identifier>
		{ "agentstatus", "tf" },
		{ "badusages",   "tf" },
		{ "received",    "tf" },
		{ "transmitted", "tf" },
	};
	
	/**
	 * One result slot per rowDefinitions entry, at the same index, so adding a row here grows this
	 * array with it.
	 */
	private String [] resultValues = new String[rowDefinitions.length];

	
	/*************************************************************************
	 * Constructor.  Initialize the appropriate diagnostic object,
	 * then call all of the initialization steps.
	*************************************************************************/
    public SnmpDiagHandlerThinlet(Applet applet)
    {
    	// Assigned before InitDiagApplet runs, so anything that initialization triggers already
    	// sees this diagnostic object.
    	m_diagnostic = new SnmpDiagnostic();
    	// Invoke the initialization of Config applet, with the appropriate XML file
		InitDiagApplet(applet, "/snmpdiag.xml");
    }
    
	/*************************************************************************
	 * Display the latest diagnostic result.
	 * Specifically, in native Thinlet, populate the GUI.
	 * Use super-class method, which contains rowDefinitions/resultValues.
	*************************************************************************/
	public void displayResult()
	{
		baseDisplayResult(rowDefinitions, resultValues);
	}
    
	/**************************************************************************
	 * Receive a PropertyChange notification and apply it to the appropriate
	 * field on the display page.  Use super-class method, which contains
	 * rowDefinitions/resultValues.
	***************************************************************************/
    public synchronized void propertyChange(PropertyChangeEvent evt)
    {
    	basePropertyChange(evt, resultValues);
    }
    
	/*************************************************************************
	 * Convert the latest diagnostic result into usable
	 * information.  Use super-class method, which contains
	 * rowDefinitions/resultValues.
	*************************************************************************/
    public void convertResult()
    {
    	baseConvertResult(rowDefinitions, resultValues);
    }
	/*************************************************************************
	 * Does nothing for this applet.
	*************************************************************************/
    public void longArrayToStrings(long[] registers)
    {
    	// Nothing to do here, because the SNMP values are read from m_diagnostic in readFromHost
    	// rather than from a register array.
    	;
    }
	@Override
    public boolean isValidConfiguration()
    {
    	return true;
    }
	/**
	 * Returns null because this applet sends no parameters.
	 */
	@Override
	public Vector getParams() { return null; }
    @Override
    public Vector readFromHost(String address)
    {
    	Vector vectToSend = new Vector();
    	
    	String agentStatus;
    	// parseInt throws NumberFormatException on a non-numeric status, and nothing in this
    	// method catches it. Codes 0 and 1 both show "Idle", 2 shows "Operational", and any other
    	// number shows "Unknown".
    	switch (Integer.parseInt(m_diagnostic.getString(SnmpDiagnostic.AGENT_STATUS)))
    	{
    	case 0:
    		agentStatus = "Idle";
    		break;
    	case 1:
    		agentStatus = "Idle";
    		break;
    	case 2:
    		agentStatus = "Operational";
    		break;
    	default:
    		agentStatus = "Unknown";
    		break;
    	}
    	
    	// Each param name MUST correspond to a field in the XML file!
    	vectToSend.add("agentstatus="+ agentStatus);
    	// The counters are passed on as the text that getString returns, without parsing.
    	vectToSend.add("badusages="  + m_diagnostic.getString(SnmpDiagnostic.BAD_USAGES));
    	vectToSend.add("received="   + m_diagnostic.getString(SnmpDiagnostic.RECEIVED));
    	vectToSend.add("transmitted="+ m_diagnostic.getString(SnmpDiagnostic.TRANSMITTED));
    	
    	return vectToSend;
    }
}
