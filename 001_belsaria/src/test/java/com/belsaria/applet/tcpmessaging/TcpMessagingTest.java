/*
 * Checks that the TCP messaging screen shows one row for each connection entry in the polled
 * reply. It also checks what the rows show after the device stops answering and then answers
 * again.
 */
package com.belsaria.applet.tcpmessaging;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Device;
import thinlet.Thinlet;

public class TcpMessagingTest
{
	/** 2 entries: 127.0.0.1:49152 -> 502, 1200 sent, 70000 received, 0 errors; 127.0.0.2:1025 -> 502, 300, 300, 1 */
	static final String DATA = "diag 5 0 00 02 00 02"
			+ " 7f 00 00 01 c0 00 01 f6 00 00 04 b0 00 01 11 70 00 00 00 00"
			+ " 7f 00 00 02 04 01 01 f6 00 00 01 2c 00 00 01 2c 00 00 00 01";

	@Test
	public void showsOneRowPerOpenConnection() throws Exception
	{
		device(DATA);
		Thinlet screen = open("tcpmessaging.TcpMessagingHandlerThinlet");
		// Field names are a column prefix followed by the row and column digits, so se16 is row
		// 1's send errors. It is awaited as the last field of the last entry.
		assertEquals("1", waitText(screen, "se16", "1"));
		assertEquals("1", text(screen, "ix00"));
		assertEquals("localhost", text(screen, "ra01"));
		assertEquals("49152", text(screen, "rp02"));
		assertEquals("502", text(screen, "lp03"));
		assertEquals("1200", text(screen, "sm04"));
		assertEquals("70000", text(screen, "rm05"));
		assertEquals("0", text(screen, "se06"));
		assertEquals("2", text(screen, "ix10"));
		assertEquals("1025", text(screen, "rp12"));
		assertEquals("", text(screen, "ix20"));
		close(screen);
	}

	@Test
	public void rowsOfClosedConnectionsShowQuestionMarksWhenTheDeviceAnswersAgain() throws Exception
	{
		Device device = device(DATA);
		Thinlet screen = open("tcpmessaging.TcpMessagingHandlerThinlet");
		assertEquals("1", waitText(screen, "se16", "1"));
		device.setAnswering(false);
		// While the device is silent, every row up to row 10 shows ???, and row 10's index reads
		// 11.
		assertEquals("???", waitText(screen, "se106", "???"));
		assertEquals("11", text(screen, "ix100"));
		assertEquals("???", text(screen, "ra11"));
		device.setAnswering(true);
		assertEquals("127.0.0.2", waitText(screen, "ra11", "127.0.0.2"));
		for (String name : new String[] {"ix20", "ra21", "rp22", "lp23", "sm24", "rm25", "se26", "ix100"})
			assertEquals(name, "???", text(screen, name));
		assertEquals("", text(screen, "ix110"));
		close(screen);
	}
}
