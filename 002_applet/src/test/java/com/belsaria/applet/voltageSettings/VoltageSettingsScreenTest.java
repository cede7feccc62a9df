/*
 * Checks the voltage settings screen against registers served by a Device: each protection choice
 * fills shared fields from its own registers, values kept in tenths are scaled both when shown and
 * when written, and the voltage dip mode decides which threshold field is visible.
 */
package com.belsaria.applet.voltageSettings;

import static com.belsaria.applet.ScreenFixture.*;
import static com.belsaria.applet.SettingsFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class VoltageSettingsScreenTest
{
	// 566..582: imbalance timeouts start/run /10, fault, warning; over voltage timeout /10, fault,
	// warning; under voltage the same; loss timeout /10; dip mode, loss time, loss threshold,
	// restart time, restart threshold, immediate restart /10; 596 delayed restart; 633/634 enables
	private static final String[] DATA = {"reg 566 20 50 10 5 30 110 105 30 85 90 30 1 10 70 20 90 2",
			"reg 596 5", "reg 633 0x05F0 0x04C8"};

	@Test
	public void imbalanceShowsAndWritesTheStartTimeout() throws Exception
	{
		password(device(DATA), 0);
		VoltageSettingsHandlerThinlet screen = (VoltageSettingsHandlerThinlet) open(
				"voltageSettings.VoltageSettingsHandlerThinlet", "Language=en");
		// Register 566 holds 20, shown as 2.0; entering 3.0 below writes 30.
		assertEquals("2.0", waitText(screen, "FltTimeoutStrt", "2.0"));
		assertEquals("10", waitText(screen, "FltThreshold", "10"));
		enter(screen, "FltTimeoutStrt", "3.0", screen::actionFltTimeStrt);
		assertEquals(30, waitRegister(566, 30));
		assertEquals("3.0", waitText(screen, "FltTimeoutStrt", "3.0"));
		close(screen);
	}

	@Test
	public void protectionsAndVoltageDipModesShowTheirFieldsAndWriteTheirRegisters() throws Exception
	{
		password(device(DATA), 0);
		VoltageSettingsHandlerThinlet screen = (VoltageSettingsHandlerThinlet) open(
				"voltageSettings.VoltageSettingsHandlerThinlet", "Language=en");
		assertTrue(waitBoolean(screen, "FltThreshold", "editable", true));

		enter(screen, "ProtChoice", "Under Voltage", screen::actionSelectProtchoice);
		// Under voltage uses registers 573 to 575, so the timeout field shows the 30 in 573 as 3.0
		// and the unit reads %Vnom.
		assertEquals("3.0", waitText(screen, "FltTimeout", "3.0"));
		assertEquals("%Vnom", text(screen, "FTunit"));
		assertEquals("Enable", waitText(screen, "warnenable", "Enable"));
		enter(screen, "warnenable", "Disable", screen::actionWrnEnable);
		// The under voltage warning enable is bit 0x0400 of register 634: clearing it turns 0x04C8
		// into 0x00C8.
		assertEquals(0x00C8, waitRegister(634, 0x00C8));
		enter(screen, "FltTimeout", "4.5", screen::actionFltTime);
		assertEquals(45, waitRegister(573, 45));
		enter(screen, "WarnThreshold", "92", screen::actionWrnThresh);
		assertEquals(92, waitRegister(575, 92));

		enter(screen, "ProtChoice", "Voltage Dip Management", screen::actionSelectProtchoice);
		assertTrue(screen.getBoolean(screen.find("voltagedip"), "visible"));
		assertFalse(screen.getBoolean(screen.find("protection"), "visible"));
		// Dip mode register 577 starts at 1, which shows the load shedding threshold (579 = 70)
		// and hides the auto restart one.
		assertEquals("70", waitText(screen, "LdShedLossThres", "70"));
		assertTrue(screen.getBoolean(screen.find("LdShedLossThres"), "visible"));
		assertFalse(screen.getBoolean(screen.find("AutoRstrtLossThres"), "visible"));
		enter(screen, "LdShedLossThres", "75", screen::actionLdLossThres);
		assertEquals(75, waitRegister(579, 75));
		enter(screen, "VolDipMode", "2", screen::actionVolDip);
		assertEquals(2, waitRegister(577, 2));
		// Writing mode 2 swaps which of the two threshold fields is visible.
		assertTrue(waitBoolean(screen, "AutoRstrtLossThres", "visible", true));
		assertFalse(screen.getBoolean(screen.find("LdShedLossThres"), "visible"));
		assertEquals("0.2", waitText(screen, "ImmRstrtTimeout", "0.2"));
		// Restart time 580 is written unscaled, while the immediate restart time 582 is in tenths:
		// its 2 showed as 0.2, and 0.5 is written as 5.
		enter(screen, "RstrtTimeout", "25", screen::actionLdStrtTime);
		assertEquals(25, waitRegister(580, 25));
		enter(screen, "ImmRstrtTimeout", "0.5", screen::actionImmRstTime);
		assertEquals(5, waitRegister(582, 5));
		close(screen);
	}
}
