/*
 * Checks how the Modbus diagnostic screen decodes a polled reply: a port status word, an open
 * connection count and two 32-bit message counters, high byte first.
 */
package com.belsaria.applet.modbusdiag;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;

import org.junit.Test;

import com.belsaria.applet.BaseConfigApplet;

public class ModbusDiagTest
{
	@Test
	public void showsPortStatusConnectionsAndMessageCounts() throws Exception
	{
		device("diag 4 0 00 02 00 03 00 01 11 70 00 00 05 ee");
		BaseConfigApplet screen = (BaseConfigApplet) open("modbusdiag.ModbusDiagHandlerThinlet");
		// The payload reads status 0x0002, 3 connections, 0x00011170 = 70000 received and 0x05ee =
		// 1518 sent. The sent count is awaited so that the first reply has been shown before the
		// other fields are checked.
		assertEquals("1518", waitText(screen, "totalsentmsg", "1518"));
		assertEquals("Operational", text(screen, "portstatus"));
		assertEquals("3", text(screen, "openedconnections"));
		assertEquals("70000", text(screen, "totalreceivedmsg"));
		close(screen);
	}

	@Test
	public void portStatusCodesToText() throws Exception
	{
		device("diag 4 0 00 02 00 03 00 00 05 f0 00 00 05 ee");
		BaseConfigApplet screen = (BaseConfigApplet) open("modbusdiag.ModbusDiagHandlerThinlet");
		assertEquals("1518", waitText(screen, "totalsentmsg", "1518"));
		// Polling is stopped so that only the replies built below reach propertyChange.
		screen.m_commClient.stopPolling();
		String[] texts = {"Stopped", "Idle", "Operational", "Unknown"};
		for (int code = 0; code < texts.length; code++) {
			// reply PDU: request header (8 bytes) and payload length, then the payload; status in its first 2 bytes
			byte[] reply = new byte[10 + 12];
			reply[11] = (byte) code;
			screen.propertyChange(new PropertyChangeEvent(this, "VALUE", null, reply));
			assertEquals("code " + code, texts[code], text(screen, "portstatus"));
		}
		close(screen);
	}
}
