/*
 * Shows and edits the current-protection settings of a Modbus device in a Thinlet form.
 * Construction loads the form, registers this object as a listener of the comm client, and starts
 * two polls every 1000 ms: 11 registers from 555 and 25 registers from 610. Each poll result
 * arrives in propertyChange. modeFlag records which block came in, longArrayToStrings stores its
 * words and builds display strings for the protection type last picked in modifyDisplay, and
 * baseDisplayResult pushes those strings to the widgets. Edit actions build an 8-byte function-16
 * request for one register and hand it to actionWrite, which stops polling, writes, then restarts
 * both polls.
 */
package com.belsaria.applet.currentSettings;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * Implements PropertyChangeListener so the comm client can deliver each poll result or error to
 * propertyChange; the widget callbacks (action*, NoRefresh_*) are public so the form can call them
 * by name.
 */
public class CurrentSettingsHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener {

	// widget name and widget type of each displayed parameter
	private String paramTable[][] = { { "faultenabled", "cb" },
			{ "warnenable", "cb" }, { "FltThreshold", "tf" },
			{ "WarnThreshold", "tf" }, { "FltTimeout", "tf" },
			{ "FltTimeoutStrt", "tf" }, { "FltTimeoutRun", "tf" },
			{ "IntFltThreshold", "tf" }, { "IntFltTimeout", "tf" },
			{ "ExtFltThreshold", "tf" }, { "ExtFltTimeout", "tf" },
			{ "IntWarnThreshold", "tf" }, { "ExtWarnThreshold", "tf" }, };

	/**
	 * Parallel to paramTable by index: 2 FltThreshold, 3 WarnThreshold, 4 FltTimeout, 5
	 * FltTimeoutStrt, 6 FltTimeoutRun, 7 IntFltThreshold, 8 IntFltTimeout, 9 ExtFltThreshold, 10
	 * ExtFltTimeout, 11 IntWarnThreshold, 12 ExtWarnThreshold. Each NoRefresh_* method clears one
	 * entry so polls stop overwriting a field being typed in, and the matching action* method sets
	 * it back to true. Entries 0 and 1 are never cleared by this class.
	 */
	private boolean refreshEnabled[] = { true, true, true, true, true, true,
			true, true, true, true, true, true, true };

	/**
	 * Starts as English and is replaced in modifyDisplay by the applet's Language parameter when
	 * one exists; the value then stays for later calls.
	 */
	private String language = "en";

	/**
	 * One display string per paramTable row, in the same order. longArrayToStrings fills only the
	 * rows of the current protection type, so other rows keep whatever text they held before; a
	 * non-VALUE event sets every row to "???".
	 */
	private String[] displayValues = new String[paramTable.length];

	// values of the block polled from register 555
	private int pollValue0 = 0;
	private int pollValue1 = 0;
	private int pollValue2 = 0;
	private int pollValue3 = 0;
	/**
	 * Words 4 to 6 and 10 of the 11-word block have no field here. Word n is register 555 + n, so
	 * pollValue8 is register 563.
	 */
	private int pollValue7 = 0;
	private int pollValue8 = 0;
	private int pollValue9 = 0;

	// values of the block polled from register 610
	private int regValue0 = 0;
	/**
	 * Words 0 to 14 of the 25-word block, i.e. registers 610 to 624; words 15 to 20 are not
	 * stored.
	 */
	private int regValue1 = 0;
	private int regValue2 = 0;
	private int regValue3 = 0;
	private int regValue4 = 0;
	private int regValue5 = 0;
	private int regValue6 = 0;
	private int regValue7 = 0;
	private int regValue8 = 0;
	private int regValue9 = 0;
	private int regValue10 = 0;
	private int regValue11 = 0;
	private int regValue12 = 0;
	private int regValue13 = 0;
	private int regValue14 = 0;

	/**
	 * Words 21 to 24 of the block at 610, i.e. registers 631 to 634. statusI and statusK hold the
	 * fault-enable bits and statusJ and statusL the warning-enable bits, one bit per protection
	 * type. They are also refreshed directly by actionFltEnable and actionWarnEnable before a
	 * write.
	 */
	private int statusI = 0;
	private int statusJ = 0;
	private int statusK = 0;
	private int statusL = 0;

	/**
	 * 0 to 7, set only by modifyDisplay: 0 ground current, 1 phase imbalance, 2 phase loss, 3
	 * phase reversal, 4 long start, 5 jam, 6 under current, 7 over current. It picks which
	 * registers feed displayValues and which register and bit each action writes; before any
	 * choice it is 0.
	 */
	private int protectionType = 0;
	/**
	 * 0 when the last poll result started at register 555, 1 otherwise; set in basePropertyChange
	 * and read right after in longArrayToStrings. actionWrite resets it to 0.
	 */
	private int modeFlag = 0;

	/**
	 * Applet constructor. Unlike the String constructor it does not create m_commClient; it uses
	 * whatever client the base class holds after super(parent).
	 */
	public CurrentSettingsHandlerThinlet(Applet parent) {
		super(parent);
		try {
			unitId = 1;
			registerStart = 455;
			registerCount = 10;
			// attach as PCL to MultiRequest

			m_changeEvent = new PropertyChangeSupport(this);

			// The form must be loaded before polling starts so that find() in longArrayToStrings
			// and the display methods can reach the widgets when the first result arrives.
			initGUI("/currentsettings.xml");

			// Registering before generate_Request means no poll result can arrive before this
			// object listens.
			m_commClient.addListener(this);

			generate_Request();

			this.doLayout();

		} catch (Exception e) {
			// Any setup failure is only printed; the object is still constructed, possibly without
			// polling.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds two request lists of the form [unit id, first register, register count] and passes
	 * each to startPolling with a 1000 ms period. Called at construction and again after every
	 * write, once polling has been stopped.
	 */
	public void generate_Request() {
		Vector polledRegistersList = new Vector();
		polledRegistersList.add(0, new Integer(1));
		polledRegistersList.add(1, new Integer(555)); // first register to get
		// 11 registers cover 555 to 565; longArrayToStrings reads indexes 0 to 9 of this block.
		polledRegistersList.add(2, new Integer(11)); // number of registers
		if (m_commClient != null) {
			// add 'real' registers to be polled to queue table register
			m_commClient.startPolling(getReadMethod(), polledRegistersList, 1000L);
			// A fresh Vector is built so the list already handed to the first startPolling call is
			// not altered.
			polledRegistersList = new Vector();

			// retrieve 25 contiguous registers starting at 610
			polledRegistersList.add(0, new Integer(1));
			polledRegistersList.add(1, new Integer(610)); // first register to
															// get
			polledRegistersList.add(2, new Integer(25)); // number of registers
			// 25 registers cover 610 to 634; longArrayToStrings reads indexes up to 24, the last
			// being register 634.
			m_commClient.startPolling(getReadMethod(), polledRegistersList, 1000L);
		} else
			System.out.println("Comm client is null here");
	}

	/**
	 * Pushes this class's own table and strings through the shared display loop.
	 */
	public void displayResult() {
		baseDisplayResult(paramTable, displayValues);
	}

	/**
	 * Walks refDisplayValues and uses the same index into refParamTable and refreshEnabled, so all
	 * three must have matching order and the tables at least as many rows. The type code picks the
	 * widget method; "cb" rows go to displayComboBox, and a row whose refresh flag is false or
	 * whose code matches nothing is skipped. Because the whole loop sits in one try, an exception
	 * from any row ends the pass for all later rows and is dropped silently.
	 */
	public void baseDisplayResult(String[][] refParamTable,
			String[] refDisplayValues) {
		try {
			for (int i = 0; i < refDisplayValues.length; i++) {
				// if parameter type is "text field" and refresh is enabled
				if (refParamTable[i][1].equals("tf") && refreshEnabled[i])
					displayTextField(refParamTable[i][0], refDisplayValues[i]);
				// if parameter type is"check box" and refresh is enabled
				else if (refParamTable[i][1].equals("ch") && refreshEnabled[i])
					displayCheckBox(refParamTable[i][0], refDisplayValues[i]);
				// if parameter type is "Combo box" and refresh is enabled
				else if (refParamTable[i][1].equals("cb") && refreshEnabled[i])
					displayComboBox(refParamTable[i][0], refDisplayValues[i]);
				// if parameter type is "Progress Bar" and refresh is enabled
				else if (refParamTable[i][1].equals("pb") && refreshEnabled[i])
					displayProgressBar(refParamTable[i][0], refDisplayValues[i]);
				else if (refParamTable[i][1].equals("lb") && refreshEnabled[i])
					displayLabel(refParamTable[i][0], refDisplayValues[i]);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized on this object, like actionWrite, so a poll result is never processed while a
	 * write is stopping and restarting the polls.
	 */
	public synchronized void propertyChange(final PropertyChangeEvent event) {
		basePropertyChange(event, displayValues);
	}

	// Modbus communication !
	public void basePropertyChange(final PropertyChangeEvent event,
			String[] refDisplayValues) {
		// if error send off line status
		if (event.getPropertyName() != "VALUE") {
			// Every row becomes "???", including combo rows, which displayComboBox then shows as
			// "Enable" since "???" is not "0".
			for (int i = 0; i < refDisplayValues.length; i++) {
				refDisplayValues[i] = "???";
			}
			// displayResult still honours refreshEnabled, so a field being edited keeps its typed
			// text even on an error.
			displayResult();
			return;
		}
		// tell which of the two polled blocks was received
		if (((PollEvent) event.getOldValue()).getStartRegister() != 555)
			modeFlag = 1;
		else
			modeFlag = 0;

		// values received
		final long[] value = (long[]) event.getNewValue();
		// Order matters: longArrayToStrings needs the modeFlag set just above and fills
		// displayValues, convertResult then works on those strings, and displayResult shows the
		// result.
		longArrayToStrings(value);
		convertResult();
		displayResult();
	}

	/**
	 * Maps a choice to a protection type and shows that type's fields. The choice may be its i18n
	 * key or its translation for the applet's Language parameter. Translations exist only for en,
	 * fr, es, it and de. Without a Language parameter, or without an applet, English is kept. A
	 * value matching no branch changes nothing.
	 */
	public void modifyDisplay(String cbValue) {
		// Untranslated keys; a choice equal to one of these matches the same branch as its
		// translation.
		String GndCurrProt = "i18n.$GndCurrProt$";
		String CurrPhImbProt = "i18n.$CurrPhImbProt$";
		String CurrPhLossProt = "i18n.$CurrPhLossProt$";
		String CurrPhRevProt = "i18n.$CurrPhRevProt$";
		String LongStrtProt = "i18n.$LongStrtProt$";
		String JamProt = "i18n.$JamProt$";
		String UndCurrProt = "i18n.$UndCurrProt$";
		String OverCurrProt = "i18n.$OverCurrProt$";
		String GndCurrProtTrad = "";
		String CurrPhImbProtTrad = "";
		String CurrPhLossProtTrad = "";
		String CurrPhRevProtTrad = "";
		String LongStrtProtTrad = "";
		String JamProtTrad = "";
		String UndCurrProtTrad = "";
		String OverCurrProtTrad = "";
		// Read again on every call, so the choice list is always compared against the parameter's
		// language; an unknown language code leaves every translation empty.
		if (aApplet != null && aApplet.getParameter("Language") != null)
			language = aApplet.getParameter("Language");
		if (language.equals("en")) {
			GndCurrProtTrad = "Ground Current";
			CurrPhImbProtTrad = "Current Phase Imbalance";
			CurrPhLossProtTrad = "Current Phase Loss";
			CurrPhRevProtTrad = "Current Phase Reversal";
			LongStrtProtTrad = "Long Start";
			JamProtTrad = "Jam";
			UndCurrProtTrad = "Under Current";
			OverCurrProtTrad = "Over Current";
		} else if (language.equals("fr")) {
			GndCurrProtTrad = "Ccourant terre";
			CurrPhImbProtTrad = "D\u00e9s\u00e9quilibre courant phase";
			CurrPhLossProtTrad = "Perte courant phase";
			CurrPhRevProtTrad = "Inversion courant phase";
			LongStrtProtTrad = "D\u00e9marrage long";
			JamProtTrad = "Blocage";
			UndCurrProtTrad = "Sous-intensit\u00e9";
			OverCurrProtTrad = "Surintensit\u00e9";
		} else if (language.equals("es")) {
			GndCurrProtTrad = "Corriente de tierra";
			CurrPhImbProtTrad = "Desequilibrio de fases corriente";
			CurrPhLossProtTrad = "P\u00e9rdida de fase corriente";
			CurrPhRevProtTrad = "Inversi\u00f3n de fases corriente";
			LongStrtProtTrad = "Arranque prolongado";
			JamProtTrad = "Agarrotamiento";
			UndCurrProtTrad = "Infracorriente";
			OverCurrProtTrad = "Sobrecorriente";
		} else if (language.equals("it")) {
			GndCurrProtTrad = "Corrente di terra";
			CurrPhImbProtTrad = "Squilibrio di fase corrente";
			CurrPhLossProtTrad = "Perdita di fase corrente";
			CurrPhRevProtTrad = "Inversione di fase corrente";
			LongStrtProtTrad = "Avviamento prolungato";
			JamProtTrad = "Inceppamento";
			UndCurrProtTrad = "Corrente insufficiente";
			OverCurrProtTrad = "Sovracorrente";
		} else if (language.equals("de")) {
			GndCurrProtTrad = "Erdschlussstrom";
			CurrPhImbProtTrad = "Strom Phasenunsymmetrie";
			CurrPhLossProtTrad = "Strom Phasenverlust";
			CurrPhRevProtTrad = "Strom Phaseninvertierung";
			LongStrtProtTrad = "Schweranlauf";
			JamProtTrad = "Blockierung";
			UndCurrProtTrad = "Unterstrom";
			OverCurrProtTrad = "\u00dcberstrom";
		}

		// Ground current: hides the single threshold and timeout rows and shows the internal and
		// external fault and warning rows. FEunit is made visible only in this branch.
		if (cbValue.equals(GndCurrProt) || cbValue.equals(GndCurrProtTrad)) {
			protectionType = 0;
			// The header always gets the translated text, even when cbValue was the i18n key.
			setString(find("ProtHeader"), "text", GndCurrProtTrad);
			setBoolean(find("FEunit"), "visible", true);
			setBoolean(find("warnenable"), "visible", true);
			setBoolean(find("warnenableL"), "visible", true);
			setBoolean(find("WEunit"), "visible", true);

			setBoolean(find("FltThresholdL"), "visible", false);
			setBoolean(find("FltThreshold"), "visible", false);
			setBoolean(find("FTunit"), "visible", false);
			setBoolean(find("WarnThresholdL"), "visible", false);
			setBoolean(find("WarnThreshold"), "visible", false);
			setBoolean(find("WTunit"), "visible", false);
			setBoolean(find("FltTimeoutL"), "visible", false);
			setBoolean(find("FltTimeout"), "visible", false);
			setBoolean(find("FTiunit"), "visible", false);
			setBoolean(find("FltTimeoutStrtL"), "visible", false);
			setBoolean(find("FltTimeoutStrt"), "visible", false);
			setBoolean(find("FTSunit"), "visible", false);
			setBoolean(find("FltTimeoutRunL"), "visible", false);
			setBoolean(find("FltTimeoutRun"), "visible", false);
			setBoolean(find("FTRunit"), "visible", false);

			setBoolean(find("IntFltThresholdL"), "visible", true);
			setBoolean(find("IntFltThreshold"), "visible", true);
			setBoolean(find("IFTunit"), "visible", true);
			setBoolean(find("IntFltTimeoutL"), "visible", true);
			setBoolean(find("IntFltTimeout"), "visible", true);
			setBoolean(find("IFTiunit"), "visible", true);
			setBoolean(find("ExtFltThresholdL"), "visible", true);
			setBoolean(find("ExtFltThreshold"), "visible", true);
			setBoolean(find("EFTunit"), "visible", true);
			setBoolean(find("ExtFltTimeoutL"), "visible", true);
			setBoolean(find("ExtFltTimeout"), "visible", true);
			setBoolean(find("EFTiunit"), "visible", true);

			setBoolean(find("IntWarnThresholdL"), "visible", true);
			setBoolean(find("IntWarnThreshold"), "visible", true);
			setBoolean(find("IWTunit"), "visible", true);
			setBoolean(find("ExtWarnThresholdL"), "visible", true);
			setBoolean(find("ExtWarnThreshold"), "visible", true);
			setBoolean(find("EWTunit"), "visible", true);

		} else if (cbValue.equals(CurrPhImbProt)
				|| cbValue.equals(CurrPhImbProtTrad)) {
			// Phase imbalance: shows both thresholds and the start and run timeouts, hides the
			// single timeout and every internal/external row.
			protectionType = 1;
			setString(find("ProtHeader"), "text", CurrPhImbProtTrad);
			setBoolean(find("warnenable"), "visible", true);
			setBoolean(find("warnenableL"), "visible", true);
			setBoolean(find("WEunit"), "visible", true);

			setBoolean(find("FltThreshold"), "visible", true);
			setBoolean(find("FTunit"), "visible", true);
			setBoolean(find("WarnThreshold"), "visible", true);
			setBoolean(find("WTunit"), "visible", true);
			setBoolean(find("FltTimeout"), "visible", false);
			setBoolean(find("FTiunit"), "visible", false);
			setBoolean(find("FltTimeoutStrt"), "visible", true);
			setBoolean(find("FTSunit"), "visible", true);
			setBoolean(find("FltTimeoutRun"), "visible", true);
			setBoolean(find("FTRunit"), "visible", true);
			setBoolean(find("IntFltThreshold"), "visible", false);
			setBoolean(find("IFTunit"), "visible", false);
			setBoolean(find("IntFltTimeout"), "visible", false);
			setBoolean(find("IFTiunit"), "visible", false);
			setBoolean(find("ExtFltThreshold"), "visible", false);
			setBoolean(find("EFTunit"), "visible", false);
			setBoolean(find("ExtFltTimeout"), "visible", false);
			setBoolean(find("EFTiunit"), "visible", false);
			setBoolean(find("IntWarnThreshold"), "visible", false);
			setBoolean(find("IWTunit"), "visible", false);
			setBoolean(find("ExtWarnThreshold"), "visible", false);
			setBoolean(find("EWTunit"), "visible", false);

			setBoolean(find("FltThresholdL"), "visible", true);
			setBoolean(find("WarnThresholdL"), "visible", true);
			setBoolean(find("FltTimeoutL"), "visible", false);
			setBoolean(find("FltTimeoutStrtL"), "visible", true);
			setBoolean(find("FltTimeoutRunL"), "visible", true);
			setBoolean(find("IntFltThresholdL"), "visible", false);
			setBoolean(find("IntFltTimeoutL"), "visible", false);
			setBoolean(find("ExtFltThresholdL"), "visible", false);
			setBoolean(find("ExtFltTimeoutL"), "visible", false);
			setBoolean(find("IntWarnThresholdL"), "visible", false);
			setBoolean(find("ExtWarnThresholdL"), "visible", false);

		}

		else if (cbValue.equals(CurrPhLossProt)
				|| cbValue.equals(CurrPhLossProtTrad)) {
			// Phase loss: besides the enable rows, only the fault timeout row is shown.
			protectionType = 2;
			setString(find("ProtHeader"), "text", CurrPhLossProtTrad);
			setBoolean(find("warnenable"), "visible", true);
			setBoolean(find("warnenableL"), "visible", true);
			setBoolean(find("WEunit"), "visible", true);

			setBoolean(find("FltThresholdL"), "visible", false);
			setBoolean(find("FltThreshold"), "visible", false);
			setBoolean(find("FTunit"), "visible", false);
			setBoolean(find("WarnThresholdL"), "visible", false);
			setBoolean(find("WarnThreshold"), "visible", false);
			setBoolean(find("WTunit"), "visible", false);
			setBoolean(find("FltTimeoutL"), "visible", true);
			setBoolean(find("FltTimeout"), "visible", true);
			setBoolean(find("FTiunit"), "visible", true);
			setBoolean(find("FltTimeoutStrtL"), "visible", false);
			setBoolean(find("FltTimeoutStrt"), "visible", false);
			setBoolean(find("FTSunit"), "visible", false);
			setBoolean(find("FltTimeoutRunL"), "visible", false);
			setBoolean(find("FltTimeoutRun"), "visible", false);
			setBoolean(find("FTRunit"), "visible", false);
			setBoolean(find("IntFltThresholdL"), "visible", false);
			setBoolean(find("IntFltThreshold"), "visible", false);
			setBoolean(find("IFTunit"), "visible", false);
			setBoolean(find("IntFltTimeoutL"), "visible", false);
			setBoolean(find("IntFltTimeout"), "visible", false);
			setBoolean(find("IFTiunit"), "visible", false);
			setBoolean(find("ExtFltThresholdL"), "visible", false);
			setBoolean(find("ExtFltThreshold"), "visible", false);
			setBoolean(find("EFTunit"), "visible", false);
			setBoolean(find("ExtFltTimeoutL"), "visible", false);
			setBoolean(find("ExtFltTimeout"), "visible", false);
			setBoolean(find("EFTiunit"), "visible", false);
			setBoolean(find("IntWarnThresholdL"), "visible", false);
			setBoolean(find("IntWarnThreshold"), "visible", false);
			setBoolean(find("IWTunit"), "visible", false);
			setBoolean(find("ExtWarnThresholdL"), "visible", false);
			setBoolean(find("ExtWarnThreshold"), "visible", false);
			setBoolean(find("EWTunit"), "visible", false);

		} else if (cbValue.equals(CurrPhRevProt)
				|| cbValue.equals(CurrPhRevProtTrad)) {
			// Phase reversal: every row and the warning enable are hidden; longArrayToStrings
			// fills only displayValues[0] for this type.
			protectionType = 3;
			setString(find("ProtHeader"), "text", CurrPhRevProtTrad);
			setBoolean(find("warnenable"), "visible", false);
			setBoolean(find("warnenableL"), "visible", false);
			setBoolean(find("WEunit"), "visible", false);
			setBoolean(find("FltThresholdL"), "visible", false);
			setBoolean(find("FTunit"), "visible", false);
			setBoolean(find("WarnThresholdL"), "visible", false);
			setBoolean(find("WTunit"), "visible", false);
			setBoolean(find("FltTimeoutL"), "visible", false);
			setBoolean(find("FTiunit"), "visible", false);
			setBoolean(find("FltTimeoutStrtL"), "visible", false);
			setBoolean(find("FTSunit"), "visible", false);
			setBoolean(find("FltTimeoutRunL"), "visible", false);
			setBoolean(find("FTRunit"), "visible", false);
			setBoolean(find("IntFltThresholdL"), "visible", false);
			setBoolean(find("IFTunit"), "visible", false);
			setBoolean(find("IntFltTimeoutL"), "visible", false);
			setBoolean(find("IFTiunit"), "visible", false);
			setBoolean(find("ExtFltThresholdL"), "visible", false);
			setBoolean(find("EFTunit"), "visible", false);
			setBoolean(find("ExtFltTimeoutL"), "visible", false);
			setBoolean(find("EFTiunit"), "visible", false);
			setBoolean(find("IntWarnThresholdL"), "visible", false);
			setBoolean(find("IWTunit"), "visible", false);
			setBoolean(find("ExtWarnThresholdL"), "visible", false);
			setBoolean(find("EWTunit"), "visible", false);
			setBoolean(find("FltThreshold"), "visible", false);
			setBoolean(find("WarnThreshold"), "visible", false);
			setBoolean(find("FltTimeout"), "visible", false);
			setBoolean(find("FltTimeoutStrt"), "visible", false);
			setBoolean(find("FltTimeoutRun"), "visible", false);
			setBoolean(find("IntFltThreshold"), "visible", false);
			setBoolean(find("IntFltTimeout"), "visible", false);
			setBoolean(find("ExtFltThreshold"), "visible", false);
			setBoolean(find("ExtFltTimeout"), "visible", false);
			setBoolean(find("IntWarnThreshold"), "visible", false);
			setBoolean(find("ExtWarnThreshold"), "visible", false);

		} else if (cbValue.equals(LongStrtProt)
				|| cbValue.equals(LongStrtProtTrad)) {
			// Long start: fault threshold and fault timeout only; no warning enable or warning
			// threshold, matching the rows filled for type 4.
			protectionType = 4;

			setString(find("ProtHeader"), "text", LongStrtProtTrad);
			setBoolean(find("warnenable"), "visible", false);
			setBoolean(find("warnenableL"), "visible", false);
			setBoolean(find("WEunit"), "visible", false);
			setBoolean(find("FltThresholdL"), "visible", true);
			setBoolean(find("FTunit"), "visible", true);
			setBoolean(find("WarnThresholdL"), "visible", false);
			setBoolean(find("WTunit"), "visible", false);
			setBoolean(find("FltTimeoutL"), "visible", true);
			setBoolean(find("FTiunit"), "visible", true);
			setBoolean(find("FltTimeoutStrtL"), "visible", false);
			setBoolean(find("FTSunit"), "visible", false);
			setBoolean(find("FltTimeoutRunL"), "visible", false);
			setBoolean(find("FTRunit"), "visible", false);
			setBoolean(find("IntFltThresholdL"), "visible", false);
			setBoolean(find("IFTunit"), "visible", false);
			setBoolean(find("IntFltTimeoutL"), "visible", false);
			setBoolean(find("IFTiunit"), "visible", false);
			setBoolean(find("ExtFltThresholdL"), "visible", false);
			setBoolean(find("EFTunit"), "visible", false);
			setBoolean(find("ExtFltTimeoutL"), "visible", false);
			setBoolean(find("EFTiunit"), "visible", false);
			setBoolean(find("IntWarnThresholdL"), "visible", false);
			setBoolean(find("IWTunit"), "visible", false);
			setBoolean(find("ExtWarnThresholdL"), "visible", false);
			setBoolean(find("EWTunit"), "visible", false);
			setBoolean(find("FltThreshold"), "visible", true);
			setBoolean(find("WarnThreshold"), "visible", false);
			setBoolean(find("FltTimeout"), "visible", true);
			setBoolean(find("FltTimeoutStrt"), "visible", false);
			setBoolean(find("FltTimeoutRun"), "visible", false);
			setBoolean(find("IntFltThreshold"), "visible", false);
			setBoolean(find("IntFltTimeout"), "visible", false);
			setBoolean(find("ExtFltThreshold"), "visible", false);
			setBoolean(find("ExtFltTimeout"), "visible", false);
			setBoolean(find("IntWarnThreshold"), "visible", false);
			setBoolean(find("ExtWarnThreshold"), "visible", false);

		} else if (cbValue.equals(JamProt) || cbValue.equals(JamProtTrad)) {
			// Jam, under current and over current branches set the same visibility: both enables,
			// both thresholds and the fault timeout; they differ only in protectionType and header
			// text.
			protectionType = 5;

			setString(find("ProtHeader"), "text", JamProtTrad);
			setBoolean(find("warnenable"), "visible", true);
			setBoolean(find("warnenableL"), "visible", true);
			setBoolean(find("FltThresholdL"), "visible", true);
			setBoolean(find("WarnThresholdL"), "visible", true);
			setBoolean(find("FltTimeoutL"), "visible", true);
			setBoolean(find("FltTimeoutStrtL"), "visible", false);
			setBoolean(find("FltTimeoutRunL"), "visible", false);
			setBoolean(find("IntFltThresholdL"), "visible", false);
			setBoolean(find("IntFltTimeoutL"), "visible", false);
			setBoolean(find("ExtFltThresholdL"), "visible", false);
			setBoolean(find("ExtFltTimeoutL"), "visible", false);
			setBoolean(find("IntWarnThresholdL"), "visible", false);
			setBoolean(find("ExtWarnThresholdL"), "visible", false);
			setBoolean(find("FltThreshold"), "visible", true);
			setBoolean(find("WarnThreshold"), "visible", true);
			setBoolean(find("FltTimeout"), "visible", true);
			setBoolean(find("FltTimeoutStrt"), "visible", false);
			setBoolean(find("FltTimeoutRun"), "visible", false);
			setBoolean(find("IntFltThreshold"), "visible", false);
			setBoolean(find("IntFltTimeout"), "visible", false);
			setBoolean(find("ExtFltThreshold"), "visible", false);
			setBoolean(find("ExtFltTimeout"), "visible", false);
			setBoolean(find("IntWarnThreshold"), "visible", false);
			setBoolean(find("ExtWarnThreshold"), "visible", false);
			setBoolean(find("WEunit"), "visible", true);
			setBoolean(find("FTunit"), "visible", true);
			setBoolean(find("WTunit"), "visible", true);
			setBoolean(find("FTiunit"), "visible", true);
			setBoolean(find("FTSunit"), "visible", false);
			setBoolean(find("FTRunit"), "visible", false);
			setBoolean(find("IFTunit"), "visible", false);
			setBoolean(find("IFTiunit"), "visible", false);
			setBoolean(find("EFTunit"), "visible", false);
			setBoolean(find("EFTiunit"), "visible", false);
			setBoolean(find("IWTunit"), "visible", false);
			setBoolean(find("EWTunit"), "visible", false);

		} else if (cbValue.equals(UndCurrProt)
				|| cbValue.equals(UndCurrProtTrad)) {
			// Same visibility as jam; only the header and protectionType 6 differ.
			protectionType = 6;

			setString(find("ProtHeader"), "text", UndCurrProtTrad);
			setBoolean(find("warnenableL"), "visible", true);
			setBoolean(find("FltThresholdL"), "visible", true);
			setBoolean(find("WarnThresholdL"), "visible", true);
			setBoolean(find("FltTimeoutL"), "visible", true);
			setBoolean(find("FltTimeoutStrtL"), "visible", false);
			setBoolean(find("FltTimeoutRunL"), "visible", false);
			setBoolean(find("IntFltThresholdL"), "visible", false);
			setBoolean(find("IntFltTimeoutL"), "visible", false);
			setBoolean(find("ExtFltThresholdL"), "visible", false);
			setBoolean(find("ExtFltTimeoutL"), "visible", false);
			setBoolean(find("IntWarnThresholdL"), "visible", false);
			setBoolean(find("ExtWarnThresholdL"), "visible", false);
			setBoolean(find("warnenable"), "visible", true);
			setBoolean(find("FltThreshold"), "visible", true);
			setBoolean(find("WarnThreshold"), "visible", true);
			setBoolean(find("FltTimeout"), "visible", true);
			setBoolean(find("FltTimeoutStrt"), "visible", false);
			setBoolean(find("FltTimeoutRun"), "visible", false);
			setBoolean(find("IntFltThreshold"), "visible", false);
			setBoolean(find("IntFltTimeout"), "visible", false);
			setBoolean(find("ExtFltThreshold"), "visible", false);
			setBoolean(find("ExtFltTimeout"), "visible", false);
			setBoolean(find("IntWarnThreshold"), "visible", false);
			setBoolean(find("ExtWarnThreshold"), "visible", false);
			setBoolean(find("WEunit"), "visible", true);
			setBoolean(find("FTunit"), "visible", true);
			setBoolean(find("WTunit"), "visible", true);
			setBoolean(find("FTiunit"), "visible", true);
			setBoolean(find("FTSunit"), "visible", false);
			setBoolean(find("FTRunit"), "visible", false);
			setBoolean(find("IFTunit"), "visible", false);
			setBoolean(find("IFTiunit"), "visible", false);
			setBoolean(find("EFTunit"), "visible", false);
			setBoolean(find("EFTiunit"), "visible", false);
			setBoolean(find("IWTunit"), "visible", false);
			setBoolean(find("EWTunit"), "visible", false);

		} else if (cbValue.equals(OverCurrProt)
				|| cbValue.equals(OverCurrProtTrad)) {
			// Same visibility as jam; only the header and protectionType 7 differ.
			protectionType = 7;

			setString(find("ProtHeader"), "text", OverCurrProtTrad);
			setBoolean(find("warnenableL"), "visible", true);
			setBoolean(find("FltThresholdL"), "visible", true);
			setBoolean(find("WarnThresholdL"), "visible", true);
			setBoolean(find("FltTimeoutL"), "visible", true);
			setBoolean(find("FltTimeoutStrtL"), "visible", false);
			setBoolean(find("FltTimeoutRunL"), "visible", false);
			setBoolean(find("IntFltThresholdL"), "visible", false);
			setBoolean(find("IntFltTimeoutL"), "visible", false);
			setBoolean(find("ExtFltThresholdL"), "visible", false);
			setBoolean(find("ExtFltTimeoutL"), "visible", false);
			setBoolean(find("IntWarnThresholdL"), "visible", false);
			setBoolean(find("ExtWarnThresholdL"), "visible", false);
			setBoolean(find("warnenable"), "visible", true);
			setBoolean(find("FltThreshold"), "visible", true);
			setBoolean(find("WarnThreshold"), "visible", true);
			setBoolean(find("FltTimeout"), "visible", true);
			setBoolean(find("FltTimeoutStrt"), "visible", false);
			setBoolean(find("FltTimeoutRun"), "visible", false);
			setBoolean(find("IntFltThreshold"), "visible", false);
			setBoolean(find("IntFltTimeout"), "visible", false);
			setBoolean(find("ExtFltThreshold"), "visible", false);
			setBoolean(find("ExtFltTimeout"), "visible", false);
			setBoolean(find("IntWarnThreshold"), "visible", false);
			setBoolean(find("ExtWarnThreshold"), "visible", false);
			setBoolean(find("WEunit"), "visible", true);
			setBoolean(find("FTunit"), "visible", true);
			setBoolean(find("WTunit"), "visible", true);
			setBoolean(find("FTiunit"), "visible", true);
			setBoolean(find("FTSunit"), "visible", false);
			setBoolean(find("FTRunit"), "visible", false);
			setBoolean(find("IFTunit"), "visible", false);
			setBoolean(find("IFTiunit"), "visible", false);
			setBoolean(find("EFTunit"), "visible", false);
			setBoolean(find("EFTiunit"), "visible", false);
			setBoolean(find("IWTunit"), "visible", false);
			setBoolean(find("EWTunit"), "visible", false);
		}
	}

	/**
	 * Maps the 0/1 strings built in longArrayToStrings to the English labels "Disable" and
	 * "Enable", whatever the language; actionFltEnable and actionWarnEnable accept these labels
	 * back. A failure such as a null value is printed with the parameter name.
	 */
	public void displayComboBox(String paramName, String value) {
		try {
			if (value.equals("0")) {
				// code 0 means disabled
				setString(find(paramName), "text", "Disable");

			} else {
				// any other code means enabled
				setString(find(paramName), "text", "Enable");

			}
		} catch (Exception e) {
			System.out.println("Parameter = " + paramName + " error");
		}

	}

	/**
	 * Applies the current ProtChoice text; displayValues is not rebuilt here, so the fields for
	 * the new type get fresh values only with the next poll result.
	 */
	public void actionSelectProtchoice() {
		modifyDisplay(getString(find("ProtChoice"), "text"));
	}

	/**
	 * Runs the base conversion on this class's table and strings; basePropertyChange calls it
	 * between building and showing the strings.
	 */
	public void convertResult() {
		baseConvertResult(paramTable, displayValues);
	}

	/**
	 * Sets edit permission on every editable widget, stores the words of the block that just
	 * arrived, then rebuilds the displayValues rows for the current protectionType. value must
	 * hold at least 10 entries for the 555 block and 25 for the 610 block; a shorter array throws
	 * out of this method.
	 */
	public void longArrayToStrings(long[] value) {
		// Widgets lock only when both statuses are false; either a login or the default-password
		// status unlocks them.
		if (!getloginStatus() && !getDftlPwdStatus()) {
			// lock all, read only ...
			setBoolean(find("faultenabled"), "enabled", false);
			setBoolean(find("warnenable"), "enabled", false);
			setBoolean(find("FltThreshold"), "editable", false);
			setBoolean(find("WarnThreshold"), "editable", false);
			setBoolean(find("FltTimeout"), "editable", false);
			setBoolean(find("FltTimeoutStrt"), "editable", false);
			setBoolean(find("FltTimeoutRun"), "editable", false);
			setBoolean(find("IntFltThreshold"), "editable", false);
			setBoolean(find("IntFltTimeout"), "editable", false);
			setBoolean(find("ExtFltThreshold"), "editable", false);
			setBoolean(find("ExtFltTimeout"), "editable", false);
			setBoolean(find("IntWarnThreshold"), "editable", false);
			setBoolean(find("ExtWarnThreshold"), "editable", false);
		} else {
			setBoolean(find("faultenabled"), "enabled", true);
			setBoolean(find("warnenable"), "enabled", true);
			setBoolean(find("FltThreshold"), "editable", true);
			setBoolean(find("WarnThreshold"), "editable", true);
			setBoolean(find("FltTimeout"), "editable", true);
			setBoolean(find("FltTimeoutStrt"), "editable", true);
			setBoolean(find("FltTimeoutRun"), "editable", true);
			setBoolean(find("IntFltThreshold"), "editable", true);
			setBoolean(find("IntFltTimeout"), "editable", true);
			setBoolean(find("ExtFltThreshold"), "editable", true);
			setBoolean(find("ExtFltTimeout"), "editable", true);
			setBoolean(find("IntWarnThreshold"), "editable", true);
			setBoolean(find("ExtWarnThreshold"), "editable", true);
		}
		// keep the values of the block just received
		if (modeFlag == 0) {
			pollValue0 = (int) value[0];
			pollValue1 = (int) value[1];
			pollValue2 = (int) value[2];
			pollValue3 = (int) value[3];
			pollValue7 = (int) value[7];
			pollValue8 = (int) value[8];
			pollValue9 = (int) value[9];
		} else {
			regValue0 = (int) value[0];
			regValue1 = (int) value[1];
			regValue2 = (int) value[2];
			regValue3 = (int) value[3];
			regValue4 = (int) value[4];
			regValue5 = (int) value[5];
			regValue6 = (int) value[6];
			regValue7 = (int) value[7];
			regValue8 = (int) value[8];
			regValue9 = (int) value[9];
			regValue10 = (int) value[10];
			regValue11 = (int) value[11];
			regValue12 = (int) value[12];
			regValue13 = (int) value[13];
			regValue14 = (int) value[14];
			statusI = (int) value[21];
			statusJ = (int) value[22];
			statusK = (int) value[23];
			statusL = (int) value[24];
		}
		// Each enable row is the masked status bit reduced to 0 or 1. For example statusI = 0x46
		// with mask 4 gives 4, then 1, then "1", which displayComboBox shows as "Enable".
		int enableBit = 0;
		double dval = 0.0;
		// Each case fills only the rows modifyDisplay shows for that type; a protectionType
		// outside 0 to 7 leaves displayValues unchanged.
		switch (protectionType) {
		case 0:
			// Ground current uses bit 2 of statusI and statusJ.
			enableBit = (statusI & 4);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[0] = Long.toString(enableBit);
			enableBit = (statusJ & 4);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[1] = Long.toString(enableBit);
			// Scaling matches the writers: IntFltTimeout is written times 10, so regValue0 = 25
			// shows "2.5"; the external values are written times 100, so pollValue8 = 150 shows
			// "1.5".
			displayValues[7] = Long.toString(regValue1);
			dval = (double) regValue0 / 10.0;
			displayValues[8] = Double.toString(dval);
			dval = (double) pollValue8 / 100.0;
			displayValues[9] = Double.toString(dval);
			dval = (double) pollValue7 / 100.0;
			displayValues[10] = Double.toString(dval);
			displayValues[11] = Long.toString(regValue2);
			dval = (double) pollValue9 / 100.0;
			displayValues[12] = Double.toString(dval);
			break;
		case 1:
			// Phase imbalance uses bit 6 of statusI and statusJ; the thresholds are shown raw and
			// the start and run timeouts in tenths, matching the times-10 writes at registers 613
			// and 614.
			enableBit = (statusI & 0x40);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[0] = Long.toString(enableBit);
			enableBit = (statusJ & 0x40);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[1] = Long.toString(enableBit);
			displayValues[2] = Long.toString(regValue5);
			displayValues[3] = Long.toString(regValue6);
			dval = (double) regValue3 / 10.0;
			displayValues[5] = Double.toString(dval); // FTSunit
			dval = (double) regValue4 / 10.0;
			displayValues[6] = Double.toString(dval); // FTRunit
			// thresholds are shown in %
			setString(find("FTunit"), "text", "%");
			setString(find("WTunit"), "text", "%");
			break;
		case 2:
			// Phase loss uses bit 4 of statusK and statusL; its timeout comes from register 555 in
			// tenths, the same scale actionFltTime writes for type 2.
			enableBit = (statusK & 0x10);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[0] = Long.toString(enableBit);
			enableBit = (statusL & 0x10);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[1] = Long.toString(enableBit);
			dval = (double) pollValue0 / 10.0;
			displayValues[4] = Double.toString(dval); // FTiunit
			break;
		case 3:
			// Phase reversal uses bit 5 of statusK and fills only the fault enable row.
			enableBit = (statusK & 0x20);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[0] = Long.toString(enableBit);
			break;
		case 4:
			// Long start uses bit 4 of statusI; row 1 is not filled because its warning enable is
			// hidden.
			enableBit = (statusI & 0x10);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[0] = Long.toString(enableBit);
			displayValues[2] = Long.toString(regValue14);
			displayValues[4] = Long.toString(regValue13);
			setString(find("FTunit"), "text", "%FLC");
			break;
		case 5:
			// Jam uses bit 5 of statusI and statusJ; threshold and timeout values are shown raw.
			enableBit = (statusI & 0x20);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[0] = Long.toString(enableBit != 0 ? 1 : 0);
			enableBit = (statusJ & 0x20);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[1] = Long.toString(enableBit);
			displayValues[2] = Long.toString(regValue8); // JamFaultthreshold
			displayValues[3] = Long.toString(regValue9); // JamWarnthreshold
			displayValues[4] = Long.toString(regValue7); // JamFaulttimeout
			setString(find("FTunit"), "text", "%FLC");
			setString(find("WTunit"), "text", "%FLC");
			break;
		case 6:
			// Under current uses bit 7 of statusI and statusJ.
			enableBit = (statusI & 0x80);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[0] = Long.toString(enableBit);
			enableBit = (statusJ & 0x80);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[1] = Long.toString(enableBit);
			displayValues[2] = Long.toString(regValue11);
			displayValues[3] = Long.toString(regValue12);
			displayValues[4] = Long.toString(regValue10);
			setString(find("FTunit"), "text", "%FLC");
			setString(find("WTunit"), "text", "%FLC");
			break;

		case 7:
			// Over current uses bit 3 of statusK and statusL; its values come from the block at
			// 555, words 2, 3 and 1 (registers 557, 558, 556).
			enableBit = (statusK & 0x08);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[0] = Long.toString(enableBit);
			enableBit = (statusL & 0x08);
			if (enableBit != 0)
				enableBit = 1;
			displayValues[1] = Long.toString(enableBit);
			displayValues[2] = Long.toString(pollValue2);
			displayValues[3] = Long.toString(pollValue3);
			displayValues[4] = Long.toString(pollValue1);
			setString(find("FTunit"), "text", "%FLC");
			setString(find("WTunit"), "text", "%FLC");
			break;
		}
	}

	/**
	 * Sets or clears the fault-enable bit of the current protection type and writes the whole
	 * status word back. The word is read fresh from the device rather than taken from the last
	 * poll, so the other types' bits go back as the device holds them. Types 0, 1, 4, 5 and 6 use
	 * statusI at 2 * 256 + 119 = 631; types 2, 3 and 7 use statusK at 2 * 256 + 121 = 633.
	 * Example: statusI = 0x44, type 0, "Disable" gives 0x44 & ~4 = 0x40, sent as bytes 0x00, 0x40.
	 */
	public void actionFltEnable() {
		int actualFlag = 0;
		int addressHigh = 2;
		int offset = 119;
		final String faultCb = getString(find("faultenabled"), "text");

		String keyEnable = "i18n.$ENABLE$";
		String keyDisable = "i18n.$DISABLE$";
		String stringEnable = "Enable";
		String stringDisable = "Disable";
		int bitFlag = 0;
		// now[0] to now[3] are registers 631 to 634; a null result means nothing is written.
		long[] now = readRegistersNow(631, 4);
		if (now == null)
			return;
		statusI = (int) now[0];
		statusK = (int) now[2];
		switch (protectionType) {
		case 0:
			actualFlag = statusI;
			bitFlag = 4;
			break;
		case 1:
			actualFlag = statusI;
			bitFlag = 64; // mask 2^6
			break;
		case 2:
			actualFlag = statusK;
			addressHigh = 2;
			offset = 121;
			bitFlag = 16;
			break;
		case 3:
			actualFlag = statusK;
			addressHigh = 2;
			offset = 121;
			bitFlag = 32;
			break;
		case 4:
			actualFlag = statusI;
			bitFlag = 16;
			break;
		case 5:
			actualFlag = statusI;
			bitFlag = 32;
			break;
		case 6:
			actualFlag = statusI;
			bitFlag = 128;
			break;
		case 7:
			actualFlag = statusK;
			addressHigh = 2;
			offset = 121;
			bitFlag = 8;
			break;
		}

		// Accepts either the i18n key or the English label that displayComboBox sets; text
		// matching neither sends the status word back unchanged.
		if (faultCb.equals(keyEnable) || faultCb.equals(stringEnable)) {
			actualFlag |= bitFlag;
		} else if (faultCb.equals(keyDisable) || faultCb.equals(stringDisable)) {
			actualFlag &= ~bitFlag;
		}

		// Request in Modbus function 16 order: function code, register address high and low byte,
		// register count high and low byte, data byte count, then the value high and low byte.
		// addressHigh is the address high byte, so 2 and 119 give 2 * 256 + 119 = 631, the
		// register statusI was read from (610 + 21).
		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		// The (byte) casts keep the low 8 bits; every offset used in this class is at most 122, so
		// it fits one byte.
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;

		int intForShiftOperation = actualFlag;
		// Splits the 16-bit value high byte first, e.g. 0x1234 gives 0x12 then 0x34; bits above 16
		// are dropped.
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Mirror of actionFltEnable for the warning-enable bits, with the same bit per type: statusJ
	 * at 2 * 256 + 120 = 632 for types 0, 1, 4, 5 and 6, statusL at 2 * 256 + 122 = 634 for types
	 * 2, 3 and 7.
	 */
	public void actionWarnEnable() {
		int actualFlag = 0;
		int addressHigh = 2;
		int offset = 120;

		final String warnCb = getString(find("warnenable"), "text");
		String keyEnable = "i18n.$ENABLE$";
		String keyDisable = "i18n.$DISABLE$";
		String stringEnable = "Enable";
		String stringDisable = "Disable";

		int bitFlag = 0;
		long[] now = readRegistersNow(631, 4);
		if (now == null)
			return;
		statusJ = (int) now[1];
		statusL = (int) now[3];
		switch (protectionType) {
		case 0:
			actualFlag = statusJ;
			bitFlag = 4;
			break;
		case 1:
			actualFlag = statusJ;
			bitFlag = 64; // mask 2^6
			break;
		case 2:
			actualFlag = statusL;
			addressHigh = 2;
			offset = 122;
			bitFlag = 16;
			break;
		case 3:
			actualFlag = statusL;
			addressHigh = 2;
			offset = 122;
			bitFlag = 32;
			break;
		case 4:
			actualFlag = statusJ;
			bitFlag = 16;
			break;
		case 5:
			actualFlag = statusJ;
			bitFlag = 32;
			break;
		case 6:
			actualFlag = statusJ;
			bitFlag = 128;
			break;
		case 7:
			actualFlag = statusL;
			addressHigh = 2;
			offset = 122;
			bitFlag = 8;
			break;
		}
		if (warnCb.equals(keyEnable) || warnCb.equals(stringEnable)) {
			actualFlag |= bitFlag;
		} else if (warnCb.equals(keyDisable) || warnCb.equals(stringDisable)) {
			actualFlag &= ~bitFlag;
		}

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;
		int intForShiftOperation = actualFlag;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 2 so poll results stop overwriting FltThreshold until actionFltThresh sets it
	 * back.
	 */
	public void NoRefresh_FltThresh() {
		refreshEnabled[2] = false; // avoid refresh for some moments
	}

	/**
	 * Writes FltThreshold as a whole number to the register of the current type. Refresh is turned
	 * back on before parsing, so a NumberFormatException from the text still lets polls update the
	 * field again.
	 */
	public void actionFltThresh() {
		int offset = 0;
		int addressHigh = 0;
		refreshEnabled[2] = true;
		final int value = Integer.parseInt(getString(find("FltThreshold"), "text"));
		// Type 1 gives 2 * 256 + 103 = 615, type 4 624, type 5 618, type 6 621, type 7 557; each
		// is the register its display row reads from. Types 0, 2 and 3 hide this field in
		// modifyDisplay and have no case here.
		switch (protectionType) {
		case 1:
			addressHigh = 2;
			offset = 103;
			break;
		case 4:
			addressHigh = 2;
			offset = 112;
			break;
		case 5:
			addressHigh = 2;
			offset = 106;
			break;
		case 6:
			addressHigh = 2;
			offset = 109;
			break;
		case 7:
			addressHigh = 2;
			offset = 45;
			break;
		}

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01; // one register to write
		DataTab[5] = 0x02; // 2 bytes of data
		int intForShiftOperation = value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 3 so polls leave WarnThreshold alone until actionWarnThresh runs.
	 */
	public void NoRefresh_WarnThresh() {
		refreshEnabled[3] = false; // avoid refresh for some moments
	}

	public void actionWarnThresh() {
		int offset = 0;
		int addressHigh = 0;
		refreshEnabled[3] = true;
		final int value = Integer.parseInt(getString(find("WarnThreshold"), "text"));
		// Type 1 gives 616, type 5 619, type 6 622, type 7 2 * 256 + 46 = 558, the registers shown
		// in row 3 for each type; type 4 hides this field.
		switch (protectionType) {
		case 1:
			addressHigh = 2;
			offset = 104;
			break;
		case 5:
			addressHigh = 2;
			offset = 107;
			break;
		case 6:
			addressHigh = 2;
			offset = 110;
			break;
		case 7:
			addressHigh = 2;
			offset = 46;
			break;
		}
		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;
		int intForShiftOperation = value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 4 so polls leave FltTimeout alone until actionFltTime runs.
	 */
	public void NoRefresh_FltTime() {
		refreshEnabled[4] = false; // avoid refresh for some moments
	}

	public void actionFltTime() {
		int offset = 0;
		int addressHigh = 0;
		refreshEnabled[4] = true;
		int value;
		// Integer parsing for every type but phase loss, so text such as "2.5" throws there; for
		// phase loss "2.5" becomes 25.
		if (protectionType != 2)
			value = Integer.parseInt(getString(find("FltTimeout"), "text"));
		else {
			// phase loss timeout is written in tenths
			value = (int) (Double.parseDouble(getString(find("FltTimeout"), "text")) * 10.0);
		}
		// Type 2 gives 2 * 256 + 43 = 555, type 4 623, type 5 617, type 6 620, type 7 556, the
		// registers shown in row 4.
		switch (protectionType) {
		case 2:
			addressHigh = 2;
			offset = 43;
			break;
		case 4:
			addressHigh = 2;
			offset = 111;
			break;
		case 5:
			addressHigh = 2;
			offset = 105;
			break;
		case 6: // UnderCurrent faulttime
			addressHigh = 2;
			offset = 108;
			break;
		case 7: // OverCurrent faulttime
			addressHigh = 2;
			offset = 44;
			break;
		}

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;

		int intForShiftOperation = value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 5 so polls leave FltTimeoutStrt alone until actionFltTimeStart runs.
	 */
	public void NoRefresh_FltTimeStart() {
		refreshEnabled[5] = false; // avoid refresh for some moments
	}

	/**
	 * Writes register 2 * 256 + 101 = 613, word 3 of the block at 610, which row 5 shows divided
	 * by 10.
	 */
	public void actionFltTimeStart() {
		int offset = 101;
		int addressHigh = 2;
		refreshEnabled[5] = true;
		double value = 0.0;
		value = (Double.parseDouble(getString(find("FltTimeoutStrt"), "text")));
		// Truncates toward zero: "1.25" gives 12.5, stored as 12, shown back as "1.2".
		value = (int) (value * 10.0);

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;

		int intForShiftOperation = (int) value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 6 so polls leave FltTimeoutRun alone until actionFltTimeRun runs.
	 */
	public void NoRefresh_FltTimeRun() {
		refreshEnabled[6] = false; // avoid refresh for some moments
	}

	/**
	 * Writes register 614 (2 * 256 + 102), shown in row 6 divided by 10; the text is scaled times
	 * 10 and truncated like the start timeout.
	 */
	public void actionFltTimeRun() {
		int offset = 102;
		int addressHigh = 2;
		refreshEnabled[6] = true;
		double value = 0.0;
		value = Double.parseDouble(getString(find("FltTimeoutRun"), "text"));
		value = (int) (value * 10.0);// values above 6553.5 do not fit in one register
		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;

		int intForShiftOperation = (int) value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 7 so polls leave IntFltThreshold alone until actionIntFltThresh runs.
	 */
	public void NoRefresh_IntFltThresh() {
		refreshEnabled[7] = false; // avoid refresh for some moments
	}

	/**
	 * Writes the whole-number text to register 2 * 256 + 99 = 611, word 1 of the block at 610,
	 * which row 7 shows unscaled.
	 */
	public void actionIntFltThresh() {
		int offset = 99;
		int addressHigh = 2;
		refreshEnabled[7] = true;
		final int value = Integer.parseInt(getString(find("IntFltThreshold"), "text"));

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;
		int intForShiftOperation = value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 8 so polls leave IntFltTimeout alone until actionIntFltTime runs.
	 */
	public void NoRefresh_IntFltTime() {
		refreshEnabled[8] = false; // avoid refresh for some moments
	}

	/**
	 * Writes register 610 (2 * 256 + 98) in tenths, truncated, the scale row 8 divides by.
	 */
	public void actionIntFltTime() {
		int offset = 98;
		int addressHigh = 2;
		refreshEnabled[8] = true;
		double value = 0.0;
		value = Double.parseDouble(getString(find("IntFltTimeout"), "text"));
		value = (int) (value * 10.0);

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;
		int intForShiftOperation = (int) value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 9 so polls leave ExtFltThreshold alone until actionExtFltThresh runs.
	 */
	public void NoRefresh_ExtFltThresh() {
		refreshEnabled[9] = false; // avoid refresh for some moments
	}

	/**
	 * Writes register 2 * 256 + 51 = 563, word 8 of the block at 555, in hundredths as row 9 shows
	 * it.
	 */
	public void actionExtFltThresh() {
		int offset = 51;
		int addressHigh = 2;
		refreshEnabled[9] = true;
		double value = 0.0;
		value = Double.parseDouble(getString(find("ExtFltThreshold"), "text"));
		// Rounding instead of truncating keeps decimal input exact: "0.29" times 100 is
		// 28.999999999999996 as a double, which rounds to 29 but would truncate to 28.
		value = Math.round(value * 100.0);
		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;
		int intForShiftOperation = (int) value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 10 so polls leave ExtFltTimeout alone until actionExtFltTime runs.
	 */
	public void NoRefresh_ExtFltTime() {
		refreshEnabled[10] = false; // avoid refresh for some moments
	}

	/**
	 * Writes register 562 (2 * 256 + 50), word 7 of the block at 555, in hundredths, rounded like
	 * the external threshold.
	 */
	public void actionExtFltTime() {
		int offset = 50;
		int addressHigh = 2;
		refreshEnabled[10] = true;
		double value = 0.0;
		value = Double.parseDouble(getString(find("ExtFltTimeout"), "text"));
		value = Math.round(value * 100.0);

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;
		int intForShiftOperation = (int) value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 11 so polls leave IntWarnThreshold alone until actionIntWarnThresh runs.
	 */
	public void NoRefresh_IntWarnThresh() {
		refreshEnabled[11] = false; // avoid refresh for some moments
	}

	/**
	 * Writes the whole-number text to register 612 (2 * 256 + 100), word 2 of the block at 610,
	 * shown unscaled in row 11.
	 */
	public void actionIntWarnThresh() {
		int offset = 100;
		int addressHigh = 2;
		refreshEnabled[11] = true;
		final int value = Integer.parseInt(getString(find("IntWarnThreshold"), "text"));

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;
		int intForShiftOperation = value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Clears row 12 so polls leave ExtWarnThreshold alone until actionExtWarnThresh runs.
	 */
	public void NoRefresh_ExtWarnThresh() {
		refreshEnabled[12] = false; // avoid refresh for some moments
	}

	/**
	 * Writes register 564 (2 * 256 + 52), word 9 of the block at 555, in hundredths rounded, as
	 * row 12 shows it.
	 */
	public void actionExtWarnThresh() {
		int offset = 52;
		int addressHigh = 2;
		refreshEnabled[12] = true;
		double value = 0.0;
		value = Double.parseDouble(getString(find("ExtWarnThreshold"), "text"));
		value = Math.round(value * 100.0);

		byte[] DataTab = new byte[8];
		// function 16, write one register
		DataTab[0] = 0x10;
		DataTab[1] = (byte) addressHigh;
		DataTab[2] = (byte) offset;
		DataTab[3] = 0x0;
		DataTab[4] = 0x01;
		DataTab[5] = 0x02;
		int intForShiftOperation = (int) value;
		DataTab[6] = (byte) ((intForShiftOperation & 0xFF00) >> 8);
		DataTab[7] = (byte) (intForShiftOperation & 0xFF);
		actionWrite(DataTab);
	}

	/**
	 * Every write goes through here: polls are stopped so no poll request runs alongside the
	 * write, then both polls restart from scratch. Synchronized with propertyChange so a result
	 * cannot be handled halfway through. modeFlag is reset to 0 before new results arrive.
	 */
	public synchronized void actionWrite(byte[] requestTab) {
		m_commClient.stopPolling();
		m_commClient.writeRegisterBytes(1, requestTab);
		modeFlag = 0;
		generate_Request();
	}

	/**
	 * Returns the base class's paramsSend list itself, not a copy made here.
	 */
	public Vector getParams() {
		return paramsSend;
	}

	/**
	 * Accepts every configuration.
	 */
	public boolean isValidConfiguration() {
		return true;
	}

	/**
	 * Starts the form outside a browser in a 1000 by 500 frame, using the String constructor that
	 * builds its own comm client.
	 */
	public static void main(String[] arg) {
		try {
			new thinlet.FrameLauncher("Debug PC ",
					new CurrentSettingsHandlerThinlet("/currentsettings.xml"),
					1000, 500);
		} catch (Exception e) {
			System.out.println("erreur de lancement GUI : " + e);
		}
	}

	/**
	 * Standalone constructor: creates its own ModbusCommClient, points it at the host from the
	 * "host" system property or a built-in default, and prepares it with init before registering
	 * and polling. The applet is not set here, so modifyDisplay keeps the language field.
	 */
	public CurrentSettingsHandlerThinlet(String xmlFile) {
		try {
			unitId = 1;
			registerStart = 455;
			registerCount = 10;
			// attach as PCL to MultiRequest
			m_changeEvent = new PropertyChangeSupport(this);
			m_commClient = new com.belsaria.applet.ModbusCommClient();
			// The host must be set before init and polling so the client connects to the chosen
			// device.
			m_commClient.setHost(System.getProperty("host", "192.168.16.44"));

			initGUI(xmlFile);
			init(m_commClient);
			m_commClient.addListener(this);

			generate_Request();

			this.doLayout();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stops polling and drops the client so no more results reach propertyChange, then lets the
	 * base class finish; on a second call the null check skips the client step.
	 */
	public boolean destroy() {
		if (m_commClient != null) {
			m_commClient.stopPolling();
			m_commClient = null;
		}
		return super.destroy();
	}

	/**
	 * Same cleanup as destroy for objects collected without destroy having been called.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (m_commClient != null) {
			m_commClient.stopPolling();
			m_commClient = null;
		}
		super.finalize();
	}
}
