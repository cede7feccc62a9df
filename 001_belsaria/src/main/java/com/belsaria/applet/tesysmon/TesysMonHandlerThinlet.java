package com.belsaria.applet.tesysmon;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.applet.ModbusCommClient;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/***************************************************************
 * TesysMonHandlerThinlet contains the implementation for the TeSys Monitoring applet.
***************************************************************/

public class TesysMonHandlerThinlet extends BaseConfigApplet implements PropertyChangeListener
{
	// List of fields on the display GUI.  These are defined in the XML file!
	private String [][] rowDefinitions = {
			// <name>   <XML identifier>
			{ "overload",				"tf" },	// n0
			{ "groundfault",			"tf" },	// n1
			{ "motor",					"tf" },	// n2
			{ "generalfault",			"tf" },	// n3
			{ "l1",						"tf" },	// n4
			{ "l2",						"tf" },	// n5
			{ "l3",						"tf" },	// n6
			{ "l1l2",					"tf" },	// n7
			{ "l2l3",					"tf" },	// n8
			{ "l3l1",					"tf" },	// n9
			{ "li1",					"tf" },	// n10
			{ "li2",					"tf" },	// n11
			{ "li3",					"tf" },	// n12
			{ "li4",					"tf" },	// n13
			{ "li5",					"tf" },	// n14
			{ "li6",					"tf" },	// n15
			{ "li7",					"tf" },	// n16
			{ "li8",					"tf" },	// n17
			{ "li9",					"tf" },	// n18
			{ "li10",					"tf" },	// n19
			{ "lo1",					"tf" },	// n20
			{ "lo2",					"tf" },	// n21
			{ "lo3",					"tf" },	// n22
			{ "lo4",					"tf" },	// n23
		};

	/**
	 * One slot per rowDefinitions entry. Index n matches the "// n" tag on each row.
	 */
	private String [] resultValues = new String[rowDefinitions.length];

	/*************************************************************************
	 * Constructor.  Call all of the initialization steps
	 * with the appropriate XML file.
	*************************************************************************/
    public TesysMonHandlerThinlet(Applet applet)
    {
    	// No diagnostic object is set here. Values arrive as long arrays in basePropertyChange.
    	InitMonApplet(applet, "/tesysmon.xml");
    }
    
	/*************************************************************************
	 * Display the latest monitoring result.
	 * Specifically, in native Thinlet, populate the GUI.
	 * Use super-class method, which contains rowDefinitions/resultValues.
	*************************************************************************/
	public void displayResult()
	{
		baseDisplayResult(rowDefinitions, resultValues);
	}

	/**************************************************************************
	 * Receive a PropertyChange notification and apply it to the appropriate
	 * field on the display page.  Modified basePropertyChange() which treats a
	 * long [] differently.  Still uses rowDefinitions[][] and a unified resultValues[] field.
	***************************************************************************/
	public synchronized void propertyChange(PropertyChangeEvent evt)
	{
		basePropertyChange(evt, resultValues);
	}
	/**************************************************************************
	 * Act on a PropertyChange notification by reading out the register
	 * values and converting them into something usable.
	 * Still uses rowDefinitions[][] and a unified resultValues[] field.
	***************************************************************************/
	public void basePropertyChange(PropertyChangeEvent evt, String [] resultValues)
	{
		// propertyChange calls this class's own version with the resultValues field, so the cast
		// below expects a long [] for "VALUE". The steps run in order: fill from registers,
		// convert, then draw.
		if (evt.getPropertyName() == "VALUE")
		{
			// Invoke a function that populates the resultValues field, depending on the monitoring type:
			longArrayToStrings((long [])evt.getNewValue());
			convertResult();
			displayResult();
		}
		else
		{
			//Display ???? in unknown status
			for (int i=0; i<resultValues.length; i++)
			{
				// Any other property marks every field "???" so that stale values are not shown as
				// current.
				resultValues[i] = "???";
			}
			displayResult();
		}

	}
	/*************************************************************************
	 * Convert the latest monitoring result into usable
	 * information.  Use super-class method, which contains
	 * rowDefinitions/resultValues.
	*************************************************************************/
	public void convertResult()
	{
		baseConvertResult(rowDefinitions, resultValues);
	}
	/*************************************************************************
	 * Convert the polled register values into the display strings.
	*************************************************************************/
    public void longArrayToStrings(long [] resultsFrom)
    {
		// Bits 0x0001 to 0x0200 of register 7 drive li1 to li10, and bits 0x1000 to 0x8000 drive
		// lo1 to lo4. For example, 0x1005 turns li1, li3 and lo1 ON and all the others OFF.
		resultValues[10] = String.valueOf((resultsFrom[7] & 0x0001) == 0 ? "OFF" : "ON");	// n10
		resultValues[11] = String.valueOf((resultsFrom[7] & 0x0002) == 0 ? "OFF" : "ON");	// n11
		resultValues[12] = String.valueOf((resultsFrom[7] & 0x0004) == 0 ? "OFF" : "ON");	// n12
		resultValues[13] = String.valueOf((resultsFrom[7] & 0x0008) == 0 ? "OFF" : "ON");	// n13
		resultValues[14] = String.valueOf((resultsFrom[7] & 0x0010) == 0 ? "OFF" : "ON");	// n14
		resultValues[15] = String.valueOf((resultsFrom[7] & 0x0020) == 0 ? "OFF" : "ON");	// n15
		resultValues[16] = String.valueOf((resultsFrom[7] & 0x0040) == 0 ? "OFF" : "ON");	// n16
		resultValues[17] = String.valueOf((resultsFrom[7] & 0x0080) == 0 ? "OFF" : "ON");	// n17
		resultValues[18] = String.valueOf((resultsFrom[7] & 0x0100) == 0 ? "OFF" : "ON");	// n18
		resultValues[19] = String.valueOf((resultsFrom[7] & 0x0200) == 0 ? "OFF" : "ON");	// n19
		resultValues[20] = String.valueOf((resultsFrom[7] & 0x1000) == 0 ? "OFF" : "ON");	// n20
		resultValues[21] = String.valueOf((resultsFrom[7] & 0x2000) == 0 ? "OFF" : "ON");	// n21
		resultValues[22] = String.valueOf((resultsFrom[7] & 0x4000) == 0 ? "OFF" : "ON");	// n22
		resultValues[23] = String.valueOf((resultsFrom[7] & 0x8000) == 0 ? "OFF" : "ON");	// n23
		
		// In register 3, bit 0x0004 gives generalfault and bit 0x0080 gives motor.
		resultValues[3] = String.valueOf((resultsFrom[3] & 0x0004) == 0 ? "OFF" : "ON"); // n3
		resultValues[2] = String.valueOf((resultsFrom[3] & 0x0080) == 0 ? "OFF" : "ON"); // n2

		// In register 0, bit 0x0004 gives groundfault and bit 0x0008 gives overload.
		resultValues[1] = String.valueOf((resultsFrom[0] & 0x0004) == 0 ? "OFF" : "ON"); // n1
		resultValues[0] = String.valueOf((resultsFrom[0] & 0x0008) == 0 ? "OFF" : "ON"); // n0
	    
		//"Intensity: L1",
		resultValues[4] = String.valueOf((resultsFrom[50] << 16) + resultsFrom[51]);
		// The two registers are the high and low words of one value in hundredths of an ampere.
		// For example, registers 1 and 5 give 65541, which becomes 655.41.
		double intens1 = Long.parseLong(resultValues[4])/100.0;
		resultValues[4] = String.valueOf(intens1);
		
		//"Intensity: L2",
		resultValues[5] = String.valueOf((resultsFrom[52] << 16) + resultsFrom[53]);
		double intens2 = Long.parseLong(resultValues[5])/100.0;
		resultValues[5] = String.valueOf(intens2);

		//"Intensity: L3",
		resultValues[6] = String.valueOf((resultsFrom[54] << 16) + resultsFrom[55]);
		double intens3 = Long.parseLong(resultValues[6])/100.0;
		resultValues[6] = String.valueOf(intens3);

	//fields between registers 25 and 27:
		resultValues[7] = String.valueOf((int)resultsFrom[26]);
		// l1l2 comes from register 26, l2l3 from 27 and l3l1 from 25, so the order is not
		// ascending. The int cast keeps only the low 32 bits.
		resultValues[8] = String.valueOf((int)resultsFrom[27]);
		resultValues[9] = String.valueOf((int)resultsFrom[25]);
    }
	/*************************************************************************
	 * Return the Vect of parameters to be sent.
	*************************************************************************/
	@Override
	public Vector getParams() { return paramsSend; }
	@Override
	public boolean isValidConfiguration()
	{
		return true;
	}

	/**********************************************************************
	 * A single "main" method, easy to debug
	 **********************************************************************/
	public static void main(String[] args)
	{
		try
		{
			// Uses the String constructor, so the GUI runs in a 700 x 400 frame without an Applet.
			new thinlet.FrameLauncher("Debug PC ", new TesysMonHandlerThinlet("/tesysmon.xml"), 700, 400);
		}
		catch(Exception e)
		{
			System.out.println("erreur de lancement GUI : " + e);
		}
	}

	/**********************************************************************
	 * A separate constructor for debugging, without the "applet" parameter.
	 **********************************************************************/
	public TesysMonHandlerThinlet(String xmlfile)
	{
		try
		{
			unitId = 0x0E;
			registerStart = 0x1C4;
			// longArrayToStrings reads indices up to 55, which 56 registers cover.
			registerCount = 56;
			m_changeEvent = new PropertyChangeSupport(this);
			// Invoke the initialization of Config applet, with the appropriate XML file.
			m_commClient = new ModbusCommClient();
			m_commClient.setHost(System.getProperty("host", "203.0.113.85"));
			initGUI(xmlfile);
			init(m_commClient);
			// The listener is registered before startPolling, so the first poll result already
			// reaches propertyChange.
			m_commClient.addListener(this);

			Vector params = new Vector();
			// Positions 0 to 2 hold the unit id, the start register and the count, in that order.
			params.add(0, new Integer(unitId));
			params.add(1, new Integer(registerStart));
			params.add(2, new Integer(registerCount));
			m_commClient.startPolling(getReadMethod(), params, getRate());
			doLayout();
		}
		catch(Exception ex)
		{
			// Failures are only printed. The constructor still returns, so main opens the frame
			// with whatever was built.
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
}
