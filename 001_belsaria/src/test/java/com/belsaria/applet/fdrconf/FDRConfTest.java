package com.belsaria.applet.fdrconf;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

import standin.Device;

public class FDRConfTest
{
	/**
	 * 3115 = 0x0114 gives fdr1A3 20 from its low byte 0x14, 3122 = 0x010A gives serverip14 10,
	 * 3124 = 0x010B gives serverip24 11, and 3125 = 120 is the check time.
	 */
	private static final String[] DATA = {
		"reg 3100 0x0400 0 2 6 0x7075 0x6D70 0x3031 0 0 0 0 0 0 0",
		"reg 3114 0xC0A8 0x0114 0xFFFF 0xFF00 0xC0A8 0x0101 0 0xC0A8 0x010A 0xC0A8 0x010B 120" };

	private static FDRConfHandlerThinlet openScreen()
	{
		return (FDRConfHandlerThinlet) open("fdrconf.FDRConfHandlerThinlet", "registerStart=3100", "registerCount=26");
	}

	@Test
	public void showsRegistersAndApplyWritesEdits() throws Exception
	{
		Device device = device(DATA);
		FDRConfHandlerThinlet screen = openScreen();
		assertEquals("Auto", text(screen, "ethernetframeformat"));
		assertTrue(screen.getBoolean(screen.find("islocale"), "selected"));
		assertEquals("pump01", text(screen, "devicerolename"));
		assertFalse(screen.getBoolean(screen.find("devicerolename"), "enabled"));
		assertTrue(screen.getBoolean(screen.find("fdr1A0"), "enabled"));
		assertEquals("20", text(screen, "fdr1A3"));
		assertEquals("0", text(screen, "fdr2A3"));
		assertEquals("1", text(screen, "fdr3A3"));
		assertEquals("10", text(screen, "serverip14"));
		assertEquals("11", text(screen, "serverip24"));
		assertEquals("120", text(screen, "checktime"));
		assertEquals("Disabled", text(screen, "autosyncmode"));
		assertTrue(screen.getBoolean(screen.find("isstoredip"), "selected"));

		screen.setString(screen.find("ethernetframeformat"), "text", "802.3");
		screen.setString(screen.find("fdr1A3"), "text", "21");
		screen.setString(screen.find("serverip24"), "text", "12");
		screen.setString(screen.find("checktime"), "text", "300");
		screen.setString(screen.find("devicerolename"), "text", "é");
		screen.actionApply();
		// 802.3 writes 1 into 3102, which held 2, shown as Auto.
		assertEquals(1, device.getRegister(3102));
		// fdr1A3 21 and serverip24 12 replace the low bytes only: 0x0114 becomes 0x0115 and 0x010B
		// becomes 0x010C.
		assertEquals(0x0115, device.getRegister(3115));
		assertEquals(0x010C, device.getRegister(3124));
		assertEquals(300, device.getRegister(3125));
		// é is stored as its UTF-8 bytes C3 A9 in 3104.
		assertEquals(0xC3A9, device.getRegister(3104));
		// 2 << 9 is 0x0400, the value 3100 started with.
		assertEquals(2 << 9, device.getRegister(3100));
		assertEquals("Successful update.", text(screen, "errormsg"));
		close(screen);
	}

	@Test
	public void checksShowTheirMessagesAndWriteNothing() throws Exception
	{
		Device device = device(DATA);
		FDRConfHandlerThinlet screen = openScreen();
		screen.setString(screen.find("fdr1A0"), "text", "");
		screen.actionApply();
		assertEquals("The configuration is not valid.", text(screen, "errormsg"));
		// Each failed Apply is confirmed with actionConfirmError before the next edit.
		screen.actionConfirmError();

		screen.setString(screen.find("fdr1A0"), "text", "192");
		screen.setString(screen.find("fdr3A0"), "text", "10");
		screen.actionApply();
		assertEquals("IP Address not valid", text(screen, "errormsg"));
		screen.actionConfirmError();

		screen.setBoolean(screen.find("isName"), "selected", true);
		// execEnable switches input to the device name: the name field becomes enabled and fdr1A0
		// disabled.
		screen.execEnable();
		assertTrue(screen.getBoolean(screen.find("devicerolename"), "enabled"));
		assertFalse(screen.getBoolean(screen.find("fdr1A0"), "enabled"));
		screen.setString(screen.find("devicerolename"), "text", "");
		screen.actionApply();
		assertEquals("Device Name invalid", text(screen, "errormsg"));
		screen.actionConfirmError();

		// a name shorter than 16 is cut at its space
		screen.setString(screen.find("devicerolename"), "text", "ab cd");
		// With limit 16, verifyNameDns cuts "ab cd" to "ab" and leaves no errormsg component.
		screen.verifyNameDns(screen.find("devicerolename"), 16);
		assertEquals("ab", text(screen, "devicerolename"));
		assertNull(screen.find("errormsg"));
		// 3118 and 3103 keep their first values, 0xC0A8 and 6, so none of the rejected Applies
		// wrote.
		assertEquals(0xC0A8, device.getRegister(3118));
		assertEquals(6, device.getRegister(3103));
		close(screen);
	}
}
