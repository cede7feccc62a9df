/*
 * Checks that the Ethernet port diagnostic screen first shows the code 2 counters of port 1, then
 * those of port 2 once the port list selects index 1. It also checks that its fields show ???
 * while the device is silent, and show port 1's values again once it answers.
 */
package com.belsaria.applet.ethernetportdiag;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Device;
import thinlet.Thinlet;

public class EthernetPortDiagTest
{
	/** port 1: 50000 3 0 0 0 48000 1 2 2 0, 100 Mbit/s; port 2: 2100 0 0 1 0 1900 0 0 0 0, 10 Mbit/s */
	static final String[] DATA = {
		"diag 2 1 00 00 c3 50 00 00 00 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 bb 80"
				+ " 00 00 00 01 00 00 00 02 00 00 00 02 00 00 00 00 00 64",
		"diag 2 2 00 00 08 34 00 00 00 00 00 00 00 00 00 00 00 01 00 00 00 00 00 00 07 6c"
				+ " 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0a"};

	@Test
	public void showsTheCountersOfThePortChosen() throws Exception
	{
		device(DATA);
		EthernetPortDiagHandlerThinlet screen = (EthernetPortDiagHandlerThinlet) open(
				"ethernetportdiag.EthernetPortDiagHandlerThinlet");
		// linkspeed comes from bytes 40-41: 00 64 is 100 for port 1, 00 0a is 10 for port 2.
		assertEquals("100", waitText(screen, "linkspeed", "100"));
		// Bytes 0-3, 00 00 c3 50, give 50000; bytes 20-23, 00 00 bb 80, give the 48000 in
		// framerecok.
		assertEquals("50000", text(screen, "frametxok"));
		assertEquals("3", text(screen, "ethcollisions"));
		assertEquals("48000", text(screen, "framerecok"));
		assertEquals("2", text(screen, "crcerr"));

		// Index 1 of the port list is port 2, which portindex then shows as "2".
		screen.setInteger(screen.find("portindex"), "selected", 1);
		screen.actionSelectPort();
		assertEquals("10", waitText(screen, "linkspeed", "10"));
		assertEquals("2100", text(screen, "frametxok"));
		// Port 2's carrier errors are bytes 12-15, 00 00 00 01.
		assertEquals("1", text(screen, "carriererr"));
		assertEquals("1900", text(screen, "framerecok"));
		assertEquals("2", text(screen, "portindex"));
		close(screen);
	}

	@Test
	public void showsValuesAgainWhenTheDeviceAnswersAfterQuestionMarks() throws Exception
	{
		Device device = device(DATA);
		Thinlet screen = open("ethernetportdiag.EthernetPortDiagHandlerThinlet");
		assertEquals("100", waitText(screen, "linkspeed", "100"));
		device.setAnswering(false);
		assertEquals("???", waitText(screen, "linkspeed", "???"));
		assertEquals("???", text(screen, "frametxok"));
		device.setAnswering(true);
		// After the answers resume, the screen shows port 1 again, the port it showed before.
		assertEquals("100", waitText(screen, "linkspeed", "100"));
		assertEquals("50000", text(screen, "frametxok"));
		assertEquals("1", text(screen, "portindex"));
		close(screen);
	}
}
