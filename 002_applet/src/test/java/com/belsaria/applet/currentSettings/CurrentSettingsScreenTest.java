/*
 * Checks that the current settings screen shows each protection's thresholds and timeouts scaled
 * from their registers, and writes edits back in the same scale. The default password is set first
 * so the fields are editable. Choosing a protection changes which fields are visible and which
 * unit is shown.
 */
package com.belsaria.applet.currentSettings;

import static com.belsaria.applet.ScreenFixture.*;
import static com.belsaria.applet.SettingsFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class CurrentSettingsScreenTest
{
	// 555 phase loss timeout /10, over current timeout, fault, warning; 562..564 external ground
	// timeout, fault, warning /100; 610..624 internal ground, imbalance, jam, under current, long
	// start; 631..634 enable words
	private static final String[] DATA = {"reg 555 30 10 200 180", "reg 562 50 150 80",
			"reg 610 10 30 20 7 50 10 10 5 200 175 10 50 60 10 100", "reg 631 0x007C 0x004C 0x05D0 0x04C8"};

	@Test
	public void groundCurrentShowsAndWritesTheExternalThreshold() throws Exception
	{
		password(device(DATA), 0);
		CurrentSettingsHandlerThinlet screen = (CurrentSettingsHandlerThinlet) open(
				"currentSettings.CurrentSettingsHandlerThinlet", "Language=en");
		// Register 563 holds 150 in hundredths, shown as 1.5; IntFltTimeout shows the 10 in
		// register 610 in tenths, as 1.0.
		assertEquals("1.5", waitText(screen, "ExtFltThreshold", "1.5"));
		assertEquals("1.0", waitText(screen, "IntFltTimeout", "1.0"));
		enter(screen, "ExtFltThreshold", "1.15", screen::actionExtFltThresh);
		// Typing 1.15 writes 115, and the field still shows 1.15 once the device reports the new
		// value.
		assertEquals(115, waitRegister(563, 115));
		assertEquals("1.15", waitText(screen, "ExtFltThreshold", "1.15"));
		close(screen);
	}

	@Test
	public void eachProtectionShowsItsFieldsAndWritesItsRegisters() throws Exception
	{
		password(device(DATA), 0);
		CurrentSettingsHandlerThinlet screen = (CurrentSettingsHandlerThinlet) open(
				"currentSettings.CurrentSettingsHandlerThinlet", "Language=en");
		// Waiting until the field is editable makes sure the screen has taken the flag before any
		// edit.
		assertTrue(waitBoolean(screen, "FltThreshold", "editable", true));

		enter(screen, "ProtChoice", "Current Phase Loss", screen::actionSelectProtchoice);
		assertTrue(screen.getBoolean(screen.find("FltTimeout"), "visible"));
		assertFalse(screen.getBoolean(screen.find("IntFltThreshold"), "visible"));
		assertEquals("3.0", waitText(screen, "FltTimeout", "3.0"));
		// Register 555 holds tenths: 30 shows as 3.0, and 4.5 is written as 45.
		enter(screen, "FltTimeout", "4.5", screen::actionFltTime);
		assertEquals(45, waitRegister(555, 45));
		assertEquals("Enable", waitText(screen, "faultenabled", "Enable"));
		enter(screen, "faultenabled", "Disable", screen::actionFltEnable);
		// Disabling the phase loss fault clears only bit 4 of register 633: 0x05D0 becomes 0x05C0.
		assertEquals(0x05C0, waitRegister(633, 0x05C0));

		enter(screen, "ProtChoice", "Long Start", screen::actionSelectProtchoice);
		assertFalse(screen.getBoolean(screen.find("warnenable"), "visible"));
		assertEquals("100", waitText(screen, "FltThreshold", "100"));
		assertEquals("%FLC", text(screen, "FTunit"));
		enter(screen, "FltTimeout", "12", screen::actionFltTime);
		assertEquals(12, waitRegister(623, 12));

		enter(screen, "ProtChoice", "Current Phase Imbalance", screen::actionSelectProtchoice);
		// The imbalance run timeout is the 50 in register 614 in tenths; the start timeout 1.2
		// goes to register 613 as 12.
		assertEquals("5.0", waitText(screen, "FltTimeoutRun", "5.0"));
		assertEquals("%", text(screen, "FTunit"));
		enter(screen, "FltTimeoutStrt", "1.2", screen::actionFltTimeStart);
		assertEquals(12, waitRegister(613, 12));
		enter(screen, "warnenable", "Disable", screen::actionWarnEnable);
		// Disabling the imbalance warning clears bit 6 of register 632: 0x004C becomes 0x000C.
		assertEquals(0x000C, waitRegister(632, 0x000C));

		enter(screen, "ProtChoice", "Over Current", screen::actionSelectProtchoice);
		assertEquals("180", waitText(screen, "WarnThreshold", "180"));
		enter(screen, "WarnThreshold", "190", screen::actionWarnThresh);
		assertEquals(190, waitRegister(558, 190));
		close(screen);
	}
}
