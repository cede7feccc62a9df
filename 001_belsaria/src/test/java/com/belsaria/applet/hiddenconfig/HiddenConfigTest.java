/*
 * Checks that the initialize action of the hidden configuration screen writes both register blocks
 * named by the page parameters and then reports success.
 */
package com.belsaria.applet.hiddenconfig;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Device;

public class HiddenConfigTest
{
	@Test
	public void initializeWritesRegistersFromPageParameters() throws Exception
	{
		Device device = device("reg 3400 0 0 0", "reg 3410 0 0");
		HiddenConfigHandlerThinlet screen = (HiddenConfigHandlerThinlet) open("hiddenconfig.HiddenConfigHandlerThinlet",
				"registerStart=3400", "registerCount=3", "endRegisterStart=3410",
				"Version=2", "FDRIPControl=1", "DNO=1", "LCEByteLow=00000101");
		// Both blocks start at zero, so every value asserted below was written by
		// actionInitialize. The low byte 0x05 of register 3402 equals LCEByteLow "00000101" read
		// in base 2.
		screen.actionInitialize();
		assertEquals(0x4C43, device.getRegister(3400));
		assertEquals(0x4502, device.getRegister(3401));
		assertEquals(0x0305, device.getRegister(3402));
		assertEquals(0x4669, device.getRegister(3410));
		assertEquals(0x7265, device.getRegister(3411));
		assertEquals("Successful update.", text(screen, "errormsg"));
		close(screen);
	}
}
