/*
 * Checks that the Ethernet TCP/IP diagnostic screen turns diagnostic code 1 data into text, and
 * that every field turns to ??? once the device stops answering.
 */
package com.belsaria.applet.ethernetTCPdiag;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Device;
import thinlet.Thinlet;

public class EthernetTCPDiagTest
{
	/** name "ETH-01", 127.0.0.1, 255.255.255.0, 127.0.0.254, MAC 02:00:00:ab:cd:ef, 70000 received, 3 sent */
	static final String DATA = "diag 1 0 45 54 48 2d 30 31 00 00 00 00 00 00 00 00 00 00"
			+ " 7f 00 00 01 ff ff ff 00 7f 00 00 fe 02 00 00 ab cd ef 00 01 11 70 00 00 00 03";

	@Test
	public void showsDecodedIdentityAddressesAndFrameCounters() throws Exception
	{
		device(DATA);
		Thinlet screen = open("ethernetTCPdiag.EthernetTCPDiagHandlerThinlet");
		// waitText polls for up to 10 s; the other fields are then read without waiting.
		assertEquals("02:00:00:ab:cd:ef", waitText(screen, "macaddress", "02:00:00:ab:cd:ef"));
		assertEquals("ETH-01", text(screen, "devicename"));
		assertEquals("127.0.0.1", text(screen, "IPaddress"));
		// Bytes 20-23, ff ff ff 00, are shown as four dotted decimal parts.
		assertEquals("255.255.255.0", text(screen, "subnetmask"));
		assertEquals("127.0.0.254", text(screen, "defaultgateway"));
		// Bytes 34-37, 00 01 11 70, read as one unsigned number: 0x11170 = 70000.
		assertEquals("70000", text(screen, "framesreceived"));
		assertEquals("3", text(screen, "framestransmitted"));
		close(screen);
	}

	@Test
	public void everyFieldShowsQuestionMarksWhenTheDeviceStopsAnswering() throws Exception
	{
		Device device = device(DATA);
		Thinlet screen = open("ethernetTCPdiag.EthernetTCPDiagHandlerThinlet");
		assertEquals("02:00:00:ab:cd:ef", waitText(screen, "macaddress", "02:00:00:ab:cd:ef"));
		device.setAnswering(false);
		// Only one field is waited on; the loop then checks the six others, with the field name as
		// the assertion message.
		assertEquals("???", waitText(screen, "macaddress", "???"));
		for (String name : new String[] {"devicename", "IPaddress", "subnetmask", "defaultgateway",
				"framesreceived", "framestransmitted"})
			assertEquals(name, "???", text(screen, name));
		close(screen);
	}
}
