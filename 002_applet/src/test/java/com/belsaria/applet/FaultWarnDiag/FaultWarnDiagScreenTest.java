/*
 * Checks that the fault and warning diagnostic screen shows each counter from its own register and
 * that resetting the counters writes to the device. The password is set to the default first, so
 * the reset button is enabled.
 */
package com.belsaria.applet.FaultWarnDiag;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.belsaria.applet.SettingsFixture;

import thinlet.Thinlet;

public class FaultWarnDiagScreenTest
{
	@Test
	public void showsCountersAndResetsThem() throws Exception
	{
		// counters 102..141 hold 10..49, so each field shows which register it came from
		SettingsFixture.password(device("reg 600 0", "reg 705 0",
				"reg 102 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29",
				"reg 122 30 31 32 33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48 49"), 0);
		Thinlet screen = open("FaultWarnDiag.FaultWarnDiagHandlerThinlet");
		// Each expected value gives its register as value plus 92, so UCV reads 107, DMV 128 and
		// OPFV 141, the last of the forty counters.
		assertEquals("10", waitText(screen, "GCV", "10"));
		assertEquals("11", waitText(screen, "TOV", "11"));
		assertEquals("15", waitText(screen, "UCV", "15"));
		assertEquals("30", waitText(screen, "SysFltCnt", "30"));
		assertEquals("31", waitText(screen, "SysWrnCnt", "31"));
		assertEquals("36", waitText(screen, "DMV", "36"));
		assertEquals("43", waitText(screen, "WV", "43"));
		assertEquals("49", waitText(screen, "OPFV", "49"));
		assertEquals(true, screen.getBoolean(screen.find("RstCounter"), "enabled"));

		((FaultWarnDiagHandlerThinlet) screen).actionResetCounters();
		assertEquals("Successful update.", waitText(screen, "errormsg", "Successful update."));
		// The reset shows the success message and writes 2 into register 705, which starts at 0.
		assertEquals(2, waitRegister(705, 2));
		close(screen);
	}
}
