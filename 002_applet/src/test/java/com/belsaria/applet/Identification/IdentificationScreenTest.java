/*
 * Checks that the identification screen shows product codes and versions read from registers. It
 * also sets the shared default-password flag from register 600, and the fault screen uses that
 * flag to enable its reset.
 */
package com.belsaria.applet.Identification;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.belsaria.applet.SettingsFixture;

import standin.Device;
import thinlet.Thinlet;

public class IdentificationScreenTest
{
	@Test
	public void showsCodesAndVersionsAndFollowsTheDefaultPassword() throws Exception
	{
		// expansion module "EXP40" (35-40) version 120 (47), product 231 (62), code "MMC-250"
		// (64-69), communication 104 (76); password 1234, not the default
		Device device = device("reg 35 0x4558 0x5034 0x3000 0 0 0", "reg 47 120", "reg 62 231",
				"reg 64 0x4D4D 0x432D 0x3235 0x3000 0 0", "reg 76 104", "reg 600 1234");
		Thinlet screen = open("Identification.IdentificationHandlerThinlet");
		assertEquals("MMC-250", waitText(screen, "prodcode", "MMC-250"));
		// The expected versions are the first two digits joined by a point: 104 shows as 1.0, 231
		// as 2.3 and 120 as 1.2.
		assertEquals("1.0", waitText(screen, "versionku", "1.0"));
		assertEquals("2.3", waitText(screen, "versionkc", "2.3"));
		assertEquals("1.2", waitText(screen, "versionke", "1.2"));
		assertEquals("EXP40", waitText(screen, "prodcode_ke", "EXP40"));

		assertEquals(false, SettingsFixture.waitFlag(screen, false));
		Thinlet faults = open("FaultWarnDiag.FaultWarnDiagHandlerThinlet");
		assertEquals(false, faults.getBoolean(faults.find("RstCounter"), "enabled"));
		close(faults);

		// The screen is still open and keeps polling, so clearing register 600 turns the flag back
		// to true.
		device.setRegister(600, 0);
		assertEquals(true, SettingsFixture.waitFlag(screen, true));
		close(screen);
	}
}
