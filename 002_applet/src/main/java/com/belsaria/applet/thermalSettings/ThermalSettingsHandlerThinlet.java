/*
 * Shows and edits the thermal-overload and motor-temperature protection settings of a Modbus
 * device in a Thinlet form. generate_Request starts three one-second polls of 25 registers each,
 * at 546, 601 and 631. Each answer reaches propertyChange, which picks a group from the answer's
 * start register, turns that group's registers into strings in paramValues and pushes them to the
 * widgets named in paramTable. Each action method reads one widget, packs its value into an 8-byte
 * array and hands it to actionWrite, which stops polling, writes and restarts the three polls. The
 * NoRefresh_ methods and refreshFlags keep polling from overwriting one field until that field's
 * action runs, and the enable actions re-read their bit register first so that only one bit
 * changes.
 */
package com.belsaria.applet.thermalSettings;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * paramTable, paramValues and refreshFlags are parallel arrays, and the action and NoRefresh_
 * methods hard-code their row indexes, so the three must keep the same order and length.
 */
public class ThermalSettingsHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener {

	/**
	 * Each row holds a widget name and a kind: "tf" rows go to displayTextField and "cb" rows to
	 * displayComboBox. Row order fixes the indexes that longArrayToStrings fills and that the
	 * NoRefresh_ methods clear, so reordering rows means changing both.
	 */
	private String paramTable[][] = {
			{"defdtime", "tf"}, {"PtcNtcFltThresh", "tf"}, {"PtcNtcWarnThresh", "tf"}, {"Pt100FltThresh", "tf"},
			{"Pt100WarnThresh", "tf"}, {"MotorTripClass", "tf"}, {"AutoFltRstThres", "tf"}, {"WarnThres", "tf"},
			{"defotime", "tf"}, {"faultenabled", "cb"}, {"warnenable", "cb"}, {"mfaultenabled", "cb"}, {"mwarnenable","cb"},
			{"FLC1", "tf"}, {"FLC2", "tf"}
	};
	/**
	 * Display strings, one per paramTable row. Each answer fills only its own group's rows, and
	 * the rest keep their previous strings. A row whose group has not answered yet stays null, and
	 * for a "cb" row displayComboBox then prints its error line.
	 */
	private String paramValues[] = new String [paramTable.length];

	/**
	 * Starts as "en" and is replaced by the applet's Language parameter whenever modifyDisplay
	 * finds one.
	 */
	private String language = "en";

	/**
	 * Which polled block the current answer belongs to: 0 for 546, 1 for 601 and 2 for any other
	 * start. basePropertyChange sets it before longArrayToStrings reads it.
	 */
	private int group = 0;
	/**
	 * Last known bit words of registers 631 to 634. They are set from each group 2 answer and
	 * again from the fresh read in the matching enable action.
	 */
	private int thermalFaultBits = 0;
	private int thermalWarnBits = 0;
	private int motFaultBits = 0;
	private int motWarnBits = 0;
	/**
	 * One flag per paramTable row. false makes baseDisplayResult skip that row, so a value being
	 * typed is not replaced by the next poll.
	 */
	private boolean[] refreshFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};

	/**
	 * m_commClient is not assigned here, so it comes from the base class. The listener is added
	 * before the first poll so that the first answers already reach propertyChange. Any exception
	 * is printed and leaves the object only partly set up.
	 */
	public ThermalSettingsHandlerThinlet (Applet a_applet) {
		
		super(a_applet);
		
		try {
			//** common init
			unitId = 1;
			// generate_Request does not read these two fields; its start registers and counts are
			// fixed there.
			registerStart = 455;
			registerCount = 1;

			m_changeEvent = new PropertyChangeSupport(this);
			
			initGUI("/thermalsettings.xml");
			
			m_commClient.addListener(this);
			generate_Request();
			
			doLayout();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The blocks cover registers 546–570, 601–625 and 631–655. The indexes used in
	 * longArrayToStrings are offsets into them; for example, index 22 of the 601 block is register
	 * 623. Both constructors and actionWrite call this, and actionWrite stops polling first.
	 */
	public void generate_Request() {
		Vector param = new Vector();
		param.add(0, new Integer(1));		// 0:protId
		param.add(1, new Integer(546));		// 1:startReg
		param.add(2, new Integer(25));		// 2:regNbr
		m_commClient.startPolling(getReadMethod(), param, 1000L);
		param = new Vector();
		param.add(0, new Integer(1));		// 0:protId
		param.add(1, new Integer(601));		// 1:startReg
		param.add(2, new Integer(25));		// 2:regNbr
		m_commClient.startPolling(getReadMethod(), param, 1000L);
		param = new Vector();
		param.add(0, new Integer(1));		// 0:protId
		param.add(1, new Integer(631));		// 1:startReg
		param.add(2, new Integer(25));		// 2:regNbr
		m_commClient.startPolling(getReadMethod(), param, 1000L);
	}

	public void displayResult() {
		baseDisplayResult (paramTable, paramValues);
	}

	/**
	 * Only "tf" and "cb" occur in this class's table, so the other branches are not reached with
	 * it. An exception ends the pass quietly, so later rows are not redrawn until the next answer.
	 */
	public void baseDisplayResult (String[][] table, String[] values) {
		try {
			for (int i=0; i<values.length; i++) {
				if (table[i][1].equals("tf") && refreshFlags[i] == true) {
					displayTextField (table[i][0], values[i]);
				} else if (table[i][1].equals("ch") && refreshFlags[i] == true) {
					displayCheckBox (table[i][0], values[i]);
				} else if (table[i][1].equals("cb") && refreshFlags[i] == true) {
					displayComboBox (table[i][0], values[i]);
				} else if (table[i][1].equals("pb") && refreshFlags[i] == true) {
					displayProgressBar (table[i][0], values[i]);
				} else if (table[i][1].equals("lb") && refreshFlags[i] == true) {
					displayLabel (table[i][0], values[i]);
				}
			}
			
		} catch (Exception e) {
		}

	}
	
	/**
	 * Only "0" shows Disable; any other string, including the "???" set after an error event,
	 * shows Enable. A null value throws inside the try, and the catch prints the parameter name.
	 */
	public void displayComboBox(String id, String value){
		try {
			if (value.equals("0")) {
				setString(find(id), "text", "Disable");
			}
			else {
				setString(find(id), "text", "Enable");
			}
		} catch (Exception e) {
			System.out.println("Parameter = " + id + " error");
		}
	}
	
	/**
	 * This method and actionWrite are both synchronized on this object, so handling an answer and
	 * sending a write never overlap.
	 */
	public synchronized void propertyChange(PropertyChangeEvent p_changeEvent) {
		basePropertyChange (p_changeEvent, paramValues);
	}

	/**
	 * Any event not named VALUE marks every row "???" and redraws at once. For a VALUE event, the
	 * old value carries the PollEvent and the new value carries the register words in order from
	 * its start register.
	 */
	public void basePropertyChange(PropertyChangeEvent p_changeEvent, String[] values) {
		if (p_changeEvent.getPropertyName() != "VALUE") {
			for (int i = 0; i < values.length; i++) {
				values[i] = "???";
			}
			displayResult();
			return;
		}
		int startRegister = ((PollEvent) p_changeEvent.getOldValue()).getStartRegister();
		long newValue[] = (long[]) p_changeEvent.getNewValue();
		// the start register of the answer tells which register group was read
		if (startRegister == 546) {
			group = 0;
		}
		else if (startRegister == 601) {
			group = 1;
		}
		else {
			group = 2;
		}
		// The order matters: longArrayToStrings needs group set, convertResult works on the
		// strings it produced, and displayResult shows the result.
		longArrayToStrings(newValue);
		convertResult();
		displayResult();
	}

	/**
	 * Switches the form between the two protection views, choosing by the combo text. The text may
	 * be the raw i18n key or the translated header for the current language.
	 */
	public void modifyDisplay (String protectionChoice) {
		String protectionMotor      = "i18n.$MotTemProt$";
		String protectionThermal    = "i18n.$ThOverProt$";
		String protectionMotorTR    = "";
		String protectionThermalTR  = "";

		// The Language parameter is read on every call. If there is no applet or no parameter, the
		// last language is kept.
		if (aApplet != null && aApplet.getParameter("Language") != null)
			language = aApplet.getParameter("Language");
		if (language.equals("en")) {
			protectionMotorTR   = "Motor Temperature protection";
			protectionThermalTR = "Thermal Overload";
		}
		else if (language.equals("fr")) {
			protectionMotorTR   = "Protection température moteur";
			protectionThermalTR = "Surcharge thermique";
		}
		else if (language.equals("es")) {
			protectionMotorTR   = "Temperatura del motor";
			protectionThermalTR = "Sobrecarga térmica";
		}
		else if (language.equals("it")) {
			protectionMotorTR   = "Protezione termica motore";
			protectionThermalTR = "Sovraccarico termico";
		}
		else if (language.equals("de")) {
			protectionMotorTR   = "Motortemperatur";
			protectionThermalTR = "Thermische Überlast";
		}
		
		// For a language not listed, both translations stay empty, so only the i18n keys match; an
		// empty choice would then pick this motor branch. Text that matches neither branch changes
		// nothing.
		if(protectionChoice.equals(protectionMotor) || protectionChoice.equals(protectionMotorTR)) {
			// Motor view: shows the PTC/NTC and PT100 thresholds with their units, and hides the
			// trip class, FLC, timer and threshold fields of the thermal-overload view.
			setString(find("ProtHeader"), "text", protectionMotorTR);
			setBoolean(find("ThOvlProtection"), "visible", false);
			setBoolean(find("MotTempProtection"), "visible", true);
			
			setBoolean(find("PtcNtcFltLabel"), "visible", true);
			setBoolean(find("PtcNtcFltThresh"), "visible", true);
			
			setBoolean(find("Pt100FltLabel"), "visible", true);
			setBoolean(find("Pt100FltThresh"), "visible", true);
			
			setBoolean(find("PtcNtcWarnLabel"), "visible", true);
			setBoolean(find("PtcNtcWarnThresh"), "visible", true);
			
			setBoolean(find("Pt100WarnLabel"), "visible", true);
			setBoolean(find("Pt100WarnThresh"), "visible", true);
			
			setBoolean(find("PT1WTunit"), "visible", true);
			setBoolean(find("PT1FTunit"), "visible", true);	
			setBoolean(find("PTWTunit"), "visible", true);
			setBoolean(find("PTFTunit"), "visible", true);
			
			setBoolean(find("MotorTripClassLabel"), "visible", false);
			setBoolean(find("FLC1Label"), "visible", false);
			setBoolean(find("FLC2Label"), "visible", false);
			setBoolean(find("DefDTimeLabel"), "visible", false);
			setBoolean(find("DefOTimeLabel"), "visible", false);
			setBoolean(find("AutoFltRstLabel"), "visible", false);
			setBoolean(find("warnThresLabel"), "visible", false);
			
			setBoolean(find("MotorTripClass"), "visible", false);
			setBoolean(find("FLC1"), "visible", false);
			setBoolean(find("FLC2"), "visible", false);
			setBoolean(find("defdtime"), "visible", false);
			setBoolean(find("defotime"), "visible", false);
			setBoolean(find("AutoFltRstThres"), "visible", false);
			setBoolean(find("WarnThres"), "visible", false);
			
			setBoolean(find("MTCunit"), "visible", false);
			setBoolean(find("FLC1unit"), "visible", false);
			setBoolean(find("FLC2unit"), "visible", false);
			setBoolean(find("DTunit"), "visible", false);
			setBoolean(find("OTunit"), "visible", false);
			setBoolean(find("FltRstThresunit"), "visible", false);
			setBoolean(find("WarnThresunit"), "visible", false);
			
		}
		else if(protectionChoice.equals(protectionThermal) || protectionChoice.equals(protectionThermalTR)) {
			// Thermal view: the exact reverse of the motor branch, widget for widget.
			setString(find("ProtHeader"), "text", protectionThermalTR);
			//thermal
			setBoolean(find("ThOvlProtection"), "visible", true);
			setBoolean(find("MotTempProtection"), "visible", false);
			
			setBoolean(find("PtcNtcFltLabel"), "visible", false);
			setBoolean(find("PtcNtcFltThresh"), "visible", false);
			
			setBoolean(find("Pt100FltLabel"), "visible", false);
			setBoolean(find("Pt100FltThresh"), "visible", false);
			
			setBoolean(find("PtcNtcWarnLabel"), "visible", false);
			setBoolean(find("PtcNtcWarnThresh"), "visible", false);
			
			setBoolean(find("Pt100WarnLabel"), "visible", false);
			setBoolean(find("Pt100WarnThresh"), "visible", false);
			
			setBoolean(find("PT1WTunit"), "visible", false);
			setBoolean(find("PT1FTunit"), "visible", false);	
			setBoolean(find("PTWTunit"), "visible", false);
			setBoolean(find("PTFTunit"), "visible", false);
			
			setBoolean(find("MotorTripClassLabel"), "visible", true);
			setBoolean(find("FLC1Label"), "visible", true);
			setBoolean(find("FLC2Label"), "visible", true);
			setBoolean(find("DefDTimeLabel"), "visible", true);
			setBoolean(find("DefOTimeLabel"), "visible", true);
			setBoolean(find("AutoFltRstLabel"), "visible", true);
			setBoolean(find("warnThresLabel"), "visible", true);
			
			setBoolean(find("MotorTripClass"), "visible", true);
			setBoolean(find("FLC1"), "visible", true);
			setBoolean(find("FLC2"), "visible", true);
			setBoolean(find("defdtime"), "visible", true);
			setBoolean(find("defotime"), "visible", true);
			setBoolean(find("AutoFltRstThres"), "visible", true);
			setBoolean(find("WarnThres"), "visible", true);
			
			setBoolean(find("MTCunit"), "visible", true);
			setBoolean(find("FLC1unit"), "visible", true);
			setBoolean(find("FLC2unit"), "visible", true);
			setBoolean(find("DTunit"), "visible", true);
			setBoolean(find("OTunit"), "visible", true);
			setBoolean(find("FltRstThresunit"), "visible", true);
			setBoolean(find("WarnThresunit"), "visible", true);
		}
	}

	//=============================================================
	//= Action on selective combobox of Thermal Overload / Motor Temperature
	//=============================================================
	public void actionSelectProtchoice() {
		// Passes the current text of the ProtChoice combo, which modifyDisplay matches against the
		// key or the translation.
		modifyDisplay(getString(find("ProtChoice"), "text"));
	}

	//=============================================================
	//= Action on check box thermal fault enable
	//=============================================================
	public void actionThermalFltEnable() {
		// The combo text is matched against the i18n key or the English word. Any other text
		// leaves the bit as it was read, so the register is written back unchanged.
		String enable   = "i18n.$ENABLE$";
		String disable  = "i18n.$DISABLE$";
		String enableTR = "Enable";
		String disableTR= "Disable";
		int fault=0;

		// Starts from register 631, read again just before, so its other bits are written back
		// unchanged.
		long[] now = readRegistersNow(631, 1);
		// A null read ends the action without writing anything.
		if (now == null)
			return;
		thermalFaultBits = (int) now[0];
		fault=thermalFaultBits;
		String chksts = getString(find("faultenabled"), "text");

	    if (chksts.equals(enable) || chksts.equals(enableTR)) {
	    		// Worked example: a read of 0x0005 becomes 0x000D on enable; a read of 0x000D
	    		// becomes 0x0005 on disable. All other bits pass through.
	    		fault = fault | 0x0008;
		}
		else if (chksts.equals(disable) || chksts.equals(disableTR)) {
			fault = fault & 0xfff7;
		}

		// Bytes 0 to 5 are the same in every action here except byte 2, which differs per setting.
		// Bytes 6 and 7 carry the 16-bit value high byte first, so 0x000D gives 0x00 then 0x0D.
		byte senddata[] = new byte[8];
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0077;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((fault & 0xff00) >> 8);
		senddata[7] = (byte) (fault & 0x00ff);
		actionWrite (senddata);
	}
	
	//=============================================================
	//= Action on check box thermal warn enable
	//=============================================================
	public void actionThermalWarnEnable() {
		String enable   = "i18n.$ENABLE$";
		String disable  = "i18n.$DISABLE$";
		String enableTR = "Enable";
		String disableTR= "Disable";
		int warn=0;
		
		// Same steps as the thermal fault action, but on register 632 and the warnenable combo.
		long[] now = readRegistersNow(632, 1);
		if (now == null)
			return;
		thermalWarnBits = (int) now[0];
		warn=thermalWarnBits;
		String chksts = getString(find("warnenable"), "text");
		
	    if (chksts.equals(enable) || chksts.equals(enableTR)) {
	    		warn = warn | 0x0008;
		}
		else if (chksts.equals(disable) || chksts.equals(disableTR)) {
			warn = warn & 0xfff7;
		}
		
		byte senddata[] = new byte[8];
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0078;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((warn & 0xff00) >> 8);
		senddata[7] = (byte) (warn & 0x00ff);
		actionWrite(senddata);
	}
	
	//=============================================================
	//= Action on tf motor trip class
	//=============================================================
	
	public void NoRefresh_TripClass() {
		// Clears the refresh flag of row 5 (MotorTripClass), so polls stop overwriting the field
		// until actionThermalMotorTripClass runs.
		refreshFlags[5] = false;
	}
	
	public void actionThermalMotorTripClass() {
		// The flag is restored before parsing. If the text is not an integer,
		// NumberFormatException leaves the method, nothing is written, and the next poll shows the
		// device value again.
		refreshFlags[5] = true;

		String val = getString(find("MotorTripClass"), "text");

		int motorTripClass = Integer.parseInt(val);
		byte senddata[] = new byte[8];
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x005e;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		// Only the low 16 bits are sent: 70000 (0x11170) goes out as 0x1170, which is 4464, and a
		// negative number goes out as its two's-complement low word.
		senddata[6] = (byte) ((motorTripClass & 0xff00) >> 8);
		senddata[7] = (byte) (motorTripClass & 0x00ff);
		
		actionWrite(senddata);
	}
	
	//=============================================================
	//= Action on tf thermal FLC2
	//=============================================================
	
	public void NoRefresh_ThermFLC2() {
		// Row 14 is FLC2; the matching action sets it back.
		refreshFlags[14] = false;
	}
	
	public void actionThermalFLC2() {
		refreshFlags[14] = true;

		String val = getString(find("FLC2"), "text");
		int flc2	= Integer.parseInt(val);
		
		byte senddata[] = new byte[8];
		
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		// The cast is required because 0x8D is above 127 and so is not a byte literal; it stores
		// -115, which is the same bit pattern.
		senddata[2] = (byte)0x008D;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((flc2 & 0xff00) >> 8);
		senddata[7] = (byte) (flc2 & 0x00ff);
		actionWrite(senddata);
	}
	
	//=============================================================
	//= Action on tf thermal FLC1
	//=============================================================
	
	public void NoRefresh_ThermFLC1() {
		// Row 13 is FLC1.
		refreshFlags[13] = false;
	}
	
	public void actionThermalFLC1() {

		refreshFlags[13] = true;

		String val = getString(find("FLC1"), "text");
		int flc1  = Integer.parseInt(val);

		byte senddata[] = new byte[8];
		
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = (byte)0x008C;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((flc1 & 0xff00) >> 8);
		senddata[7] = (byte) (flc1 & 0x00ff);
		actionWrite(senddata);
	}
	//=============================================================
	//= Action on tf Definite Delay time
	//=============================================================
	
	public void NoRefresh_DefDTime() {
		// Row 0 is defdtime.
		refreshFlags[0] = false;
	}

	public void actionDefiniteDTime() {
		refreshFlags[0] = true;

		String val = getString(find("defdtime"), "text");
		int definitedtime  = Integer.parseInt(val);
							
		byte senddata[] = new byte[8];
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0023;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((definitedtime & 0xff00) >> 8);
		senddata[7] = (byte) (definitedtime & 0x00ff);
		actionWrite(senddata);
	}
	
	//=============================================================
	//= Action on tf Definite Orverload Time
	//=============================================================
	
	public void NoRefresh_DefOTime() {
		// Row 8 is defotime.
		refreshFlags[8] = false;
	}

	public void actionDefiniteOTime() {
		refreshFlags[8] = true;

		String val = getString(find("defotime"), "text");
		int definiteotime   = Integer.parseInt(val);

		byte senddata[] = new byte[8];
		senddata[0] = (byte) 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x006F;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((definiteotime & 0xff00) >> 8);
		senddata[7] = (byte) (definiteotime & 0x00ff);
		actionWrite(senddata);
	}
	//=============================================================
	//= Action on tf Auto Fault Reset Threshold
	//=============================================================
	
	public void NoRefresh_AutoFltRst() {
		// Row 6 is AutoFltRstThres.
		refreshFlags[6] = false;
	}

	public void actionAutoFltResetThreshold() {
		refreshFlags[6] = true;

		String val = getString(find("AutoFltRstThres"), "text");
		int autoFltRstThreshold    = Integer.parseInt(val);

		byte senddata[] = new byte[8];
		senddata[0] = (byte) 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0060;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((autoFltRstThreshold & 0xff00) >> 8);
		senddata[7] = (byte) (autoFltRstThreshold & 0x00ff);
		actionWrite(senddata);
	}
	
	//=============================================================
	//= Action on tf Warning Threshold
	//=============================================================
	
	public void NoRefresh_WarnThresh() {
		// Row 7 is WarnThres.
		refreshFlags[7] = false;
	}

	public void actionWarnThreshold() {
		refreshFlags[7] = true;

		String val = getString(find("WarnThres"), "text");
		int warnThreshold   = Integer.parseInt(val);

		byte senddata[] = new byte[8];
		senddata[0] = (byte) 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0061;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((warnThreshold & 0xff00) >> 8);
		senddata[7] = (byte) (warnThreshold & 0x00ff);
		actionWrite(senddata);
	}
	
	//=============================================================
	//= Action on enable/disable check box Motor Temperature Fault protection
	//=============================================================
	public void actionMotTemFltEnable() {
		String enable   = "i18n.$ENABLE$";
		String disable  = "i18n.$DISABLE$";
		String enableTR = "Enable";
		String disableTR= "Disable";
		
		int fault=0;
		
		// enable or disable Motor Temperature Fault protection			
		String chksts = getString(find("mfaultenabled"), "text");
		// Starts from register 633, read again just before. Bit 6 (0x0040) is set, or cleared with
		// 0xffbf, and the other bits are kept.
		long[] now = readRegistersNow(633, 1);
		if (now == null)
			return;
		motFaultBits = (int) now[0];
		fault=motFaultBits;
		if (chksts.equals(enable) || chksts.equals(enableTR)) {
			fault = fault | 0x0040;
		}
		else if (chksts.equals(disable) || chksts.equals(disableTR)) {
			fault = fault & 0xffbf;
		}

		byte senddata[] = new byte[8];
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0079;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((fault & 0xff00) >> 8);
		senddata[7] = (byte) (fault & 0x00ff);
		actionWrite(senddata);
	}
	
	//=============================================================
	//= Action on enable/disable check box Motor Temperature Warn protection
	//=============================================================
	public void actionMotTemWarnEnable() {
		String enable   = "i18n.$ENABLE$";
		String disable  = "i18n.$DISABLE$";
		String enableTR = "Enable";
		String disableTR= "Disable";
		
		int warn=0;
		
		// Same as the motor fault action, but on register 634 and the mwarnenable combo, using the
		// same 0x0040 bit.
		long[] now = readRegistersNow(634, 1);
		if (now == null)
			return;
		motWarnBits = (int) now[0];
		warn=motWarnBits;
		String chksts = getString(find("mwarnenable"), "text");
		
		if (chksts.equals(enable) || chksts.equals(enableTR)) {
			warn = warn | 0x0040;
		}
		else if (chksts.equals(disable) || chksts.equals(disableTR)) {
			warn = warn & 0xffbf;
		}

		byte senddata[] = new byte[8];
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x007A;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((warn & 0xff00) >> 8);
		senddata[7] = (byte) (warn & 0x00ff);
		actionWrite(senddata);
	}
	//=============================================================
	//= Action on tf PTC Fault
	//=============================================================
	
	public void NoRefresh_PTCFltThresh() {
		// Row 1 is PtcNtcFltThresh.
		refreshFlags[1] = false;
	}

	/**
	 * The field is shown in tenths, so it is scaled by 10 and truncated: "12.5" becomes 125 and
	 * "12.34" becomes 123. Non-numeric text throws NumberFormatException before anything is sent.
	 */
	public void actionPTCFltThreshold() {
		refreshFlags[1] = true;
		double val = 0;
		
		byte senddata[] = new byte[8];
		val = Double.parseDouble(getString(find("PtcNtcFltThresh"), "text"));						
		val = val *10;
		int ptcFltThres = (int)val;
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0025;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((ptcFltThres & 0xff00) >> 8);
		senddata[7] = (byte) (ptcFltThres & 0x00ff);
		 
		actionWrite(senddata);
	}

	//=============================================================
	//= Action on tf PT100 Fault
	//=============================================================
	
	public void NoRefresh_PT100FltThresh() {
		// Row 3 is Pt100FltThresh.
		refreshFlags[3] = false;
	}

	/**
	 * PT100 thresholds are sent as whole numbers without scaling, unlike the PTC/NTC ones.
	 */
	public void actionPT100FltThreshold() {
		refreshFlags[3] = true;
		String val = getString(find("Pt100FltThresh"), "text");
		int pt100FltThres   = Integer.parseInt(val);		            
		byte senddata[] = new byte[8];
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0027;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((pt100FltThres & 0xff00) >> 8);
		senddata[7] = (byte) (pt100FltThres & 0x00ff);
		actionWrite(senddata);
	}
	
	//=============================================================
	//= Action on tf PTC Warning Threshold
	//=============================================================
	
	public void NoRefresh_PTCWrnThresh() {
		// Row 2 is PtcNtcWarnThresh.
		refreshFlags[2] = false;
	}

	/**
	 * Scaled by 10 and truncated like the PTC fault threshold, so "8.5" is sent as 85.
	 */
	public void actionPTCWarnThreshold() {
		refreshFlags[2] = true;
		double val = 0;
		byte senddata[] = new byte[8];

		val =Double.parseDouble(getString(find("PtcNtcWarnThresh"), "text"));
		
		val= val *10;
		int ptcWarnThreshold = (int)val;			
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0026;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((ptcWarnThreshold & 0xff00) >> 8);
		senddata[7] = (byte) (ptcWarnThreshold & 0x00ff);
		actionWrite(senddata);
	}
	
	
	//=============================================================
	//= Action on tf PT100 Warn Threshold
	//=============================================================
	
	public void NoRefresh_PT100WrnThresh() {
		// Row 4 is Pt100WarnThresh.
		refreshFlags[4] = false;
	}

	public void actionPT100WarnThreshold() {
		refreshFlags[4] = true;

		String val = getString(find("Pt100WarnThresh"), "text");
		int pt100WarnThres    = Integer.parseInt(val);

		byte senddata[] = new byte[8];
		senddata[0] = 0x0010;
		senddata[1] = 0x0002;
		senddata[2] = 0x0028;
		senddata[3] = 0x0000;
		senddata[4] = 0x0001;
		senddata[5] = 0x0002;
		senddata[6] = (byte) ((pt100WarnThres & 0xff00) >> 8);
		senddata[7] = (byte) (pt100WarnThres & 0x00ff);
		actionWrite(senddata);
	}
	
	/**
	 * Runs between longArrayToStrings and displayResult on every VALUE answer, using the base
	 * class's conversion over the same table.
	 */
	public void convertResult() {
		baseConvertResult(paramTable, paramValues);
	}
	
	public void longArrayToStrings (long[] pi_regValues) {
		// Controls are unlocked only when logged in or when the default-password status holds.
		// Every answer re-applies this, so a login change shows up within one poll period.
		if(getloginStatus()== true || getDftlPwdStatus()== true){
			setBoolean(find("faultenabled"), "enabled", true);
			setBoolean(find("warnenable"), "enabled", true);
			setBoolean(find("MotorTripClass"),"editable", true);
			setBoolean(find("FLC1"),"editable", true);
			setBoolean(find("FLC2"),"editable", true);
			setBoolean(find("defdtime"),"editable", true);
			setBoolean(find("defotime"),"editable", true);
			setBoolean(find("AutoFltRstThres"),"editable", true);
			setBoolean(find("WarnThres"),"editable", true);
			
			setBoolean(find("mfaultenabled"), "enabled", true);
			setBoolean(find("mwarnenable"), "enabled", true);
			setBoolean(find("PtcNtcFltThresh"),"editable", true);
			setBoolean(find("Pt100FltThresh"),"editable", true);
			setBoolean(find("PtcNtcWarnThresh"),"editable", true);
			setBoolean(find("Pt100WarnThresh"),"editable", true);
		}
		else {
			setBoolean(find("faultenabled"), "enabled", false);
			setBoolean(find("warnenable"), "enabled", false);
			setBoolean(find("MotorTripClass"),"editable", false);
			setBoolean(find("FLC1"),"editable", false);
			setBoolean(find("FLC2"),"editable", false);
			setBoolean(find("defdtime"),"editable", false);
			setBoolean(find("defotime"),"editable", false);
			setBoolean(find("AutoFltRstThres"),"editable", false);
			setBoolean(find("WarnThres"),"editable", false);
			
			setBoolean(find("mfaultenabled"), "enabled", false);
			setBoolean(find("mwarnenable"), "enabled", false);
			setBoolean(find("PtcNtcFltThresh"),"editable", false);
			setBoolean(find("Pt100FltThresh"),"editable", false);
			setBoolean(find("PtcNtcWarnThresh"),"editable", false);
			setBoolean(find("Pt100WarnThresh"),"editable", false);
		}

		// Block 546: index 1 is register 547 (defdtime); indexes 3 and 4 are the PTC/NTC
		// thresholds in tenths; indexes 5 and 6 are the PT100 thresholds.
		if (group == 0) {
			paramValues[0] = Long.toString(pi_regValues[1]);
			
			double FltThres = 0;
			// Tenths back to units: a raw 125 gives "12.5", the inverse of the ×10 in the PTC
			// actions.
			FltThres = (double)pi_regValues[3] / (double)10;
			paramValues[1] = Double.toString(FltThres);
			
			double WrnThres = 0;
			WrnThres = (double)pi_regValues[4] / (double)10;
			paramValues[2] = Double.toString(WrnThres);
			
			paramValues[3] = Long.toString(pi_regValues[5]);			
			paramValues[4] = Long.toString(pi_regValues[6]);
			
		}
		else if (group == 1) {
			// Block 601: indexes 5, 7, 8 and 22 are registers 606, 608, 609 and 623, the same ones
			// the trip class, auto reset, warning threshold and overload time actions write.
			paramValues[5] = Long.toString(pi_regValues[5]);
			paramValues[6] = Long.toString(pi_regValues[7]);
			paramValues[7] = Long.toString(pi_regValues[8]);
			paramValues[8] = Long.toString(pi_regValues[22]);
		}
		else if (group == 2) {
			// Block 631: indexes 0 to 3 are the bit words of registers 631 to 634. They are
			// cached, then reduced to "0" or "1" for the combos. For example, 0x004A & 0x0040 is
			// nonzero and gives "1".
			long enable=0;
			thermalFaultBits = (int) pi_regValues[0];
			thermalWarnBits = (int) pi_regValues[1];
			motFaultBits = (int) pi_regValues[2];
			motWarnBits = (int) pi_regValues[3];
			
			enable = pi_regValues[0] & 0x0008;
			if (enable != 0)
				enable = 1;
			paramValues[9] = Long.toString(enable);
			
			enable = 0;
			enable = pi_regValues[1] & 0x0008;
			if (enable != 0)
				enable = 1;
			paramValues[10] = Long.toString(enable);
			
			enable = 0;
			enable = pi_regValues[2] & 0x0040;
			if (enable != 0)
				enable = 1;
			paramValues[11] = Long.toString(enable);
			
			enable = 0;
			enable = pi_regValues[3] & 0x0040;
			if (enable != 0)
				enable = 1;
			paramValues[12] = Long.toString(enable);
			
			// Indexes 21 and 22 are registers 652 and 653, which the FLC1 and FLC2 actions write.
			paramValues[13] = Long.toString(pi_regValues[21]);
			paramValues[14] = Long.toString(pi_regValues[22]);
				
		}
	}

	
	/**
	 * Returns the inherited paramsSend, which nothing in this class fills.
	 */
	public Vector getParams() {
		return paramsSend;
	}
	
	/**
	 * Polling stops before the write and restarts after it, so the next answers show the written
	 * value. group is reset here, but each answer sets it again from its start register.
	 */
	public synchronized void actionWrite(byte[] p_data) {
		m_commClient.stopPolling();
		m_commClient.writeRegisterBytes(1, p_data);
		group = 0;
		generate_Request();
	}
	
	/**
	 * Every configuration is accepted; this class does no checking.
	 */
	public boolean isValidConfiguration() {
		return true;
	}
	
	
	/**
	 * Runs the form in a 1000×500 desktop frame through the string constructor, outside a browser.
	 */
	public static void main(String args[]) {
		try {
			new thinlet.FrameLauncher("Debug PC ", new ThermalSettingsHandlerThinlet("/thermalsettings.xml"), 1000, 500);
		} catch (Exception e) {
			System.out.println("erreur de lancement GUI : " + e);
		}
	}
	
	/**
	 * Used without an applet: it creates its own ModbusCommClient, whose host comes from the
	 * "host" system property with a fixed fallback. It then loads the form and calls init before
	 * adding the listener and polling.
	 */
	public ThermalSettingsHandlerThinlet(String p_configFileName) {
		
		try {
			//** common init
			unitId = 1;
			registerStart = 455;
			registerCount = 1;
			
			m_changeEvent = new PropertyChangeSupport(this);
			
			m_commClient = new com.belsaria.applet.ModbusCommClient();
			m_commClient.setHost(System.getProperty("host", "192.168.16.44"));
    		    		
			initGUI(p_configFileName);
			init (m_commClient);
			
			m_commClient.addListener(this);
			generate_Request();
			
			doLayout();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Stops polling and drops the client before the base destroy. A second call finds the client
	 * null and skips that step.
	 */
	public boolean destroy () {
		if (m_commClient != null) {
			m_commClient.stopPolling();
			m_commClient = null;
		}
		return super.destroy();
	}
	
	/**
	 * Same guard as destroy, so polling stops even if destroy was never called.
	 */
	protected void finalize() throws Throwable {
		if (m_commClient != null) {
			m_commClient.stopPolling();
			m_commClient = null;
		}
		super.finalize();
	}
}
