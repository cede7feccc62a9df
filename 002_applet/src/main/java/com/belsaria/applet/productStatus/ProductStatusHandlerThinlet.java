package com.belsaria.applet.productStatus;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * This class is designed to provide specific handling for
 * the product status register reads and display their results on the screen
 * 
 * The product status is divided into key sections:
 * Selects, Faults, Warnings, and System active LEDS, data values
 * 
 */

public class ProductStatusHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener {

	private static final String STATUS_ON_STR = "StatusOn";
	private static final String STATUS_OFF_STR = "StatusOff";
	private static final String STATUS_FAULT_STR = "StatusFault";
	private static final String STATUS_WARNING_STR = "StatusWarning";
	/**
	 * Same text as STATUS_OFF_STR, so displayLabel shows the primary off icon for it.
	 */
	private static final String STATUS_OFF_ALT_STR = "StatusOff";
	/**
	 * Same text as STATUS_FAULT_STR, so displayLabel shows the primary fault icon for it.
	 */
	private static final String STATUS_FAULT_ALT_STR = "StatusFault";

	private static final String STATUS_OFF_ICON_STR = "/Images_PS2/Faults/StatusOff.png";

	private static final String ETHER_SMALL = "/Images_PS2/ETHERNET_small.jpg";
	private static final String ETHER_SMALL_NOKE = "/Images_PS2/ETHERNET_noke.jpg";

	Image ethernetSmallIcon = getIcon(ETHER_SMALL);
	Image ethernetNokeIcon = getIcon(ETHER_SMALL_NOKE);

	Image statusOnIcon = getIcon("/Images_PS2/Faults/StatusOn.png");
	Image statusOffIcon = getIcon("/Images_PS2/Faults/StatusOff.png");
	Image statusFaultIcon = getIcon("/Images_PS2/Faults/StatusFault.png");
	Image statusWarningIcon = getIcon("/Images_PS2/Faults/StatusWarning.png");
		
	Image statusOnAltIcon = getIcon("/Images_PS2/Faults/StatusOn.png");
	Image statusOffAltIcon = getIcon("/Images_PS2/Faults/StatusOff.png");
	Image statusFaultAltIcon = getIcon("/Images_PS2/Faults/StatusFault.png");
	
	// component names and kinds (lb = label, tf = text field)
	private String[][] fieldSpecs = {	{"SysRdyBulb", "lb"}, // 0
						{"SysONBulb", "lb"}, // 1
						{"LI1Bulb", "lb"}, // 2
						{"LI2Bulb", "lb"}, // 3
						{"LI3Bulb", "lb"}, // 4	
						{"LI4Bulb", "lb"}, // 5
						{"LI5Bulb", "lb"}, // 6
						{"LI6Bulb", "lb"}, // 7
						{"LI7Bulb", "lb"}, // 8
						{"LI8Bulb", "lb"}, // 9
						{"LI9Bulb", "lb"}, // 10
						{"LI10Bulb", "lb"}, // 11
						{"LO1Bulb", "lb"}, // 12
						{"LO2Bulb", "lb"}, // 13
						{"LO3Bulb", "lb"}, // 14
						{"LO4Bulb", "lb"}, // 15
						{"WiringBulb", "lb"}, // 16
						{"FltRstBulb", "lb"}, // 17
						{"PowCycBulb", "lb"}, // 18
						{"MtrStrtBulb", "lb"}, // 19
						{"MtrRunBulb", "lb"}, // 20
						{"HiSpeedBulb", "lb"}, // 21
						{"Dir1Bulb", "lb"}, // 22
						{"Dir2Bulb", "lb"}, // 23
						{"SysFltBulb", "lb"}, // 24
						{"SysWarnBulb", "lb"}, // 25
						{"MinWaitTime", "tf"}, // 26
						{"TimeToWaitVal", "tf"}, // 27
						{"SysFltVal", "tf"}, // 28
						{"SysWarnVal", "tf"}, // 29
						{"SysFltCode", "tf"}, // 30
						{"SysWarnCode", "tf"}, // 31
						{"AvgCurrFLCVal", "tf"}, // 32
						{"AvgCurrAVal", "tf"}, // 33
						{"TimeTrip", "tf"},  //34   
                                                {"mainpic" , "lb"} // 35
	};

	
	// this has the status of the bits, data values, and images
	// each index correlates with the fieldSpecs index location above
	private String[] fieldValues = new String[fieldSpecs.length];
	
	/**
	 * Which request the values being decoded belong to, 0 to 5, in the order the reads are set up
	 * in generate_Request.
	 */
	private int requestIndex = 0;
	/**
	 * 1 while a result is being decoded and displayed, otherwise 0.
	 */
	private int updating = 0;

	/**
	 * Set by the bit flag read (request 0) and read by the data value read (request 1).
	 */
	private int sysOn = 0;
	private int updateCount = 0;
	private String updateCountText = "";
	private int tripStatus = 0;

	public ProductStatusHandlerThinlet(Applet aApplet) {
		super(aApplet);

		try {
			//register for automatic update
			m_changeEvent = new PropertyChangeSupport(this);
			
			initGUI("/ProductStatus.xml");
			
			getPersonalityParams(aApplet);

			m_commClient.addListener(this);

			//display all to OFF
			for (int i = 0; i < 25; i++) fieldValues[i] = STATUS_OFF_STR;
			//display all warnings as a zero
			for (int i = 25; i < 35; i++) fieldValues[i] = Long.toString(0L);
			
			// Picks the initial network icon before the first read result arrives.
			if (isKEAvailable()){
				fieldValues[35] = ETHER_SMALL;
			} else {
				fieldValues[35] = ETHER_SMALL_NOKE;
			}

			setBoolean (find("LI7Bulb"), "visible", true);
			setBoolean (find("LI8Bulb"), "visible", true);
			setBoolean (find("LI9Bulb"), "visible", true);
			setBoolean (find("LI10Bulb"), "visible", true);
			setBoolean (find("LI7Text"), "visible", true);
			setBoolean (find("LI8Text"), "visible", true);
			setBoolean (find("LI9Text"), "visible", true);
			setBoolean (find("LI10Text"), "visible", true);
			
			generate_Request();	
		}
		catch (Exception aExc) {
			System.out.println(aExc.getMessage());
			aExc.printStackTrace();
		}
	}
	
	/**
	 * Sets up six periodic reads, each with its own period in milliseconds.
	 */
	public void generate_Request()
	{
		//Bit Flags  - Read : b(unit_id, registerStart, countOfCoils in binary form) every 500 ms  
		Vector params = new Vector();
		params.add(0, new Integer(unitId)); // Slave address
		// 17 registers, 450 to 466; longArrayToStrings reads indexes 0 to 16.
		params.add(1, new Integer(450));  // StartReg Addrss
		params.add(2, new Integer(17));  // Count of Registers
		m_commClient.startPolling(this.getReadMethod(), params, 500L);

		// Data Values()- Read : w (Unit_id, StartReg Addrs, Count of Regs) every 600 ms 
		Vector params1 = new Vector();
		params1.add(0, new Integer(unitId)); // Slave address
		params1.add(1, new Integer(1200));   // StartReg Addrss
		params1.add(2, new Integer(1));    // Count of Registers	
		m_commClient.startPolling(this.getReadMethod(), params1, 600L);

		// Current Meter Values- Read : w (Unit_id, StartReg Addrs, Count of Regs) every 550 ms 
		Vector params2 = new Vector();
		params2.add(0, new Integer(unitId)); // Slave address
		params2.add(1, new Integer(500));    // StartReg Addrss
		params2.add(2, new Integer(2));  // Count of Registers	
		m_commClient.startPolling(this.getReadMethod(), params2, 550L);

		// Send Stats - (updateCount)- Read : w (Unit_id, StartReg Addrs, Count of Regs) every 1000 ms
		Vector params3 = new Vector();
		params3.add(0, new Integer(unitId)); // Slave address
		params3.add(1, new Integer(511));    // StartReg Addrss
		params3.add(2, new Integer(1));  // Count of Registers	
		m_commClient.startPolling(this.getReadMethod(), params3, 1000L);    

		// Available RQ for Trip Status (bit flags) - Read : b(unit_id, registerStart, countOfCoils in binary form) every 1000 ms
		Vector params4 = new Vector();
		params4.add(0, new Integer(unitId)); // Slave address
		params4.add(1, new Integer(602));  // StartReg Addrss
		params4.add(2, new Integer(1));    // Count of Registers	
		m_commClient.startPolling(this.getReadMethod(), params4, 1000L); 

		// Input Module active
		Vector params5 = new Vector();
		params5.add(0, new Integer(unitId)); // Slave address
		params5.add(1, new Integer(35));    // StartReg Addrss
		params5.add(2, new Integer(1));  // Count of Registers	
		// Register 35 is polled every 5000 ms; it drives the LI7 to LI10 visibility.
		m_commClient.startPolling(this.getReadMethod(), params5, 5000L);
	}
	
	public void displayResult() {
		baseDisplayResult(fieldSpecs, fieldValues );
	}


	public void displayLabel(String aName, String aInput) {
        try
		{
			Image icon=null;
			
			// Matching ignores case. An input that matches nothing leaves icon null, and null is
			// passed to setIcon.
			if (aInput.equalsIgnoreCase("StatusOn")) icon = statusOnIcon;
			else if (aInput.equalsIgnoreCase("StatusOff")) icon = statusOffIcon;
			else if (aInput.equalsIgnoreCase("StatusFault")) icon = statusFaultIcon;
			else if (aInput.equalsIgnoreCase("StatusWarning")) icon = statusWarningIcon;
			else if (aInput.equalsIgnoreCase("StatusOn")) icon = statusOnAltIcon ;
			else if (aInput.equalsIgnoreCase("StatusOff")) icon = statusOffAltIcon;
			else if (aInput.equalsIgnoreCase("StatusFault")) icon = statusFaultAltIcon;
			else if (aInput.equalsIgnoreCase(ETHER_SMALL))icon = ethernetSmallIcon;
			else if (aInput.equalsIgnoreCase(ETHER_SMALL_NOKE))icon = ethernetNokeIcon;
			
			setIcon(find(aName), "icon", icon);
 
		} catch (Exception aExc){
			
			// Any failure is only printed; the other fields are still displayed.
			System.out.println("Parameter = " + aName+" error");
		}
	}

	
	public void baseDisplayResult(String[][] aFieldSpecs, String[] aFieldValues) {
		try {	
			
			// 36 equals fieldSpecs.length. Entries added past index 35 are not displayed unless
			// this bound changes.
			for (int i = 0; i < 36; i++)
			{
				if (aFieldSpecs[i][1].equals("tf"))
				{
					displayTextField(aFieldSpecs[i][0], aFieldValues[i]);
				}  
				else
					if (aFieldSpecs[i][1].equals("lb"))
					displayLabel(aFieldSpecs[i][0], aFieldValues[i]);
			}
		} catch (Exception e)
		{}
	}

	/**
	 * Synchronized so that results delivered on different threads are decoded one at a time.
	 */
	public synchronized void propertyChange(PropertyChangeEvent event) {
		basePropertyChange(event,  fieldValues);
	}

	public void basePropertyChange(PropertyChangeEvent event, String[] aFieldValues) {
		String name = event.getPropertyName();
		// If the register matches none of the six addresses, requestIndex stays 2 and the values
		// are decoded as current meter values.
		requestIndex = 2;  // default for the non "VALUE" case
		
		// Any event not named "VALUE" is treated as a missing response. Only the data fields 26 to
		// 34 turn to "???"; the bulbs keep their last state.
		if (name == "VALUE") {
			int register;
			// The start register is matched against the start addresses passed in
			// generate_Request. A start address changed there must be changed here too.
			register = ((PollEvent)(event.getOldValue())).getStartRegister();  // get registerStart
			if (register == 450) requestIndex = 0;  		
			else if (register == 1200) requestIndex = 1;
			else if (register == 500) requestIndex = 2;
			else if (register == 511) requestIndex = 3;
			else if (register == 602) requestIndex = 4;
			// KE available check
			else if (register == 35) requestIndex = 5;
			// A result that arrives while another is being decoded and shown is dropped, not
			// queued.
			if (updating == 0) {
				updating = 1;
				longArrayToStrings((long[]) event.getNewValue());
				convertResult();
				displayResult();
				updating = 0;
			}
		} else {
			// mark the data values unknown, if no response
			for (int i = 26; i < 35; i++)
			{
				// Only the text fields 26 to 34 are marked.
				aFieldValues[i] = "???";
			}
			displayResult();
		}
	}
	
	public void convertResult() {
		baseConvertResult(fieldSpecs, fieldValues);
	}

	/**
	 * Decodes one read result into fieldValues according to requestIndex. Array indexes are
	 * relative to the start register. For the bit flag read (450, 17 registers), aValues[5] is
	 * register 455 and aValues[16] is register 466, the highest index used. The count must stay at
	 * least 17.
	 */
	public void longArrayToStrings(long[] aValues) {
		long bitValue;
		updateCount++;

		if (requestIndex == 0) {             // Bit Flags
			
			// Register 455 (450 + 5).
			bitValue = aValues[5];	
			System.out.println("test");
				//SysRdy
				if ((bitValue & 0x0001) > 0) fieldValues[0] = STATUS_ON_STR;
				else if ((bitValue & 0x0001) == 0) fieldValues[0] = STATUS_OFF_STR;
			
				//SysON
				if ((bitValue & 0x0002) > 0) {
				fieldValues[1] = STATUS_ON_STR;
				sysOn = 1;
				}
				else if ((bitValue & 0x0002) == 0) {
					fieldValues[1] = STATUS_OFF_STR;
					sysOn = 0;
					
				}
				//SysFlt
				if ((bitValue & 0x0004) > 0) fieldValues[24] = STATUS_FAULT_STR;
				else if ((bitValue & 0x0004) == 0) fieldValues[24] = STATUS_OFF_STR;
		
				//SysWarn
				if ((bitValue & 0x0008) > 0) fieldValues[25] = STATUS_WARNING_STR;
				else if ((bitValue & 0x0008) == 0) fieldValues[25] = STATUS_OFF_STR;
		
				//FltRst
		        if ((bitValue & 0x0020) > 0) fieldValues[17] = STATUS_ON_STR;
				else if ((bitValue & 0x0020) == 0) fieldValues[17] = STATUS_OFF_STR;

				//MtrStrt
				if ((bitValue & 0x8000) > 0) fieldValues[19] = STATUS_ON_STR;
				else if ((bitValue & 0x8000) == 0) fieldValues[19] = STATUS_OFF_STR;
			
				//MtrRun
				if ((bitValue & 0x0080) > 0) fieldValues[20] = STATUS_ON_STR;
				else if ((bitValue & 0x0080) == 0) fieldValues[20] = STATUS_OFF_STR;

			// Register 457. Bits 0 to 5 are LI1 to LI6; bits 6 to 9 (LI7 to LI10) are read further
			// down.
			bitValue = aValues[7];
			//LI1
			if ((bitValue & 0x0001) > 0) fieldValues[2] = STATUS_ON_STR;
			else if ((bitValue & 0x0001) == 0) fieldValues[2] = STATUS_OFF_STR;
			//LI2
			if ((bitValue & 0x0002) > 0) fieldValues[3] = STATUS_ON_STR;
			else if ((bitValue & 0x0002) == 0) fieldValues[3] = STATUS_OFF_STR;
			//LI3
			if ((bitValue & 0x0004) > 0) fieldValues[4] = STATUS_ON_STR;
			else if ((bitValue & 0x0004) == 0) fieldValues[4] = STATUS_OFF_STR;
			//LI4
			if ((bitValue & 0x0008) > 0) fieldValues[5] = STATUS_ON_STR;
			else if ((bitValue & 0x0008) == 0) fieldValues[5] = STATUS_OFF_STR;
			//LI5
			if ((bitValue & 0x0010) > 0) fieldValues[6] = STATUS_ON_STR;
			else if ((bitValue & 0x0010) == 0) fieldValues[6] = STATUS_OFF_STR;
			//LI6
			if ((bitValue & 0x0020) > 0) fieldValues[7] = STATUS_ON_STR;
			else if ((bitValue & 0x0020) == 0) fieldValues[7] = STATUS_OFF_STR;
			
			// Register 458.
			bitValue = aValues[8];

			//LO1
			if ((bitValue & 0x0001) > 0) fieldValues[12] = STATUS_ON_STR;
			else if ((bitValue & 0x0001) == 0) fieldValues[12] = STATUS_OFF_STR;
			
			//LO2
			if ((bitValue & 0x0002) > 0) fieldValues[13] = STATUS_ON_STR;
			else fieldValues[13] = STATUS_OFF_ALT_STR;
						
			//LO3
			if ((bitValue & 0x0004) > 0) fieldValues[14] = STATUS_ON_STR;
			else if ((bitValue & 0x0004) == 0) fieldValues[14] = STATUS_OFF_ALT_STR;
			
			//LO4
			if ((bitValue & 0x0008) > 0) fieldValues[15] = STATUS_ON_STR;
			else if ((bitValue & 0x0008) == 0) fieldValues[15] = STATUS_OFF_ALT_STR;
			
			// Register 453.
			bitValue = aValues[3];
			//Wiring
			if ((bitValue & 0x0004) > 0) fieldValues[16] = STATUS_FAULT_ALT_STR;
			else if ((bitValue & 0x0004) == 0) fieldValues[16] = STATUS_OFF_ALT_STR;
			
			// Register 456.
			bitValue = aValues[6];
			//PowCyc
			if ((bitValue & 0x0004) > 0) fieldValues[18] = STATUS_FAULT_ALT_STR;
			else if ((bitValue & 0x0004) == 0) fieldValues[18] = STATUS_OFF_ALT_STR;
			//HighSpeed
			if ((bitValue & 0x0040) > 0) fieldValues[21] = STATUS_ON_STR;
			else if ((bitValue & 0x0040) == 0) fieldValues[21] = STATUS_OFF_STR;
			
			// Min wait time
			fieldValues[26] = Long.toString(aValues[0]);
			
			// Get sys fault value
			if (aValues[1]!= 0){
				fieldValues[28] = getFaultString((int)aValues[1]) +" Fault";
			}else{
				fieldValues[28] = " ";
			}
			// The code field always shows the raw number, including 0. The text field above is
			// blank when the code is 0.
			fieldValues[30] = Long.toString(aValues[1]);

		    // Get sys warn value
			if (aValues[10]!= 0){
				fieldValues[29] = getWarnString((int)aValues[10]) +" Warning";
			}else{
				fieldValues[29] = "";
			}
			
		    // Warn Code
		    fieldValues[31] = Long.toString(aValues[10]);
			// using (int) so that int is passed
	    
		    // Svc Energy
		    fieldValues[32] = Long.toString(aValues[16]);
			
			bitValue = aValues[7];
		
			//LI7
			if ((bitValue & 0x0040) > 0) fieldValues[8] = STATUS_ON_STR;
			else if ((bitValue & 0x0040) == 0) fieldValues[8] = STATUS_OFF_STR;
			//LI8
			if ((bitValue & 0x0080) > 0) fieldValues[9] = STATUS_ON_STR;
			else if ((bitValue & 0x0080) == 0) fieldValues[9] = STATUS_OFF_STR;
			//LI9
			if ((bitValue & 0x0100) > 0) fieldValues[10] = STATUS_ON_STR;
			else if ((bitValue & 0x0100) == 0) fieldValues[10] = STATUS_OFF_STR;
			//LI10
			if ((bitValue & 0x0200) > 0) fieldValues[11] = STATUS_ON_STR;
			else if ((bitValue & 0x0200) == 0) fieldValues[11] = STATUS_OFF_STR;

			// Refreshed on every bit flag cycle, so a KE status change picked up by the register
			// 35 read shows here.
			if(isKEAvailable()){
				fieldValues[35] = ETHER_SMALL;
			}else{
				fieldValues[35] = ETHER_SMALL_NOKE;
			}
		}		

		else if (requestIndex == 1) { 	// Data Values                         

			// Uses sysOn from the last bit flag result and tripStatus from the last register 602
			// result. Until both have arrived, sysOn is 0 and both direction bulbs stay off.
			if (sysOn == 1) { //if running
				bitValue = aValues[0];
				//Dir1
				if ((bitValue & 0x0200) > 0) {
					if (tripStatus > 0) {
						fieldValues[22] = STATUS_ON_STR;
					}
					else fieldValues[22] = STATUS_FAULT_STR;
				}
		
				else if ((bitValue & 0x0200) == 0) fieldValues[22] = STATUS_OFF_STR;
			
				//Dir2
				if ((bitValue & 0x0400) > 0) {
					if (tripStatus > 0) {
						fieldValues[23] = STATUS_ON_STR;
					}
					else fieldValues[23] = STATUS_FAULT_STR ;
				}
				else if ((bitValue & 0x0400) == 0) fieldValues[23] = STATUS_OFF_STR;
		
			}
			else {
				fieldValues[22] = STATUS_OFF_STR;
				fieldValues[23] = STATUS_OFF_STR;
			}
		
		}		
		
		else if (requestIndex == 2) {      // Current Tab Values
			
			double current;
			current = 0.0;
			// Sum of registers 500 and 501 divided by 100. For example, 250 and 0 give 2.5.
			current = ((double) aValues[0] + (double) aValues[1])/100;
			fieldValues[33] = Double.toString(current);	
		}
		
		 else if (requestIndex == 3) {     // Sent Stats - updateCount

			// updateCount is incremented for every result of every request, not only this one.
			updateCountText = Long.toString(updateCount);
		
			fieldValues[27] = Long.toString(aValues[0]);
			// Field 27 is always "0", whatever register 511 holds.
			fieldValues[27] = "0";   // time to wait is held at zero
			// The register 511 value is shown in TimeTrip.
			fieldValues[34] = Long.toString(aValues[0]);
 		}	

		else if (requestIndex == 4) {                // Available RQ for Trip Status, Ethernet
			
			// Holds either 0 or 0x0800 (2048); only "greater than 0" is tested.
			tripStatus = (int) (aValues[0] & 0x0800);

		}
	    
		else if (requestIndex == 5) {                // KE available
	         
			//KE available in value aValues[0]
			if (aValues[0] != 0) {
			
		    // A non-zero value only makes LI7 to LI10 visible. A zero never hides them, and the
		    // constructor has already made them visible.
		    KEAvailable();
		    setBoolean (find("LI7Bulb"), "visible", true);
			setBoolean (find("LI8Bulb"), "visible", true);
			setBoolean (find("LI9Bulb"), "visible", true);
			setBoolean (find("LI10Bulb"), "visible", true);
			setBoolean (find("LI7Text"), "visible", true);
			setBoolean (find("LI8Text"), "visible", true);
			setBoolean (find("LI9Text"), "visible", true);
			setBoolean (find("LI10Text"), "visible", true);

			}

		}
	  
	}
	
	public Vector getParams() {
		return paramsSend;
	}

	public boolean isValidConfiguration() {
		return true;
	}
	
	/**
	 * Runs the handler in a 700 by 400 debug window.
	 */
	public static void main(String[] aArgs) {
	try {
		new thinlet.FrameLauncher("Debug PC ", new ProductStatusHandlerThinlet("/ProductStatus.xml"), 700, 400);
	}
   catch (Exception e) {
			System.out.println("erreur de lancement GUI : "+e);
	}

  }
		
	/**
	 * Standalone constructor for debugging the handler
	 * @param aXMLLayoutPath path to the GUI layout file (xml file normally from thinlet)
	 */

	public ProductStatusHandlerThinlet(String aXMLLayoutPath) {
		// Debug constructor that creates its own comm client instead of taking one from an applet.
		try {
			unitId = 1;
			registerStart = 450;
			registerCount = 63;

			//register for automatic update
			m_changeEvent = new PropertyChangeSupport(this);
			m_commClient =  new com.belsaria.applet.ModbusCommClient();
			m_commClient.setHost(System.getProperty("host", "192.168.16.46")); //test
			initGUI(aXMLLayoutPath);
			init(m_commClient);
			m_commClient.addListener(this);
			
			
			generate_Request();
			doLayout();

		}
		catch (Exception aExc) {
			System.out.println(aExc.getMessage());
			aExc.printStackTrace();
		}
	}
	
	/**
	 * Nulling m_commClient lets destroy and finalize both run without calling stopPolling() a second time.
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
