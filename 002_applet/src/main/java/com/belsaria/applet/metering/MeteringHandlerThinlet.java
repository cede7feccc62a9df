/*
 * Shows a motor metering screen whose text fields and progress bars are filled from Modbus
 * registers polled over a comm client. The constructors build the GUI, subscribe this object as
 * listener and start five periodic reads. Each response comes into propertyChange. The start
 * register of the response picks a group, longArrayToStrings decodes the values into
 * resultStrings, and the base class converts and draws them. Three single-register reads set
 * shared static settings (mode, temperature unit, current scale) that later decodes of the main
 * block depend on. destroy or finalize stops the polling.
 */
package com.belsaria.applet.metering;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class MeteringHandlerThinlet	extends BaseHandlerThinlet
									implements PropertyChangeListener
{
	/**
	 * Chooses how the next array is decoded. basePropertyChange sets it just before each decode.
	 * It is static, so every instance shares it.
	 */
	private static int group = 0;
	/**
	 * Holds the low three bits of register 546. Only the value 2 switches the temperature row to
	 * degrees; until that register is first read, 0 keeps the resistance display.
	 */
	private static long mode = 0;
	private static long tempUnitFlag = 0;		// 0=°C 1=F
	/**
	 * Divisor in both power percentages. It stays 10 until register 583 is first read.
	 */
	private static long currentScale = 10;		// in tenths

	/**
	 * Has 99 rows in eleven runs of nine: eight "tf" fields and then one "pb" field. Row i pairs
	 * with resultStrings[i], so the indices used in longArrayToStrings must follow this order.
	 */
	private String[][] fieldTable =	{ // Thinlet Metering GUI Currents Table
									{ "FIRBAC", "tf" },						// 0
									{ "SECBAC", "tf" },
									{ "TIRBAC", "tf" },
									{ "FOUBAC", "tf" },
									{ "FIFBAC", "tf" },
									{ "SIXBAC", "tf" },
									{ "SEVBAC", "tf" },
									{ "EIGBAC", "tf" },
									{ "avgcurprobar", "pb" },				// 8
									{ "FIRBGC", "tf" },						// 9
									{ "SECBGC", "tf" },
									{ "TIRBGC", "tf" },
									{ "FOUBGC", "tf" },
									{ "FIFBGC", "tf" },
									{ "SIXBGC", "tf" },
									{ "SEVBGC", "tf" },
									{ "EIGBGC", "tf" },
									{ "gndcurprobar", "pb" },				// 17
									{ "FIRBIC", "tf" },						// 18
									{ "SECBIC", "tf" },
									{ "TIRBIC", "tf" },
									{ "FOUBIC", "tf" },
									{ "FIFBIC", "tf" },
									{ "SIXBIC", "tf" },
									{ "SEVBIC", "tf" },
									{ "EIGBIC", "tf" },
									{ "imbcurprobar", "pb" },				// 26
									{ "FIRBMT", "tf" },						// 27
									{ "SECBMT", "tf" },
									{ "TIRBMT", "tf" },
									{ "FOUBMT", "tf" },
									{ "FIFBMT", "tf" },
									{ "SIXBMT", "tf" },
									{ "SEVBMT", "tf" },
									{ "EIGBMT", "tf" },
									{ "mottemprobar", "pb" },				// 35
									{ "FIRBTM", "tf" },						// 36
									{ "SECBTM", "tf" },
									{ "TIRBTM", "tf" },
									{ "FOUBTM", "tf" },
									{ "FIFBTM", "tf" },
									{ "SIXBTM", "tf" },
									{ "SEVBTM", "tf" },
									{ "EIGBTM", "tf" },
									{ "thememprobar", "pb" },				// 44
									// Thinlet Metering GUI Voltages Table
									{ "FIRBAV", "tf" },						// 45
									{ "SECBAV", "tf" },
									{ "TIRBAV", "tf" },
									{ "FOUBAV", "tf" },
									{ "FIFBAV", "tf" },
									{ "SIXBAV", "tf" },
									{ "SEVBAV", "tf" },
									{ "EIGBAV", "tf" },
									{ "avgvolprobar", "pb" },				// 53
									{ "FIRBVI", "tf" },						// 54
									{ "SECBVI", "tf" },
									{ "TIRBVI", "tf" },
									{ "FOUBVI", "tf" },
									{ "FIFBVI", "tf" },
									{ "SIXBVI", "tf" },
									{ "SEVBVI", "tf" },
									{ "EIGBVI", "tf" },
									{ "volimbprobar", "pb" },				// 62
									// Thinlet Metering GUI Power Table
									{ "FIRBAP", "tf" },						// 63
									{ "SECBAP", "tf" },
									{ "TIRBAP", "tf" },
									{ "FOUBAP", "tf" },
									{ "FIFBAP", "tf" },
									{ "SIXBAP", "tf" },
									{ "SEVBAP", "tf" },
									{ "EIGBAP", "tf" },
									{ "actpowprobar", "pb" },				// 71
									{ "FIRBRP", "tf" },						// 72
									{ "SECBRP", "tf" },
									{ "TIRBRP", "tf" },
									{ "FOUBRP", "tf" },
									{ "FIFBRP", "tf" },
									{ "SIXBRP", "tf" },
									{ "SEVBRP", "tf" },
									{ "EIGBRP", "tf" },
									{ "rctpowprobar", "pb" },			// 80
									{ "FIRBPF", "tf" },					// 81
									{ "SECBPF", "tf" },
									{ "TIRBPF", "tf" },
									{ "FOUBPF", "tf" },
									{ "FIFBPF", "tf" },
									{ "SIXBPF", "tf" },
									{ "SEVBPF", "tf" },
									{ "EIGBPF", "tf" },
									{ "powfacprobar", "pb" },		// 89
									{ "FIRBF", "tf" },					// 90
									{ "SECBF", "tf" },
									{ "TIRBF", "tf" },
									{ "FOUBF", "tf" },
									{ "FIFBF", "tf" },
									{ "SIXBF", "tf" },
									{ "SEVBF", "tf" },
									{ "EIGBF", "tf" },
									{ "freqprobar", "pb" }
									};
	/**
	 * Indexed like fieldTable. It is rewritten in place on each response, not replaced.
	 */
	private String[] resultStrings = new String[fieldTable.length];

	public MeteringHandlerThinlet(Applet applet)
	{
		super(applet);
		try
		{
			// The change support is made before anything that may report changes.
			m_changeEvent = new PropertyChangeSupport(this);
        	// Polls the host that served the applet page.
        	m_commClient.setHost(applet.getDocumentBase().getHost());
	        initGUI("/metering.xml");
	        getPersonalityParams(applet);
        	// Subscribing before requestRegisters lets responses from the first polls reach
        	// propertyChange. Any exception here is only printed, which leaves the screen partly
        	// set up.
        	m_commClient.addListener(this);
        	requestRegisters();
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Each poll takes unit id, start register and register count, in that order, plus a period.
	 * The start registers must match the values tested in basePropertyChange, or responses are
	 * decoded as the wrong group.
	 */
	private void requestRegisters()
	{
		// Every poll is given a new Vector, so no two polls share one list.
		Vector<Integer> theseParams = new Vector<Integer>();
		theseParams.add(0, new Integer(unitId));
		theseParams.add(1, new Integer(35));
		theseParams.add(2, new Integer(1));
		// Register 35 is read on a period of 10000, slower than the others. It only toggles panel
		// visibility.
		m_commClient.startPolling(getReadMethod(), theseParams, 10000);
		
		theseParams = new Vector<Integer>();
		theseParams.add(0, new Integer(unitId));
		theseParams.add(1, new Integer(464));
		theseParams.add(2, new Integer(47));
		// The main block reads 47 registers from 464. longArrayToStrings reads indices 0 to 45 of
		// it.
		m_commClient.startPolling(getReadMethod(), theseParams, 1000);
        
		// Change mode register
		theseParams = new Vector<Integer>();
		theseParams.add(0, new Integer(unitId));
		theseParams.add(1, new Integer(546));
		theseParams.add(2, new Integer(1));
		m_commClient.startPolling(getReadMethod(), theseParams, 1000);

		// Display temperature unit register
		theseParams = new Vector<Integer>();
		theseParams.add(0, new Integer(unitId));
		theseParams.add(1, new Integer(659));
		theseParams.add(2, new Integer(1));
		m_commClient.startPolling(getReadMethod(), theseParams, 1000);
		
		// Current scale register
		theseParams = new Vector<Integer>();
		theseParams.add(0, new Integer(unitId));
		theseParams.add(1, new Integer(583));
		theseParams.add(2, new Integer(1));
		m_commClient.startPolling(getReadMethod(), theseParams, 1000);
	}
	
	public void displayResult()
	{
		baseDisplayResult(fieldTable, resultStrings);
	}
	
	/**
	 * Synchronized so two responses cannot interleave their writes to group and resultStrings on
	 * this instance.
	 */
	public synchronized void propertyChange(PropertyChangeEvent pce)
	{
		basePropertyChange(pce, resultStrings);
	}
	
	public void basePropertyChange(PropertyChangeEvent pce, String[] strings)
	{
		// An event with any other property name fills every field with "???" and redraws at once,
		// skipping decoding and conversion.
		if(pce.getPropertyName() != "VALUE")
		{
			for(int i = 0; i < strings.length; i++)
			{
				strings[i] =  "???";
			}
			displayResult();
			return;
		}

		// getStartRegister() is compared against the start registers requested in requestRegisters. Any other
		// value leaves group as set by the previous response, so the block is decoded as that
		// group.
		int registerStart = ((PollEvent)pce.getOldValue()).getStartRegister();
		if (registerStart == 35)
		{
			group = 0;
		}
		else if(registerStart == 464)
		{
			group = 1;
		}
		else if(registerStart == 546)
		{
			group = 2;
		}
		else if(registerStart == 659)
		{
			group = 3;
		}
		else if(registerStart == 583)
		{
			group = 4;
		}
		// Decoding comes before conversion, and conversion before display, each working on the
		// same resultStrings.
		longArrayToStrings((long[])pce.getNewValue());
		convertResult();
		displayResult();
	}
	
	public void convertResult()
	{
		baseConvertResult(fieldTable, resultStrings);
	}
	
	public void longArrayToStrings(long[] longVectors)
	{
		if(group == 0)
		{
			// If register 35 reads 0, the Voltage and Power panels are hidden. Any other value
			// shows them again on each 10000 poll.
			if(longVectors[0] == 0)
			{
				setBoolean(find("Voltage"), "visible", false);
				setBoolean(find("Power"), "visible", false);
			}
			else
			{
				setBoolean(find("Voltage"), "visible", true);
				setBoolean(find("Power"), "visible", true);
			}
		}
		else if(group == 1)
		{
			double dTemp = 0;
			long lTemp = 0, lTemp2 = 0;
			long lTempMin = 0;
			// fill the currents table
			
			// Equipment Main table - avg current progress bar
			lTemp = longVectors[36]+longVectors[37];
			resultStrings[0] = Double.toString(lTemp/100.0);
			resultStrings[1] = Long.toString(lTemp);
			resultStrings[2] = Long.toString(lTemp);
			resultStrings[3] = Long.toString(lTemp);
			resultStrings[4] = Long.toString(lTemp);
			resultStrings[5] = ".";
			resultStrings[6] = Long.toString(lTemp);
			resultStrings[7] = Long.toString(lTemp);

			// Bar percent is the register scaled against 150: 75*100/150 = 50.
			lTemp = longVectors[2] * 100/150;
			resultStrings[8] = Long.toString(lTemp);

			// Ground current is also a sum of two registers, shown in thousandths: 1500 gives
			// "1.5".
			lTemp = longVectors[44]+longVectors[45];
			resultStrings[9] = Double.toString(lTemp/1000.0);
			resultStrings[10] = Long.toString(lTemp);
			resultStrings[11] = Long.toString(lTemp);
			resultStrings[12] = Long.toString(lTemp);
			resultStrings[13] = ".";
			resultStrings[14] = Long.toString(lTemp);
			resultStrings[15] = Long.toString(lTemp);
			resultStrings[16] = Long.toString(lTemp);

			lTemp = longVectors[6]*10/10;               // GND progressbar
			resultStrings[17] = Long.toString(lTemp);

			lTemp = longVectors[7];
			resultStrings[18] = Long.toString(lTemp);
			resultStrings[19] = Long.toString(lTemp);
			resultStrings[20] = Long.toString(lTemp);
			resultStrings[21] = Long.toString(lTemp);
			resultStrings[22] = Long.toString(lTemp);
			resultStrings[23] = ".";
			resultStrings[24] = Long.toString(lTemp);
			resultStrings[25] = Long.toString(lTemp);

			// Multiplying and dividing by 100 leaves the value unchanged, so the bar shows the raw
			// register.
			lTemp2 = lTemp*100/100;
			resultStrings[26] = Long.toString(lTemp2);
			
			// Mode 2 shows block register 0 in degrees with a bar range of 0 to 200 °C or 0 to 400
			// °F. The unit flag comes from the last read of register 659.
			if(mode == 2)
			{
				lTemp = longVectors[0];
				dTemp = (double)lTemp;
				if(tempUnitFlag == 1)
				{
					setString(find("mottemunit"), "text", "°F");
					setString(find("motemprogunit"), "text", "°F");
					lTemp2 = 400;
				}
				else
				{
					setString(find("mottemunit"), "text", "°C");
					setString(find("motemprogunit"), "text", "°C");
					lTemp2 = 200;
				}
			}
			else
			{
				// Other modes show block register 11 as tenths of an ohm. The bar range is 100 to
				// 5100: raw 25000 gives "2500.0" and a bar of 2500*100/5000 = 50.
				lTemp = longVectors[11];                               
				dTemp = (double)lTemp/10.0;           				// Temperature text box
				lTemp2 = 5100;
				lTempMin = 100;
				lTemp = lTemp/10;
				setString(find("mottemunit"), "text", "Ohm");
				setString(find("motemprogunit"), "text", "Ohm");
			}
			resultStrings[27] = Double.toString(dTemp);			
			resultStrings[28] = Long.toString(lTemp);
			resultStrings[29] = Long.toString(lTemp);
			resultStrings[30] = Long.toString(lTemp);
			resultStrings[31] = Long.toString(lTemp);
			resultStrings[32] = Long.toString(lTemp);
			resultStrings[33] = Long.toString(lTemp);
			resultStrings[34] = Long.toString(lTemp);

			// Both branches meet here. For example, mode 2 at 100 °C gives 100*100/200 = 50.
			// lTempMin is subtracted only from the range, not from the reading.
			lTemp2 = (lTemp*100)/(lTemp2-lTempMin);			// Temperature progress bar
			resultStrings[35] = Long.toString(lTemp2);

			lTemp = longVectors[1];
			resultStrings[36] = Long.toString(lTemp);
			resultStrings[37] = Long.toString(lTemp);
			resultStrings[38] = Long.toString(lTemp);
			resultStrings[39] = Long.toString(lTemp);
			resultStrings[40] = Long.toString(lTemp);
			resultStrings[41] = Long.toString(lTemp);
			resultStrings[42] = Long.toString(lTemp);
			resultStrings[43] = Long.toString(lTemp);

			lTemp2 = lTemp*100/100;
			resultStrings[44] = Long.toString(lTemp2);

			lTemp = longVectors[12];  // average voltage
			resultStrings[45] = Long.toString(lTemp);			
			resultStrings[46] = Long.toString(lTemp);			
			resultStrings[47] = Long.toString(lTemp);			
			resultStrings[48] = Long.toString(lTemp);			
			resultStrings[49] = Long.toString(lTemp);			
			resultStrings[50] = Long.toString(lTemp);			
			resultStrings[51] = Long.toString(lTemp);			
			resultStrings[52] = Long.toString(lTemp);			

			// Average voltage bar is scaled against 1200: 600 gives 50.
			lTemp2 = lTemp*100/1200;
			resultStrings[53] = Long.toString(lTemp2);

			lTemp = longVectors[16];
			resultStrings[54] = Long.toString(lTemp);			
			resultStrings[55] = Long.toString(lTemp);			
			resultStrings[56] = Long.toString(lTemp);			
			resultStrings[57] = Long.toString(lTemp);			
			resultStrings[58] = Long.toString(lTemp);			
			resultStrings[59] = Long.toString(lTemp);			
			resultStrings[60] = Long.toString(lTemp);			
			resultStrings[61] = Long.toString(lTemp);

			lTemp2 = lTemp*100/100;
			resultStrings[62] = Long.toString(lTemp2);

			// fill the power table
			lTemp = longVectors[18];
			// Active power is shown in tenths, so 1505 gives "150.5". Its bar is worked through in
			// the comment below.
			dTemp = (double)lTemp/10.0;			// active power
			resultStrings[63] = Double.toString(dTemp);
			resultStrings[64] = Long.toString(lTemp);
			resultStrings[65] = Long.toString(lTemp);
			resultStrings[66] = Long.toString(lTemp);
			resultStrings[67] = Long.toString(lTemp);
			resultStrings[68] = ".";
			resultStrings[69] = Long.toString(lTemp);
			resultStrings[70] = Long.toString(lTemp);
			// Integer division runs left to right and truncates at each step. With raw 1505 and
			// currentScale 10 (tenths): 1505/10 = 150, *1000 = 150000, /10 /150 = 100. A scale
			// below 1, such as 5 for 0.5, counts too; only a register 583 of 0 would divide by zero.
			lTemp2 = lTemp/10*1000/currentScale/150;			// percentage active power
			resultStrings[71] = Long.toString(lTemp2);

			lTemp = longVectors[19];
			dTemp = (double)lTemp/10.0;			// reactive power
			resultStrings[72] = Double.toString(dTemp);
			resultStrings[73] = Long.toString(lTemp);
			resultStrings[74] = Long.toString(lTemp);
			resultStrings[75] = Long.toString(lTemp);
			resultStrings[76] = Long.toString(lTemp);
			resultStrings[77] = ".";
			resultStrings[78] = Long.toString(lTemp);
			resultStrings[79] = Long.toString(lTemp);
			// Reactive power uses the same tenths display and the same scale-based percentage as
			// active power.
			lTemp2 = lTemp/10*1000/currentScale/150;			// percentage reactive power
			resultStrings[80] = Long.toString(lTemp2);

			lTemp = longVectors[17];
			// Power factor is in hundredths: 85 gives "0.85" and a bar of 85.
			dTemp = (double)lTemp/100.0;			// power factor
			resultStrings[81] = Double.toString(dTemp);
			resultStrings[82] = Long.toString(lTemp);
			resultStrings[83] = Long.toString(lTemp);
			resultStrings[84] = Long.toString(lTemp);
			resultStrings[85] = Long.toString(lTemp);
			resultStrings[86] = ".";
			resultStrings[87] = Long.toString(lTemp);
			resultStrings[88] = Long.toString(lTemp);
			lTemp2 = lTemp*100/100;			// percentage power factor
			resultStrings[89] = Long.toString(lTemp2);

			lTemp = longVectors[10];
			// Frequency is in tenths: 600 gives "60.0".
			dTemp = (double)lTemp/10;			// frequency
			resultStrings[90] = Double.toString(dTemp);
			resultStrings[91] = Long.toString(lTemp);
			resultStrings[92] = Long.toString(lTemp);
			resultStrings[93] = Long.toString(lTemp);
			resultStrings[94] = Long.toString(lTemp);
			resultStrings[95] = ".";
			resultStrings[96] = Long.toString(lTemp);
			resultStrings[97] = Long.toString(lTemp);

			// The cast truncates the tenths, so the bar shows whole units: 605 gives 60.
			lTemp = (long)dTemp;
			lTemp2 = lTemp*100/100;			// percentage frequency
			resultStrings[98] = Long.toString(lTemp2);
		}
		else if (group == 2)
		{
			// Only bits 0 to 2 are kept: 0x000A gives 2.
			mode = longVectors[0] & 0x0007;
		}
		else if (group == 3)
		{
			// Only bit 0 is kept, with 1 meaning °F, as the field comment says.
			tempUnitFlag = longVectors[0] & 0x0001;
		}
		else if (group == 4)
		{
			// The register holds the scale in tenths, so 50 is 5 and 5 is 0.5; it is kept as is.
			currentScale = longVectors[0];
		}
	}
	
	public Vector getParams()
	{
		// Returns the base class list as is.
		return paramsSend;
	}

	public boolean isValidConfiguration()
	{
	    // Always reports the configuration as valid, with no checks.
	    return true;
	};

	public static void main(String[] args)
	{
    	try
    	{
    		// Runs the screen outside a browser through the String constructor, in a 700 by 400
    		// frame.
    		MeteringHandlerThinlet screen = new MeteringHandlerThinlet("/metering.xml");
        	new thinlet.FrameLauncher("Debug PC ", screen, 700, 400);
	    } 
	    catch (Exception e)
	    {
	        System.out.println("erreur de lancement GUI : " + e);
	    }
  	}
  	
  	/**
  	 * Used by main instead of an applet. It fixes unit id 1 and the main block range, takes the
  	 * host from the "host" system property, and makes its own comm client, which init receives
  	 * before the listener is added and polling starts.
  	 */
  	public MeteringHandlerThinlet(String guiXMLPath)
  	{
		try
		{
	        unitId = 1;
	        registerStart = 464;
	        registerCount = 47;
			m_changeEvent = new PropertyChangeSupport(this);
	        m_commClient = new com.belsaria.applet.ModbusCommClient();
        	m_commClient.setHost(System.getProperty("host", "192.168.16.46"));
	        initGUI(guiXMLPath);
	        init(m_commClient);
        	m_commClient.addListener(this);
        	requestRegisters();
        	// Layout runs last, after the GUI is loaded and polling has started.
        	doLayout();
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

  	}
  	
	/**
	 * After stopping, the client is nulled, so a later finalize does not call stopPolling() again.
	 */
	public boolean destroy()
	{
		if (m_commClient != null)
		{
			m_commClient.stopPolling();
			m_commClient = null;
		}
		return super.destroy();
	}
	
	protected void finalize() throws Throwable
	{
		// Has the same guard as destroy, so whichever of the two runs first stops polling and the
		// other does nothing.
		if (m_commClient != null)
		{
			m_commClient.stopPolling();
			m_commClient = null;
		}
		super.finalize();
	}
}
