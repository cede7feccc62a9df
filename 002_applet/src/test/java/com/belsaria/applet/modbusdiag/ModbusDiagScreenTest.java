/*
 * Checks that the Modbus diagnostic screen turns port status 2 into the word Operational and shows
 * the connection and message counters as decimals.
 */
package com.belsaria.applet.modbusdiag;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import thinlet.Thinlet;

public class ModbusDiagScreenTest
{
	@Test
	public void showsPortStatusAsTextAndTheCounters() throws Exception
	{
		// operational, 3 connections, 1520 received, 1518 sent
		device("diag 4 0 0002 0003 000005f0 000005ee");
		Thinlet screen = open("modbusdiag.ModbusDiagHandlerThinlet");
		assertEquals("Operational", waitText(screen, "portstatus", "Operational"));
		assertEquals("3", waitText(screen, "openedconnections", "3"));
		// The hex words 000005f0 and 000005ee are 1520 and 1518.
		assertEquals("1520", waitText(screen, "totalreceivedmsg", "1520"));
		assertEquals("1518", waitText(screen, "totalsentmsg", "1518"));
		close(screen);
	}
}
