/*
 * Checks that the Ethernet port diagnostic screen shows the counters and link speed of the chosen
 * port, shows the values as unknown while the device does not answer, and resets the chosen port's
 * counters.
 */
package com.belsaria.applet.ethernetportdiag;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.belsaria.applet.SettingsFixture;

import standin.Device;

import thinlet.Thinlet;

public class EthernetPortDiagScreenTest
{
	@Test
	public void showsTheChosenPortAndResetsItsCounters() throws Exception
	{
		// port 1: 50000 sent, 48000 received, 100 Mbit/s; port 2: 2100, 1900, 10 Mbit/s
		Device device = device("reg 600 0",
				"diag 2 1 0000c350 00000003 00000000 00000000 00000000 0000bb80 00000001 00000002 00000004 00000000 0064",
				"diag 2 2 00000834 00000000 00000000 00000001 00000000 0000076c 00000000 00000000 00000000 00000000 000a",
				"reset 3 2 0 39");
		SettingsFixture.password(device, 0);
		Thinlet screen = open("ethernetportdiag.EthernetPortDiagHandlerThinlet");
		assertEquals("50000", waitText(screen, "frametxok", "50000"));
		assertEquals("48000", waitText(screen, "framerecok", "48000"));
		assertEquals("100", waitText(screen, "linkspeed", "100"));
		assertEquals("2", text(screen, "crcerr"));

		screen.setString(screen.find("portindex"), "text", "2");
		((EthernetPortDiagHandlerThinlet) screen).actionSelectPort();
		assertEquals("2100", waitText(screen, "frametxok", "2100"));
		assertEquals("1900", waitText(screen, "framerecok", "1900"));
		assertEquals("10", waitText(screen, "linkspeed", "10"));
		assertEquals(true, screen.getBoolean(screen.find("RstCounter"), "enabled"));
		device.setAnswering(false);
		// While the device gives no reply, the link speed shows ???; once it answers again, the
		// counters show the port's values as before.
		assertEquals("???", waitText(screen, "linkspeed", "???"));
		device.setAnswering(true);
		assertEquals("10", waitText(screen, "linkspeed", "10"));
		assertEquals("2100", text(screen, "frametxok"));

		((EthernetPortDiagHandlerThinlet) screen).actionReset();
		assertEquals("Successful update.", waitText(screen, "errormsg", "Successful update."));
		assertEquals("0", waitText(screen, "frametxok", "0"));
		assertEquals("0", waitText(screen, "framerecok", "0"));
		// The reset zeroes the counters but leaves the link speed unchanged.
		assertEquals("10", waitText(screen, "linkspeed", "10"));
		close(screen);
	}
}
