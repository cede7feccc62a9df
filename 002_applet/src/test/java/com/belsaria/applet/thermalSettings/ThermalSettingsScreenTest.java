/*
 * Checks the thermal settings screen against registers served by a Device: it reads values, some
 * kept in tenths, writes what is entered back to single registers, and switches between the
 * thermal overload and motor temperature protection panels.
 */
package com.belsaria.applet.thermalSettings;

import static com.belsaria.applet.ScreenFixture.*;
import static com.belsaria.applet.SettingsFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ThermalSettingsScreenTest
{
	// 547 definite D time; 549..552 PTC/NTC fault, warning /10, PT100 fault, warning; 606 trip
	// class, 608/609 auto reset and warning thresholds; 623 definite O time; 631..634 enable
	// words; 652/653 FLC1, FLC2
	private static final String[] DATA = {"reg 547 10", "reg 549 2900 2600 110 100", "reg 606 10 0 75 85",
			"reg 623 10", "reg 631 0x007C 0x004C 0x05F0 0x04C8", "reg 652 52 100"};

	@Test
	public void thermalOverloadShowsAndWritesFlc2() throws Exception
	{
		password(device(DATA), 0);
		ThermalSettingsHandlerThinlet screen = (ThermalSettingsHandlerThinlet) open(
				"thermalSettings.ThermalSettingsHandlerThinlet", "Language=en");
		// FLC2 is register 653, the second value of reg 652 52 100, hence 100.
		assertEquals("100", waitText(screen, "FLC2", "100"));
		assertEquals("10", waitText(screen, "defotime", "10"));
		enter(screen, "FLC2", "90", screen::actionThermalFLC2);
		assertEquals(90, waitRegister(653, 90));
		assertEquals("90", waitText(screen, "FLC2", "90"));
		close(screen);
	}

	@Test
	public void motorTemperatureShowsTenthsAndEnablesChangeOneBit() throws Exception
	{
		password(device(DATA), 0);
		ThermalSettingsHandlerThinlet screen = (ThermalSettingsHandlerThinlet) open(
				"thermalSettings.ThermalSettingsHandlerThinlet", "Language=en");
		assertEquals("Enable", waitText(screen, "warnenable", "Enable"));
		enter(screen, "warnenable", "Disable", screen::actionThermalWarnEnable);
		// Register 632 starts at 0x004C; disabling the warning clears only bit 0x0008, leaving
		// 0x0044.
		assertEquals(0x0044, waitRegister(632, 0x0044));

		enter(screen, "ProtChoice", "Motor Temperature protection", screen::actionSelectProtchoice);
		assertTrue(screen.getBoolean(screen.find("MotTempProtection"), "visible"));
		assertFalse(screen.getBoolean(screen.find("ThOvlProtection"), "visible"));
		// Register 549 holds 2900 in tenths, shown as 290.0; likewise 255.5 entered below is
		// written to 550 as 2555.
		assertEquals("290.0", waitText(screen, "PtcNtcFltThresh", "290.0"));
		enter(screen, "PtcNtcWarnThresh", "255.5", screen::actionPTCWarnThreshold);
		assertEquals(2555, waitRegister(550, 2555));
		assertEquals("Enable", waitText(screen, "mfaultenabled", "Enable"));
		enter(screen, "mfaultenabled", "Disable", screen::actionMotTemFltEnable);
		// Disabling the motor temperature fault clears bit 0x0040 of register 633: 0x05F0 becomes
		// 0x05B0.
		assertEquals(0x05B0, waitRegister(633, 0x05B0));
		enter(screen, "Pt100WarnThresh", "95", screen::actionPT100WarnThreshold);
		// The PT100 warning threshold is written unscaled, unlike the PTC/NTC thresholds in
		// tenths.
		assertEquals(95, waitRegister(552, 95));
		close(screen);
	}
}
