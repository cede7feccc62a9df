/*
 * Checks that the power settings screen shows and writes the power factor values in their own
 * scales and that each enable changes one bit of its word. It also checks that the fields are
 * read-only without the default password and that a field being typed in keeps its text while the
 * screen polls.
 */
package com.belsaria.applet.powerSettings;

import static com.belsaria.applet.ScreenFixture.*;
import static com.belsaria.applet.SettingsFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

import standin.Device;

public class PowerSettingsScreenTest
{
	// 584..595: over power timeout, fault, warning; under power; under PF /10, /100, /100; over PF
	private static final String[] DATA = {"reg 584 10 150 130 10 20 30 100 50 60 100 95 92",
			"reg 633 0x15F0 0x24C8"};

	@Test
	public void choosingUnderPowerFactorShowsAndWritesItsThreshold() throws Exception
	{
		password(device(DATA), 0);
		PowerSettingsHandlerThinlet screen = (PowerSettingsHandlerThinlet) open(
				"powerSettings.PowerSettingsHandlerThinlet", "Language=en");
		assertEquals("20", waitText(screen, "FltThreshold", "20"));
		enter(screen, "ProtChoice", "Under Power Factor", screen::actionSelectProtchoice);
		// Register 591 holds 50 in hundredths, shown as 0.5; typing 0.57 writes 57.
		assertEquals("0.5", waitText(screen, "FltThreshold", "0.5"));
		assertEquals("%", text(screen, "FTunit"));
		enter(screen, "FltThreshold", "0.57", screen::actionFltThresh);
		assertEquals(57, waitRegister(591, 57));
		assertEquals("0.57", waitText(screen, "FltThreshold", "0.57"));
		close(screen);
	}

	@Test
	public void enablesChangeOneBitAndValuesKeepTheirScale() throws Exception
	{
		Device device = device(DATA);
		password(device, 1234);
		PowerSettingsHandlerThinlet screen = (PowerSettingsHandlerThinlet) open(
				"powerSettings.PowerSettingsHandlerThinlet", "Language=en");
		assertEquals("20", waitText(screen, "FltThreshold", "20"));
		// With password 1234 the flag is false, so the threshold stays read-only and the fault
		// enable stays disabled.
		assertFalse(waitBoolean(screen, "FltThreshold", "editable", false));
		assertFalse(screen.getBoolean(screen.find("faultenabled"), "enabled"));
		close(screen);

		password(device, 0);
		screen = (PowerSettingsHandlerThinlet) open("powerSettings.PowerSettingsHandlerThinlet", "Language=en");
		assertTrue(waitBoolean(screen, "FltThreshold", "editable", true));
		assertEquals("Enable", waitText(screen, "faultenabled", "Enable"));
		enter(screen, "ProtChoice", "Over Power Factor", screen::actionSelectProtchoice);
		assertEquals("10.0", waitText(screen, "FltTimeout", "10.0"));
		// The Over Power Factor fault enable is bit 15 of register 633, which is clear in 0x15F0.
		assertEquals("Disable", text(screen, "faultenabled"));
		// another client sets bit 0 meanwhile; it is kept
		device.setRegister(633, 0x15F1);
		enter(screen, "faultenabled", "Enable", screen::actionFltEnable);
		// Enabling sets bit 15 in the word as it is then: 0x15F1 becomes 0x95F1, so the bit 0 set
		// by the other client is kept.
		assertEquals(0x95F1, waitRegister(633, 0x95F1));
		assertEquals("Enable", waitText(screen, "faultenabled", "Enable"));
		enter(screen, "FltTimeout", "2.5", screen::actionFltTime);
		// The 100 in register 593 shows as 10.0, and 2.5 is written as 25.
		assertEquals(25, waitRegister(593, 25));

		enter(screen, "ProtChoice", "Over Power", screen::actionSelectProtchoice);
		assertEquals("150", waitText(screen, "FltThreshold", "150"));
		assertEquals("%Pnom", text(screen, "FTunit"));
		enter(screen, "warnenable", "Disable", screen::actionWarnEnable);
		// Disabling the over power warning clears bit 13 of register 634: 0x24C8 becomes 0x04C8.
		assertEquals(0x04C8, waitRegister(634, 0x04C8));
		enter(screen, "WarnThreshold", "140", screen::actionWarnThresh);
		assertEquals(140, waitRegister(586, 140));

		// a field being typed in keeps its text over the next replies
		edit(screen, screen::NoRefresh_FltThresh);
		// Once NoRefresh_FltThresh has run, as it does when typing starts, the field must still
		// show 16 after 1.5 s of polling.
		screen.setString(screen.find("FltThreshold"), "text", "16");
		Thread.sleep(1500);
		assertEquals("16", text(screen, "FltThreshold"));
		close(screen);
	}
}
