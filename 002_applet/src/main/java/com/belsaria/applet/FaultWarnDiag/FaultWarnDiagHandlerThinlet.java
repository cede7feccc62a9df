/*
 * Shows a device's fault and warning status on a Thinlet form by polling three Modbus register
 * blocks and mapping each reply into one shared display array. sendInitialRequests starts the
 * polls. Each reply reaches propertyChange, which picks a page from the reply's start register;
 * longArrayToStrings then decodes the reply into displayValues, convertResult post-processes it,
 * and displayResult pushes every row to its label or text field. Page 0 (twelve registers from
 * 452) turns status bits into yellow, red or grey icon paths, page 1 (forty registers from 102)
 * copies counters as text, and page 2 (register 705) only stores the reset flags.
 * actionResetCounters writes those flags back with one bit added and then restarts all polling.
 */
package com.belsaria.applet.FaultWarnDiag;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class FaultWarnDiagHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener {

	/**
	 * Each row pairs a widget name with its kind: lb rows are labels that get an icon path, tf
	 * rows are text fields that get a number, and baseDisplayResult skips any other kind. Rows
	 * 0–27 are warnings, 28–55 faults and 56–83 counters, followed by the system fault and warning
	 * rows 84–87 and EXFF at 88. A row's index is also its index in displayValues, so inserting or
	 * reordering rows shifts every hard-coded index in longArrayToStrings.
	 */
	private String[][] faultRows = { { "GCW", "lb" }, { "TOW", "lb" }, { "LSW", "lb" }, { "JCW", "lb" },
			{ "DMW", "lb" }, { "WW", "lb" }, { "TW", "lb" }, { "HPW", "lb" }, { "CnIW", "lb" }, { "IPW", "lb" },
			{ "NPIW", "lb" }, { "NPCW", "lb" }, { "NPW", "lb" }, { "ETSW", "lb" }, { "CIW", "lb" }, { "CPLW", "lb" },
			{ "CPR", "lb" }, { "UCW", "lb" }, { "OCW", "lb" }, { "VIW", "lb" }, { "VPLW", "lb" }, { "VPRW", "lb" },
			{ "UVW", "lb" }, { "OVW", "lb" }, { "UPW", "lb" }, { "OPW", "lb" }, { "UPFW", "lb" }, { "OPFW", "lb" },
			{ "GCF", "lb" }, { "TOF", "lb" }, { "LSF", "lb" }, { "JCF", "lb" }, { "DMF", "lb" }, { "WF", "lb" },
			{ "TF", "lb" }, { "HPF", "lb" }, { "CnIF", "lb" }, { "IPF", "lb" }, { "NPIF", "lb" }, { "NPCF", "lb" },
			{ "NPF", "lb" }, { "ETSF", "lb" }, { "CIF", "lb" }, { "CPLF", "lb" }, { "CPRF", "lb" }, { "UCF", "lb" },
			{ "OCF", "lb" }, { "VIF", "lb" }, { "VPLF", "lb" }, { "VPRF", "lb" }, { "UVF", "lb" }, { "OVF", "lb" },
			{ "UPF", "lb" }, { "OPF", "lb" }, { "UPFF", "lb" }, { "OPFF", "lb" }, { "GCV", "tf" }, { "TOV", "tf" },
			{ "LSV", "tf" }, { "JCV", "tf" }, { "DMV", "tf" }, { "WV", "tf" }, { "TV", "tf" }, { "HPV", "tf" },
			{ "CInV", "tf" }, { "IPV", "tf" }, { "NPIV", "tf" }, { "NPCV", "tf" }, { "NPFV", "tf" }, { "ETSV", "tf" },
			{ "CIV", "tf" }, { "CPLV", "tf" }, { "CPRV", "tf" }, { "UCV", "tf" }, { "OCV", "tf" }, { "VIV", "tf" },
			{ "VPLV", "tf" }, { "VPRV", "tf" }, { "UVV", "tf" }, { "OVV", "tf" }, { "UPV", "tf" }, { "OPV", "tf" },
			{ "UPFV", "tf" }, { "OPFV", "tf" }, { "SysFaultL", "lb" }, { "SysFltCnt", "tf" }, { "SysWarnL", "lb" },
			{ "SysWrnCnt", "tf" }, { "EXFF", "lb" } };

	/**
	 * Holds one entry per faultRows row, filled in place by longArrayToStrings. Each page writes
	 * only its own indexes, so values from the other page persist between replies, and entries
	 * that no page writes stay null.
	 */
	private String[] displayValues = new String[faultRows.length];
	/**
	 * Selects how longArrayToStrings decodes the next reply; basePropertyChange sets it from the
	 * reply's start register, and actionResetCounters resets it to 0.
	 */
	private int page = 0;
	/**
	 * Holds the last value read from register 705 on page 2. It stays 0 until that poll first
	 * answers, so a reset sent before then writes just 0x0002.
	 */
	private int resetFlags = 0;

	/**
	 * Each poll request is a Vector holding unit id, start register and register count, in that
	 * order.
	 */
	private void sendInitialRequests() {
		int startAddr = 452;
		int numRegs = 12;
		Vector v0 = new Vector();
		v0.add(0, new Integer(1));
		v0.add(1, new Integer(startAddr)); // report status word
		v0.add(2, new Integer(numRegs));
		// Polls the twelve registers 452–463 at the configured rate; longArrayToStrings reads only
		// v[0], v[1], v[3], v[9] and v[10] of this block.
		m_commClient.startPolling(this.getReadMethod(), v0, this.getRate());
		startAddr = 102;
		numRegs = 40;
		Vector v1 = new Vector();
		v1.add(0, new Integer(1));
		v1.add(1, new Integer(startAddr));
		v1.add(2, new Integer(numRegs));
		// The forty registers 102–141 feed the page 1 counters.
		m_commClient.startPolling(this.getReadMethod(), v1, this.getRate());
		Vector v2 = new Vector();
		v2.add(0, new Integer(unitId));
		// startAddress of registers;
		v2.add(1, new Integer(705)); // resetflags
		int nbReg = 1; // Register Length
		v2.add(2, new Integer(nbReg));
		// This request takes the unitId field rather than a fixed 1 and uses a fixed 5000 ms rate;
		// basePropertyChange tells its replies apart only by start register 705.
		m_commClient.startPolling(this.getReadMethod(), v2, 5000L); // for page 2

		// Because actionResetCounters calls this method again, the button state is rechecked after
		// each reset as well.
		if (!getloginStatus() && !getDftlPwdStatus())
			this.setBoolean(this.find("RstCounter"), "enabled", false);// Disable
																		// the reset
																		// button
			// without authorized
			// access

	}

	/**
	 * Exposes the inherited paramsSend vector directly.
	 */
	public Vector getParams() {
		return paramsSend;

	}

	/**
	 * The steps run in order: build the change support, load the form, read personality parameters
	 * from the applet, subscribe to the comm client, and only then start polling. Any exception is
	 * printed and leaves the object partly set up, with no polling if the failure came before the
	 * last step.
	 */
	public FaultWarnDiagHandlerThinlet(Applet applet) {
		super(applet);
		try {
			this.m_changeEvent = new PropertyChangeSupport(this);
			this.initGUI("/FaultsWarnings.xml");
			this.getPersonalityParams(applet);
			this.m_commClient.addListener(this);

			sendInitialRequests();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Display the current values.
	 */
	public void displayResult() {
		baseDisplayResult(this.faultRows, this.displayValues);
	}

	/**
	 * This method responds to notifications by polling thread
	 * 
	 * @param evt
	 *            current fired Property Change Event
	 */
	public synchronized void propertyChange(PropertyChangeEvent evt) {

		// Synchronized so that replies from the polling thread are decoded one at a time, since
		// they share page and displayValues.
		basePropertyChange(evt, displayValues);
	}

	public void basePropertyChange(PropertyChangeEvent evt, String[] fcDisplayValues) {
		// Only VALUE events carry polled data: the old value is the PollEvent describing the
		// request and the new value holds the register words.
		if (evt.getPropertyName() == "VALUE") {
			long[] value = null;

			// A start register other than 452, 102 or 705 leaves page unchanged, so the reply is
			// decoded with the previous page's layout.
			int startRegister = ((PollEvent) evt.getOldValue()).getStartRegister();
			if (startRegister == 452) {
				page = 0;
			} else if (startRegister == 102) {
				page = 1;
			} else if (startRegister == 705) {
				page = 2;
			}
			value = ((long[]) evt.getNewValue());
			// Decode, convert and display must run in this order, because convertResult and
			// displayResult both read the displayValues just written.
			longArrayToStrings(value);
			convertResult();
			displayResult();
		}
	}

	/**
	 * The loop is bounded by the values array length, so fcRows must have at least as many rows.
	 */
	public void baseDisplayResult(String[][] fcRows, String[] fcDisplayValues) {
		// Any exception ends the pass silently, leaving the later rows unchanged until the next
		// reply.
		try {
			for (int i = 0; i < fcDisplayValues.length; i++) {
				if (fcRows[i][1].equals("tf")) {
					displayTextField(fcRows[i][0], fcDisplayValues[i]);
				} else if (fcRows[i][1].equals("lb")) {
					displayLabel(fcRows[i][0], fcDisplayValues[i]);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a Modbus write-multiple-registers (function 0x10) request for register 705 that sets
	 * bit 1 of the last polled reset flags. It sends the request with polling stopped and then
	 * restarts all polls.
	 */
	public void actionResetCounters() {
		// This local unit id of 1 shadows the unitId field used when polling register 705.
		int unitId = 1;

		int command = 0x10;
		int address = 705;
		byte frame[] = new byte[8];
		int index = -1;

		frame[++index] = (byte) command;

		// Keeps every flag bit read from register 705 and adds 0x0002; for example, resetFlags
		// 0x0001 gives 0x0003.
		int value = resetFlags | 0x0002;

		// Address 705 is 0x02C1, so the big-endian bytes are 0x02 and then 0xC1.
		frame[++index] = (byte) (0x00ff & (address >> 8));
		frame[++index] = (byte) (0x00ff & address);

		// The register count of 1 is sent as a big-endian byte pair.
		frame[++index] = 0;
		frame[++index] = 1; // write one register

		frame[++index] = 2; // followed by two bytes of data

		// The value goes high byte first, then low byte. With 0x0003 the whole frame is 10 02 C1
		// 00 01 02 00 03, filling all eight bytes.
		frame[++index] = (byte) ((value & 0x0000FF00) >> 8);
		frame[++index] = (byte) ((value & 0x000000FF));

		// Polling is stopped before the write and is not restarted until the write returns,
		// whatever its result.
		m_commClient.stopPolling();

		// A negative result counts as failure; zero or above counts as success.
		int result = m_commClient.writeRegisterBytes(unitId, frame);
		if (result >= 0)
			this.displaySuccessBox("Successful update.");
		else
			this.displayErrorBox("Reset error.");

		// page is reset and all three polls are restarted, since stopPolling ended them.
		this.page = 0;
		sendInitialRequests();

	}

	/**
	 * Delegates to the inherited baseConvertResult; it runs after decoding and before display.
	 */
	public void convertResult() {
		baseConvertResult(this.faultRows, this.displayValues);
	}

	/**
	 * Converts the polled register words into display values for the current
	 * page.
	 * 
	 * @param v
	 *            polled register values
	 */
	public void longArrayToStrings(long v[]) {
		long temp = 0;
		long mask1 = 0;

		// On page 0, each masked status bit sets one row to a coloured icon when the bit is set,
		// or to grey when it is clear. The mask is non-negative, so exactly one branch runs for
		// each bit.
		if (page == 0) {
			// v[9] is register 461, and its bits drive warning rows. For example, 0x0404 turns row
			// 0 (bit 0x0004) and row 7 (bit 0x0400) yellow and greys the other rows read from this
			// word.
			long reg9 = v[9];
			temp = (reg9 & 0x0004);
			if (temp > 0)
				displayValues[0] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[0] = "/Images_PS2/Faults/grey.png";
			temp = (reg9 & 0x0008);
			if (temp > 0)
				displayValues[1] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[1] = "/Images_PS2/Faults/grey.png";
			temp = (reg9 & 0x0020);
			if (temp > 0)
				displayValues[3] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[3] = "/Images_PS2/Faults/grey.png";
			temp = (reg9 & 0x0040);
			if (temp > 0)
				displayValues[14] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[14] = "/Images_PS2/Faults/grey.png";
			temp = (reg9 & 0x0080);
			if (temp > 0)
				displayValues[17] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[17] = "/Images_PS2/Faults/grey.png";
			temp = (reg9 & 0x0400);
			if (temp > 0)
				displayValues[7] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[7] = "/Images_PS2/Faults/grey.png";
			temp = (reg9 & 0x0800);
			if (temp > 0)
				displayValues[8] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[8] = "/Images_PS2/Faults/grey.png";
			temp = (reg9 & 0x1000);
			if (temp > 0)
				displayValues[9] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[9] = "/Images_PS2/Faults/grey.png";
			// Bit 0x8000 drives rows 12 and 11 together.
			temp = (reg9 & 0x8000);
			if (temp > 0) {
				displayValues[12] = "/Images_PS2/Faults/yellow.png";
				displayValues[11] = "/Images_PS2/Faults/yellow.png";
			} else if (temp == 0) {
				displayValues[12] = "/Images_PS2/Faults/grey.png";
				displayValues[11] = "/Images_PS2/Faults/grey.png";
			}

			// v[10] is register 462, the second warning word.
			long reg10 = v[10];
			temp = (reg10 & 0x0002);
			if (temp > 0)
				displayValues[4] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[4] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x0008);
			if (temp > 0)
				displayValues[18] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[18] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x0010);
			if (temp > 0)
				displayValues[15] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[15] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x0040);
			if (temp > 0)
				displayValues[13] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[13] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x0080);
			if (temp > 0)
				displayValues[19] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[19] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x0100);
			if (temp > 0)
				displayValues[20] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[20] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x0200);
			if (temp > 0)
				displayValues[21] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[21] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x0400);
			if (temp > 0)
				displayValues[22] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[22] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x0800);
			if (temp > 0)
				displayValues[23] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[23] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x1000);
			if (temp > 0)
				displayValues[24] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[24] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x2000);
			if (temp > 0)
				displayValues[25] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[25] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x4000);
			if (temp > 0)
				displayValues[26] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[26] = "/Images_PS2/Faults/grey.png";
			temp = (reg10 & 0x8000);
			if (temp > 0)
				displayValues[27] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[27] = "/Images_PS2/Faults/grey.png";
			// start of red fault section
			long reg0 = v[0];
			// v[0] is register 452; each of its set bits shows a red fault icon.
			temp = (reg0 & 0x0004);
			if (temp > 0)
				displayValues[28] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[28] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x0008);
			if (temp > 0)
				displayValues[29] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[29] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x0010);
			if (temp > 0)
				displayValues[30] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[30] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x0020);
			if (temp > 0)
				displayValues[31] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[31] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x0040);
			if (temp > 0)
				displayValues[42] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[42] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x0080);
			if (temp > 0)
				displayValues[45] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[45] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x0200);
			if (temp > 0)
				displayValues[34] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[34] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x0400);
			if (temp > 0)
				displayValues[35] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[35] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x0800);
			if (temp > 0)
				displayValues[36] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[36] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x1000);
			if (temp > 0)
				displayValues[37] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[37] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x2000);
			if (temp > 0)
				displayValues[38] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[38] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x4000);
			if (temp > 0)
				displayValues[39] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[39] = "/Images_PS2/Faults/grey.png";
			temp = (reg0 & 0x8000);
			if (temp > 0)
				displayValues[40] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[40] = "/Images_PS2/Faults/grey.png";

			// v[1] is register 453, which holds more fault rows, plus bit 0x0001 for the EXFF row
			// 88.
			long reg1 = v[1];
			temp = (reg1 & 0x0002);
			if (temp > 0)
				displayValues[32] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[32] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0004);
			if (temp > 0)
				displayValues[33] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[33] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0008);
			if (temp > 0)
				displayValues[46] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[46] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0010);
			if (temp > 0)
				displayValues[43] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[43] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0020);
			if (temp > 0)
				displayValues[44] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[44] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0040);
			if (temp > 0)
				displayValues[41] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[41] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0080);
			if (temp > 0)
				displayValues[47] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[47] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0100);
			if (temp > 0)
				displayValues[48] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[48] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0200);
			if (temp > 0)
				displayValues[49] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[49] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0400);
			if (temp > 0)
				displayValues[50] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[50] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0800);
			if (temp > 0)
				displayValues[51] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[51] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x1000);
			if (temp > 0)
				displayValues[52] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[52] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x2000);
			if (temp > 0)
				displayValues[53] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[53] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x4000);
			if (temp > 0)
				displayValues[54] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[54] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x8000);
			if (temp > 0)
				displayValues[55] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[55] = "/Images_PS2/Faults/grey.png";
			temp = (reg1 & 0x0001);
			if (temp > 0)
				displayValues[88] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[88] = "/Images_PS2/Faults/grey.png";
			// v[3] is register 455, read only for the two system summary rows 84 and 86.
			long reg3 = v[3];
			temp = (reg3 & 0x0004); // SysFaultL
			if (temp > 0)
				displayValues[84] = "/Images_PS2/Faults/red.png";
			else if (temp == 0)
				displayValues[84] = "/Images_PS2/Faults/grey.png";
			temp = (reg3 & 0x0008); // SysWarnL
			if (temp > 0)
				displayValues[86] = "/Images_PS2/Faults/yellow.png";
			else if (temp == 0)
				displayValues[86] = "/Images_PS2/Faults/grey.png";
			// end of reg0, 1,3
			displayValues[16] = "/Images_PS2/Faults/StatusNull.png";
			// Rows 16, 10, 6, 5 and 2 get a fixed StatusNull icon on every page 0 reply instead of
			// taking a bit.
			displayValues[10] = "/Images_PS2/Faults/StatusNull.png";
			displayValues[6] = "/Images_PS2/Faults/StatusNull.png";
			displayValues[5] = "/Images_PS2/Faults/StatusNull.png";
			displayValues[2] = "/Images_PS2/Faults/StatusNull.png";

		} else if (page == 2) {

			// Page 2 only stores the flags for actionResetCounters, narrowed from long to int;
			// nothing on screen comes from them directly.
			this.resetFlags = (int) v[0];

		} else if (page == 1) {

			// Page 1 copies counters as decimal text. The source offset within registers 102–141
			// does not follow row order: for example, row 60 takes v[26], which is register 128.
			displayValues[56] = Long.toString(v[0]);
			displayValues[57] = Long.toString(v[1]);
			displayValues[58] = Long.toString(v[2]);
			displayValues[59] = Long.toString(v[3]);
			displayValues[60] = Long.toString(v[26]);
			displayValues[61] = Long.toString(v[33]);

			displayValues[63] = Long.toString(v[7]);
			displayValues[64] = Long.toString(v[8]);
			displayValues[65] = Long.toString(v[9]);
			displayValues[66] = Long.toString(v[10]);
			displayValues[67] = Long.toString(v[11]);
			displayValues[68] = Long.toString(v[12]);
			displayValues[69] = Long.toString(v[30]);

			displayValues[70] = Long.toString(v[4]);
			displayValues[71] = Long.toString(v[29]);
			displayValues[73] = Long.toString(v[5]);
			displayValues[74] = Long.toString(v[28]);
			displayValues[75] = Long.toString(v[31]);
			displayValues[76] = Long.toString(v[32]);

			displayValues[78] = Long.toString(v[34]);
			displayValues[79] = Long.toString(v[35]);
			displayValues[80] = Long.toString(v[36]);
			displayValues[81] = Long.toString(v[37]);
			displayValues[82] = Long.toString(v[38]);
			displayValues[83] = Long.toString(v[39]);
			// Rows 85 and 87, the system fault and warning counts, come from registers 122 and
			// 123.
			displayValues[85] = Long.toString(v[20]);
			displayValues[87] = Long.toString(v[21]);

		}
	}

	/**
	 * Always reports the configuration as valid.
	 */
	public boolean isValidConfiguration() {
		return true;
	}

	public static void main(String[] args) {
		try {
			// Launches the standalone version in a 700 by 400 window through the string
			// constructor.
			new thinlet.FrameLauncher("Debug PC ", new FaultWarnDiagHandlerThinlet("/FaultsWarnings.xml"), 700, 400);
		} catch (Exception e) {
			System.out.println("erreur de lancement GUI : " + e);
		}
	}

	/**
	 * This is constructor for standalone version of software
	 * 
	 * @param xmlFileName
	 *            specifies the file name for Thinlet xml description
	 */
	public FaultWarnDiagHandlerThinlet(String xmlFileName) {
		try {
			this.unitId = 1;
			// 0x01c2 is register 450. These inherited fields are set here, but sendInitialRequests
			// polls its own literal addresses.
			this.registerStart = 0x01c2;
			this.registerCount = 2;

			m_changeEvent = new PropertyChangeSupport(this);
			m_commClient = new com.belsaria.applet.ModbusCommClient();
			// The host comes from the host system property, with a fixed fallback.
			m_commClient.setHost(System.getProperty("host", "192.168.16.46"));
			initGUI(xmlFileName);
			// init wires in the client before the listener is added and polling starts.
			init(m_commClient);
			m_commClient.addListener(this);

			this.sendInitialRequests();

			// Layout runs last, after the form is loaded and the polls are running.
			doLayout();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Overriding destroy method from base Thinlet class. Stops the
	 * communication client before the base class is destroyed.
	 */
	public boolean destroy() {
		// Nulling the client after stopping it means a later finalize (or a second destroy) does
		// not call stopPolling() again.
		if (m_commClient != null) {
			m_commClient.stopPolling();
			m_commClient = null;
		}
		return super.destroy();
	}

	/**
	 * Overriding finalize method. Stops the communication client.
	 */
	protected void finalize() throws Throwable {
		// destroy nulls the client, so this guard skips a second stopPolling.
		if (m_commClient != null) {
			m_commClient.stopPolling();
			m_commClient = null;
		}
		super.finalize();
	}

}
