/*
 * Checks how the SNMP diagnostic screen decodes a polled reply into agent status, bad usage count
 * and two message counters, and how it maps each status code to text.
 */
package com.belsaria.applet.snmpdiag;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;

import org.junit.Test;

import com.belsaria.applet.BaseConfigApplet;

public class SnmpDiagTest
{
	@Test
	public void showsAgentStatusAndCounters() throws Exception
	{
		device("diag 6 0 00 02 00 00 00 01 00 00 00 f0 00 01 11 70");
		BaseConfigApplet screen = (BaseConfigApplet) open("snmpdiag.SnmpDiagHandlerThinlet");
		// The 14-byte payload is the status word 0x0002 and then three 32-bit counts: 1 bad usage,
		// 0xf0 = 240 received and 0x00011170 = 70000 transmitted.
		assertEquals("70000", waitText(screen, "transmitted", "70000"));
		assertEquals("Operational", text(screen, "agentstatus"));
		assertEquals("1", text(screen, "badusages"));
		assertEquals("240", text(screen, "received"));
		close(screen);
	}

	@Test
	public void agentStatusCodesToText() throws Exception
	{
		device("diag 6 0 00 02 00 00 00 01 00 00 00 f0 00 00 00 ee");
		BaseConfigApplet screen = (BaseConfigApplet) open("snmpdiag.SnmpDiagHandlerThinlet");
		assertEquals("238", waitText(screen, "transmitted", "238"));
		screen.m_commClient.stopPolling();
		// Unlike the Modbus screen, code 0 shows Idle rather than Stopped.
		String[] texts = {"Idle", "Idle", "Operational", "Unknown"};
		for (int code = 0; code < texts.length; code++) {
			// reply PDU: request header (8 bytes) and payload length, then the payload; status in its first 2 bytes
			byte[] reply = new byte[10 + 14];
			reply[11] = (byte) code;
			screen.propertyChange(new PropertyChangeEvent(this, "VALUE", null, reply));
			assertEquals("code " + code, texts[code], text(screen, "agentstatus"));
		}
		close(screen);
	}
}
