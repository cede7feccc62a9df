/*
 * Polls a Modbus unit for a history of five fault records and shows one chosen record in a Thinlet
 * form. generate_Request starts nine periodic reads, and each reply reaches propertyChange, then
 * basePropertyChange. There the start register picks a step, and longArrayToStrings copies that
 * block's registers into the shared values table, one row per record. It then rebuilds results
 * from the row in selectedIndex, and convertResult and displayResult hand results with labels to
 * the base class. actionSelectPort changes which row is shown, and actionResetCounters stops
 * polling, writes the control register, and starts polling again.
 */
package com.belsaria.applet.faultHistory;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class FaultHistoryHandlerThinlet extends BaseHandlerThinlet  implements PropertyChangeListener
{	

	/**
	 * Row of values (0 to 4) whose fields and timestamp digits are copied into results; only
	 * actionSelectPort changes it.
	 */
	private int selectedIndex = 0;
	
	// Attributes ----------------------------------------------------
	private int step = 0;
	/**
	 * Static, so shared by all instances. variant holds the low three bits of register 546 and
	 * unitFlag bit 0 of register 659; when variant is 2, the MotTemSen field is read from the
	 * second register region and its unit comes from unitFlag.
	 */
	private static long variant = 0, unitFlag = 0;
	/**
	 * Five records by 25 fields, where column f matches labels[f] and results[f]; column 0 keeps
	 * the raw first timestamp register, but the displayed timestamp comes from the digit fields
	 * instead.
	 */
	private long[][] values ={new long[25], new long[25], new long[25], new long[25], new long[25]};
	/**
	 * Each row pairs a widget name with the string "tf"; the row index is the field index used in
	 * values and results.
	 */
	private String[][] labels = {{"DateTime", "tf"},{"FltCodeVal", "tf"}, {"FLCmax", "tf"},{"FLCratio", "tf"},
			{"AvgCurrent", "tf"},{"L1Current", "tf"},{"L2Current", "tf"},{"L3Current", "tf"},{"GndCurrent", "tf"},{"AvgCurrRatio", "tf"},{"L1CurrRatio", "tf"}, {"L2CurrRatio", "tf"}, {"L3CurrRatio", "tf"},
			{"GndCurrRatio", "tf"},{"CurrPhImbal", "tf"},{"ThermMem", "tf"},{"MotTemSen", "tf"},{"AvgVoltage", "tf"},{"L1L2Voltage", "tf"},{"L2L3Voltage", "tf"},{"L3L1Voltage", "tf"},
			{"VoltPhImbal", "tf"},{"Frequency", "tf"},{"ActPower", "tf"},{"powerfactor", "tf"}};
    

	/**
	 * One 4-bit digit each of the selected record's timestamp; they are refreshed only when the
	 * block holding that record's timestamp arrives while the record is selected.
	 */
	private long secondsUnits = 0;
	private long secondsTens = 0;
	private long minutesUnits = 0;
	private long minutesTens = 0;
	private long hoursUnits = 0;
	private long hoursTens = 0;
	private long daysUnits = 0;
	private long daysTens = 0;
	private long monthsUnits = 0;
	private long monthsTens = 0;
	private long yearsUnits = 0;
	private long yearsTens = 0;
	private long yearsHundreds = 0;
	private long yearsThousands = 0;
	/**
	 * Display strings, one per label; longArrayToStrings rewrites every entry on each VALUE event.
	 */
	private String[] results = new String[labels.length];
	
	/**
	 * Last value read from register 705; actionResetCounters ORs its bit into this so other bits
	 * are written back unchanged.
	 */
	private int controlFlags = 0;
	
	// Constructors --------------------------------------------------

	public FaultHistoryHandlerThinlet(Applet applet)
	{
		super(applet);
		
		try{
			// Sets inherited addressing fields before the GUI and polling are set up;
			// generate_Request itself uses only unitId.
			unitId = 1;
			registerStart=150;
			registerCount=50;

			m_changeEvent = new PropertyChangeSupport(this);
			
			// The widgets must exist before polling starts, because generate_Request and each
			// reply look them up with find.
			initGUI("/faultHistory.xml");
			
			System.out.println("Initialised GUI");
			
			// The listener has to be registered before polling begins, so that no early reply is
			// missed.
			m_commClient.addListener(this);
			generate_Request();
			
			doLayout();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts nine repeating reads: six 50-register blocks from 150 to 449 every 1000 ms, plus
	 * single registers 705, 546 and 659. Each block's start register is what basePropertyChange
	 * later uses to choose how to parse it.
	 */
	public void generate_Request()
	{
		Vector requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		requestParams.add(1, new Integer(150));
		requestParams.add(2, new Integer(50));
		m_commClient.startPolling(getReadMethod(), requestParams, 1000);
		
		requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		requestParams.add(1, new Integer(200));
		requestParams.add(2, new Integer(50));
		m_commClient.startPolling(getReadMethod(), requestParams, 1000);
		
		requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		requestParams.add(1, new Integer(250));
		requestParams.add(2, new Integer(50));
		m_commClient.startPolling(getReadMethod(), requestParams, 1000);
		
		requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		requestParams.add(1, new Integer(300));
		requestParams.add(2, new Integer(50));
		m_commClient.startPolling(getReadMethod(), requestParams, 1000);
		
		requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		requestParams.add(1, new Integer(350));
		requestParams.add(2, new Integer(50));
		m_commClient.startPolling(getReadMethod(), requestParams, 1000);
		
		requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		requestParams.add(1, new Integer(400));
		requestParams.add(2, new Integer(50));
		m_commClient.startPolling(getReadMethod(), requestParams, 1000);
		
		requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		// The control register is polled less often, every 5000 ms, and only feeds controlFlags.
		requestParams.add(1, new Integer(705));
		requestParams.add(2, new Integer(1));
		m_commClient.startPolling(getReadMethod(), requestParams, 5000);

		requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		requestParams.add(1, new Integer(546));
		requestParams.add(2, new Integer(1));
		m_commClient.startPolling(getReadMethod(), requestParams, 1000);
		
		requestParams = new Vector();
		requestParams.add(0, new Integer(unitId));
		requestParams.add(1, new Integer(659));
		requestParams.add(2, new Integer(1));
		m_commClient.startPolling(getReadMethod(), requestParams, 1000);
		
		// The reset button is disabled only when getloginStatus and getDftlPwdStatus both return
		// false.
		if(!getloginStatus() && !getDftlPwdStatus())
			setBoolean(find("RstCounter"), "enabled", false);
	}
	
	public void displayResult()
	{
		baseDisplayResult(labels, results);
	}
	
	/**
	 * Synchronized on this, so values, results and the digit fields are updated by one event at a
	 * time.
	 */
	public synchronized void propertyChange(PropertyChangeEvent evt)
	{
		basePropertyChange(evt, results);	
	}
	
	/**
	 * Sets bit value 2 on the last-read control flags and writes them back. For example,
	 * controlFlags 0x0005 gives flags 0x0007, so frame[6] is 0x00 and frame[7] is 0x07.
	 */
	public void actionResetCounters()
	{
		// Set the reset-counters bit
		int flags = controlFlags | 2;
		// Laid out as a Modbus write-multiple-registers request (function 0x10): start address
		// 0x02C1 (705, the register controlFlags is read from), quantity 1, byte count 2, then the
		// value.
		byte frame[] = new byte[8];
		frame[0] = 0x10;
		frame[1] = 0x02;
		frame[2] = (byte)0xC1;
		frame[3] = 0x00;
		frame[4] = 0x01;
		frame[5] = 0x02;
		// The 16-bit value goes high byte first, as Modbus requires.
		frame[6] = (byte)((flags & 0xff00)>>8);
		frame[7] = (byte)(flags & 0x00ff);
		
		// Polling is stopped before the write; a success is any result of zero or more.
		m_commClient.stopPolling();
		if (m_commClient.writeRegisterBytes(1, frame) >= 0) {
			displaySuccessBox("Successful update.");
		} else {
			displayErrorBox("Reset error.");
		}
		
		// All nine polls are restarted after the write, whatever its outcome.
		step=0;
		generate_Request();
		
	}
	
	public void basePropertyChange(PropertyChangeEvent evt, String[] results)
	{
		String eventName = evt.getPropertyName();
		
		// Any event not named VALUE replaces every display string with "???" and redraws without
		// touching values.
		if(eventName != "VALUE")
		{
			for(int i=0;i<results.length;i++)
				results[i] = "???";
			
			displayResult();
			return;
		}
		
		
		// The old value carries the PollEvent; its start register identifies which of the nine
		// requests this reply answers.
		int address = ((PollEvent) evt.getOldValue()).getStartRegister();
		// The step is reassigned from the address on every reply, so the step++ inside
		// longArrayToStrings only survives when the address matches none of these.
		if(address==150) step=0;
		else if(address==200) step=1;
		else if(address==250) step=2;
		else if(address==300) step=3;
		else if(address==350) step=4;
		else if(address==400) step=5;
		else if(address==705) step=6;
		else if(address==546) step=7;
		else if(address==659) step=8;
		
		// Parses the registers into values, then convertResult runs on the rebuilt strings before
		// they are displayed.
		longArrayToStrings((long[])evt.getNewValue());
		convertResult();
		displayResult();
	}
	
	public void convertResult()
	{
		baseConvertResult(labels, results);
	}
	
	/**
	 * The parameter shadows the results field; this.results is used below for the display strings.
	 * Records sit 30 registers apart, starting at 150 for the first region and 300 for the summed
	 * currents, so a record's fields can span two blocks.
	 */
	public void longArrayToStrings(long[] results)
	{
			// Block 150 (registers 150 to 199) holds all of record 0 and registers 180 to 199 of
			// record 1. For example, a value of 0x1245 at register 163 gives hours 12 and minutes
			// 45.
			if (step==0)
			{
				step=1;
				
				if (selectedIndex==0){
					secondsUnits = (results[12]&0x0F00)>>8;
					secondsTens = (results[12]&0xF000)>>12;
					minutesUnits = (results[13]&0x000F);
					minutesTens = (results[13]&0x00F0)>>4;
					hoursUnits = (results[13]&0x0F00)>>8;
					hoursTens = (results[13]&0xF000)>>12;
					daysUnits = (results[14]&0x000F);
					daysTens = (results[14]&0x00F0)>>4;
					monthsUnits = (results[14]&0x0F00)>>8;
					monthsTens = (results[14]&0xF000)>>12;
					yearsUnits = (results[15]&0x000F);
					yearsTens = (results[15]&0x00F0)>>4;
					yearsHundreds = (results[15]&0x0F00)>>8;
					yearsThousands = (results[15]&0xF000)>>12;
				}
      
				// When variant is not 2, MotTemSen is taken from the record's first region;
				// otherwise steps 3 to 5 supply it from the second region.
				if (variant !=2) values[0][16] = results[11];
				values[0][0] = results[12]; 
				values[0][1] = results[0];
				values[0][15] = results[2];
				// Integer division stores a tenth, so a register value of 57 is kept as 5.
				values[0][2] = results[8]/10;
				values[0][3] = results[1];
				values[0][9] = results[3];
				values[0][10] = results[4];
				values[0][11] = results[5];
				values[0][12] = results[6];
				values[0][13] = results[7];
				values[0][14] = results[9];
				values[0][17] = results[16];
				values[0][18] = results[18];
				values[0][19] = results[19];
				values[0][20] = results[17];
				values[0][21] = results[20];
				values[0][22] = results[10];
				values[0][23] = results[21];
				values[0][24] = results[22];
				
				if (selectedIndex==1){
					secondsUnits = (results[42]&0x0F00)>>8;
					secondsTens = (results[42]&0xF000)>>12;
					minutesUnits = (results[43]&0x000F);
					minutesTens = (results[43]&0x00F0)>>4;
					hoursUnits = (results[43]&0x0F00)>>8;
					hoursTens = (results[43]&0xF000)>>12;
					daysUnits = (results[44]&0x000F);
					daysTens = (results[44]&0x00F0)>>4;
					monthsUnits = (results[44]&0x0F00)>>8;
					monthsTens = (results[44]&0xF000)>>12;
					yearsUnits = (results[45]&0x000F);
					yearsTens = (results[45]&0x00F0)>>4;
					yearsHundreds = (results[45]&0x0F00)>>8;
					yearsThousands = (results[45]&0xF000)>>12;
				}
				if (variant !=2) values[1][16] = results[41];
				values[1][0] = results[42]; 
				values[1][1] = results[30];
				values[1][15] = results[32];
				values[1][2] = results[38]/10;
				values[1][3] = results[31];
				values[1][9] = results[33];
				values[1][10] = results[34];
				values[1][11] = results[35];
				values[1][12] = results[36];
				values[1][13] = results[37];
				values[1][14] = results[39];
				values[1][17] = results[46];
				values[1][18] = results[48];
				values[1][19] = results[49];
				values[1][20] = results[47];
				values[1][22] = results[40];
			}
			else if (step==1)
			{
				// Block 200 finishes record 1 from registers 200 to 202, holds all of record 2
				// (210 to 232), and starts record 3 (240 to 249).
				step = 2;
				values[1][21] = results[0];
				values[1][23] = results[1];
				values[1][24] = results[2];
				
				if (selectedIndex==2){ 
					secondsUnits = (results[22]&0x0F00)>>8;
					secondsTens = (results[22]&0xF000)>>12;
					minutesUnits = (results[23]&0x000F);
					minutesTens = (results[23]&0x00F0)>>4;
					hoursUnits = (results[23]&0x0F00)>>8;
					hoursTens = (results[23]&0xF000)>>12;
					daysUnits = (results[24]&0x000F);
					daysTens = (results[24]&0x00F0)>>4;
					monthsUnits = (results[24]&0x0F00)>>8;
					monthsTens = (results[24]&0xF000)>>12;
					yearsUnits = (results[25]&0x000F);
					yearsTens = (results[25]&0x00F0)>>4;
					yearsHundreds = (results[25]&0x0F00)>>8;
					yearsThousands = (results[25]&0xF000)>>12;
				}
				if (variant !=2) values[2][16] = results[21];
				values[2][0] = results[22]; 
				values[2][1] = results[10];
				values[2][15] = results[12];
				values[2][2] = results[18]/10;
				values[2][3] = results[11];
				values[2][9] = results[13];
				values[2][10] = results[14];
				values[2][11] = results[15];
				values[2][12] = results[16];
				values[2][13] = results[17];
				values[2][14] = results[19];
				values[2][17] = results[26];
				values[2][18] = results[28];
				values[2][19] = results[29];
				values[2][20] = results[27];
				values[2][21] = results[30];
				values[2][22] = results[20];
				values[2][23] = results[31];
				values[2][24] = results[32];
				// Record 3's remaining fields, timestamp included, arrive in block 250 in step 2.
				values[3][1] = results[40];
				values[3][15] = results[42];
				values[3][2] = results[48]/10;
				values[3][3] = results[41];
				values[3][9] = results[43];
				values[3][10] = results[44];
				values[3][11] = results[45];
				values[3][12] = results[46];
				values[3][13] = results[47];
				values[3][14] = results[49];
			}
			else if (step==2)
			{
				// Block 250 finishes record 3 (250 to 262) and holds all of record 4 (270 to 292).
				step = 3;	
				
				if (selectedIndex==3){
					secondsUnits = (results[2]&0x0F00)>>8;
					secondsTens = (results[2]&0xF000)>>12;
					minutesUnits = (results[3]&0x000F);
					minutesTens = (results[3]&0x00F0)>>4;
					hoursUnits = (results[3]&0x0F00)>>8;
					hoursTens = (results[3]&0xF000)>>12;
					daysUnits = (results[4]&0x000F);
					daysTens = (results[4]&0x00F0)>>4;
					monthsUnits = (results[4]&0x0F00)>>8;
					monthsTens = (results[4]&0xF000)>>12;
					yearsUnits = (results[5]&0x000F);
					yearsTens = (results[5]&0x00F0)>>4;
					yearsHundreds = (results[5]&0x0F00)>>8;
					yearsThousands = (results[5]&0xF000)>>12;
				}
				if (variant !=2) values[3][16] = results[1];
				values[3][0] = results[2]; 
				values[3][17] = results[6];
				values[3][18] = results[8];
				values[3][19] = results[9];
				values[3][20] = results[7];
				values[3][21] = results[10];
				values[3][22] = results[0];
				values[3][23] = results[11];
				values[3][24] = results[12];
				
				if (selectedIndex==4){
					secondsUnits = (results[32]&0x0F00)>>8;
					secondsTens = (results[32]&0xF000)>>12;
					minutesUnits = (results[33]&0x000F);
					minutesTens = (results[33]&0x00F0)>>4;
					hoursUnits = (results[33]&0x0F00)>>8;
					hoursTens = (results[33]&0xF000)>>12;
					daysUnits = (results[34]&0x000F);
					daysTens = (results[34]&0x00F0)>>4;
					monthsUnits = (results[34]&0x0F00)>>8;
					monthsTens = (results[34]&0xF000)>>12;
					yearsUnits = (results[35]&0x000F);
					yearsTens = (results[35]&0x00F0)>>4;
					yearsHundreds = (results[35]&0x0F00)>>8;
					yearsThousands = (results[35]&0xF000)>>12;
				}
				if (variant !=2) values[4][16] = results[31];
				values[4][0] = results[32]; 
				values[4][1] = results[20];
				values[4][15] = results[22];
				values[4][2] = results[28]/10;
				values[4][3] = results[21];
				values[4][9] = results[23];
				values[4][10] = results[24];
				values[4][11] = results[25];
				values[4][12] = results[26];
				values[4][13] = results[27];
				values[4][14] = results[29];
				values[4][17] = results[36];
				values[4][18] = results[38];
				values[4][19] = results[39];
				values[4][20] = results[37];
				values[4][21] = results[40];
				values[4][22] = results[30];
				values[4][23] = results[41];
				values[4][24] = results[42];
			}
			else if (step==3)
			{
				// Block 300 carries records 0 and 1 of the second region. Fields 4 to 8 are each
				// the sum of two consecutive registers; for example, 100 plus 23 is stored as 123
				// and later shown as 1.23.
				step = 4;
				if (variant ==2)
				{
					values[0][16] = results[10];
					values[1][16] = results[40];
				}
				
  				values[0][4] = results[0]+results[1];
  				values[0][5] = results[2]+results[3];
  				values[0][6] = results[4]+results[5];
  	  			values[0][7] = results[6]+results[7];
  	  			values[0][8] = results[8]+results[9];
  	  			values[1][4] = results[30]+results[31];
  	  			values[1][5] = results[32]+results[33];
  	  			values[1][6] = results[34]+results[35];
  	  			values[1][7] = results[36]+results[37];
  	  			values[1][8] = results[38]+results[39];
  				
			}
			else if (step==4)
			{
				// Block 350 carries records 2 (360 to 370) and 3 (390 to 399) of the second
				// region.
				step = 5;
				if (variant ==2)
				{
					values[2][16] = results[20];
				}
				
				values[2][4] = results[10]+results[11];
				values[2][5] = results[12]+results[13];
				values[2][6] = results[14]+results[15];
				values[2][7] = results[16]+results[17];
				values[2][8] = results[18]+results[19];
				values[3][4] = results[40]+results[41];
  	  			values[3][5] = results[42]+results[43];
  	  			values[3][6] = results[44]+results[45];
  	  			values[3][7] = results[46]+results[47];
  	  			values[3][8] = results[48]+results[49];
			}
			else if (step==5)
			{
				// Block 400 completes the second region: record 3's MotTemSen at 400 and record 4
				// at 420 to 430.
				step = 0;
				if (variant ==2){
					values[3][16] = results[0];
					values[4][16] = results[30];
				}
				
  				values[4][4] = results[20]+results[21];
  				values[4][5] = results[22]+results[23];
  				values[4][6] = results[24]+results[25];
  	  			values[4][7] = results[26]+results[27];
  	  			values[4][8] = results[28]+results[29];
			}
			else if (step==6)
			{
				// The step 6 reply from register 705, kept for actionResetCounters.
				controlFlags = (int)results[0];
			}
			else if (step==7)
			{
				// Only the "Ohm" unit is set here; for variant 2 the unit text is left to step 8.
				variant = results[0] & 0x0007;
				if(variant != 2)
				{
					setString(find("mottemunit"), "text", "Ohm");
				}
			}
			else if (step==8)
			{
				// Bit 0 chooses between °F (1) and °C (0), and only when variant is 2.
				unitFlag = results[0] & 0x0001;
				if (variant ==2){
					if(unitFlag ==1)
						setString(find("mottemunit"), "text", "\u00B0F");
					else
						setString(find("mottemunit"), "text", "\u00B0C");	
				}
			}

			// Builds "DDd:MMm:YYYYy - HHh:MMm:SSs" from the digit fields; the seconds come from
			// the high byte of the first timestamp register.
			this.results[0]=Long.toString(daysTens);
			this.results[0]+=Long.toString(daysUnits);
			this.results[0]+="d:";
			this.results[0]+=Long.toString(monthsTens);
			this.results[0]+=Long.toString(monthsUnits);
			this.results[0]+="m:";
			this.results[0]+=Long.toString(yearsThousands);
			this.results[0]+=Long.toString(yearsHundreds);
			this.results[0]+=Long.toString(yearsTens);
			this.results[0]+=Long.toString(yearsUnits);
			this.results[0]+="y - ";
			this.results[0]+=Long.toString(hoursTens);
			this.results[0]+=Long.toString(hoursUnits);
			this.results[0]+="h:";
			this.results[0]+=Long.toString(minutesTens);
			this.results[0]+=Long.toString(minutesUnits);
			this.results[0]+="m:";
			this.results[0]+=Long.toString(secondsTens);
			this.results[0]+=Long.toString(secondsUnits);
			this.results[0]+="s";
		
			
			
			
			// Index 0 is skipped because it holds the formatted timestamp.
			for (int f=1;f<25;f++){
				this.results[f]=Long.toString(values[selectedIndex][f]);
				}
			
			// Some fields are then rescaled: 22, 23, 16 and 13 by 10, 4 to 7 by 100, and 8 by
			// 1000; for example, a stored 1234 in field 8 is shown as 1.234.
			this.results[22]= Double.toString((double)values[selectedIndex][22]/10.0);
			this.results[23]= Double.toString((double)values[selectedIndex][23]/10.0);
			this.results[16]= Double.toString((double)values[selectedIndex][16]/10.0);
			this.results[4]=Double.toString((double)values[selectedIndex][4]/100.0); //display to 2d. place
  			this.results[5]=Double.toString((double)values[selectedIndex][5]/100.0); //display to 2d. place
  			this.results[6]=Double.toString((double)values[selectedIndex][6]/100.0); //display to 2d. place
  			this.results[7]=Double.toString((double)values[selectedIndex][7]/100.0); //display to 2d. place
  			this.results[8]=Double.toString((double)values[selectedIndex][8]/1000.0);
			this.results[13]=Double.toString((double)values[selectedIndex][13]/10.0);
		
			
		}

public void actionSelectPort()
{
	// Reads the FaultSelection widget text; any text other than "0" to "4" leaves selectedIndex
	// unchanged. The display changes only on the next polled reply.
	String s = getString(find("FaultSelection"), "text");
	
	if(s.equals("0")){
		selectedIndex = 0;
	}else if(s.equals("1")){
		selectedIndex = 1;
	}
	else if(s.equals("2")){
		selectedIndex = 2;
	}
	else if(s.equals("3")){
		selectedIndex = 3;
	}
	else if(s.equals("4")){
		selectedIndex = 4;
	}
}


	
	/**
	 * Returns the inherited paramsSend as it stands.
	 */
	public Vector getParams() { return paramsSend; }
	/**
	 * Always reports the configuration as valid.
	 */
	public boolean isValidConfiguration() { return true; }
	// Main method for debug ----------------------------------------------
	
	public static void main(String[] args) 
	{
		try {
			// Opens the form in a 1000 by 500 window through the debug constructor.
			new thinlet.FrameLauncher("Debug PC ", new FaultHistoryHandlerThinlet(
			"/faultHistory.xml"), 1000, 500);
			
			} catch (Exception e) {
			System.out.println("erreur de lancement GUI : " + e);
			}
	}
	
	// Constructors --------------------------------------------------
	public FaultHistoryHandlerThinlet(String _xml)
	{
		try{
			unitId = 1;
			registerStart = 150;
			registerCount = 0;
			m_changeEvent = new PropertyChangeSupport(this); 
			// Debug constructor: it creates its own ModbusCommClient instead of using one from the
			// applet base.
			m_commClient = new com.belsaria.applet.ModbusCommClient();
			// The host comes from the "host" system property when it is set.
			m_commClient.setHost(System.getProperty("host", "192.168.16.46"));
			
			initGUI(_xml);
			
			// The client is passed to init before the listener is added and polling starts.
			init(m_commClient);
			m_commClient.addListener(this);
			generate_Request();
				
			doLayout();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
				
			
		}
	
	public boolean destroy()
	{
		// Stops every poll and clears the reference, so a later finalize does not stop polling a
		// second time.
		if(m_commClient != null)
		{
			m_commClient.stopPolling();
			m_commClient=null;
		}
		
		return super.destroy();
	}
	
	/**
	 * Does the same cleanup as destroy in case destroy was never called.
	 */
	protected void finalize() throws Throwable
	{
		if(m_commClient != null)
		{
			m_commClient.stopPolling();
			m_commClient=null;
		}
		super.finalize();
	}
	
}
