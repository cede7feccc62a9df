/*
 * Checks that the master IP screen shows nine registers from 3200 on and that apply writes back
 * only the edited values.
 */
package com.belsaria.applet.masteripconf;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Device;

public class MasterIpConfTest
{
	@Test
	public void showsRegistersAndApplyWritesEdits() throws Exception
	{
		Device device = device("reg 3200 60 2000 1 0xC0A8 0x0164 0xC0A8 0x0165 0 0");
		MasterIpConfHandlerThinlet screen = (MasterIpConfHandlerThinlet) open("masteripconf.MasterIpConfHandlerThinlet",
				"registerStart=3200", "registerCount=9");
		// Registers 3200 to 3202 feed the first three fields. Each master IP then takes two
		// registers, high byte first, so 0xC0A8 0x0164 reads as 192.168.1.100.
		assertEquals("60", text(screen, "reservationtime"));
		assertEquals("2000", text(screen, "holdtime"));
		assertEquals("1", text(screen, "linkfailuremode"));
		assertEquals("192.168.1.100", text(screen, "masterip11") + "." + text(screen, "masterip12") + "."
				+ text(screen, "masterip13") + "." + text(screen, "masterip14"));
		assertEquals("101", text(screen, "masterip24"));
		assertEquals("0", text(screen, "masterip34"));

		screen.setString(screen.find("holdtime"), "text", "3000");
		screen.setString(screen.find("masterip31"), "text", "192");
		screen.setString(screen.find("masterip32"), "text", "168");
		screen.setString(screen.find("masterip33"), "text", "1");
		screen.setString(screen.find("masterip34"), "text", "102");
		screen.actionApply();
		assertEquals(3000, device.getRegister(3201));
		assertEquals(0xC0A8, device.getRegister(3207));
		assertEquals(0x0166, device.getRegister(3208));
		assertEquals(0x0165, device.getRegister(3206));
		assertEquals("Successful update.", text(screen, "errormsg"));
		close(screen);
	}
}
