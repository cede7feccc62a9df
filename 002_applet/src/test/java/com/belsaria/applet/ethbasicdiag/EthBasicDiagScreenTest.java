package com.belsaria.applet.ethbasicdiag;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Device;
import thinlet.Thinlet;

public class EthBasicDiagScreenTest
{
	@Test
	public void showsIpSetupMacNameAndFollowsTheFdrStatus() throws Exception
	{
		// IP 192.168.1.20, mask 255.255.255.0, gateway 192.168.1.1, MAC 02:1a:2b:3c:4d:5e, name
		// set (2030, 2031) to "012", FDR status B (duplicate IP) in bits 8-11 of 490
		Device device = device("reg 2005 0xC0A8 0x0114 0xFFFF 0xFF00 0xC0A8 0x0101 0x021A 0x2B3C 0x4D5E",
				"reg 2030 1 1 0x3031 0x3200", "reg 490 0x0B00");
		Thinlet screen = open("ethbasicdiag.EthBasicDiagHandlerThinlet");
		assertEquals("021a2b3c4d5e", waitText(screen, "macaddr", "021a2b3c4d5e"));
		assertEquals("192", waitText(screen, "IP1", "192"));
		assertEquals("20", waitText(screen, "IP4", "20"));
		assertEquals("255", waitText(screen, "SM3", "255"));
		assertEquals("0", waitText(screen, "SM4", "0"));
		assertEquals("168", waitText(screen, "GA2", "168"));
		assertEquals("1", waitText(screen, "GA4", "1"));
		// the name is shown after a fixed product prefix
		String name = text(screen, "DeviceName");
		for (int i = 0; i < 100 && (name == null || !name.endsWith("012")); i++) {
			Thread.sleep(100);
			name = text(screen, "DeviceName");
		}
		assertTrue(name, name.endsWith("012"));
		assertEquals("Duplicate IP", waitText(screen, "FDRStatus", "Duplicate IP"));

		// the FDR status keeps being polled
		device.setRegister(490, 0x0A00);
		assertEquals("Invalid IP", waitText(screen, "FDRStatus", "Invalid IP"));
		close(screen);
	}
}
