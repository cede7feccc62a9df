/*
 * Checks the TeSys monitor screen, which polls 56 registers from 452 on unit 14 and shows status
 * bits as ON or OFF, phase currents and line voltages. Some tests let the device poll. Others stop
 * polling after the first reply and feed register arrays to propertyChange directly. When the
 * device stops answering, every field shows ???.
 */
package com.belsaria.applet.tesysmon;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;

import org.junit.Test;

import com.belsaria.applet.BaseConfigApplet;

import standin.Device;
import thinlet.Thinlet;

public class TesysMonTest
{
	/**
	 * The screen's register array starts at 452, so index 0 is register 452 and index 50 is
	 * register 502.
	 */
	static final String[] PAGE = {"registerStart=452", "registerCount=56", "unitId=14"};

	/** overload fault, motor running, LI1, LI3, LO1; L3-L1, L1-L2, L2-L3 401 399 400 V; L1 21.9 A */
	static final String[] DATA = {"reg 452 0x0008", "reg 455 0x0080", "reg 459 0x1005",
			"reg 477 401 399 400", "reg 502 0 2190"};

	static final String[] BITS = {"overload", "groundfault", "generalfault", "motor",
			"li1", "li2", "li3", "li4", "li5", "li6", "li7", "li8", "li9", "li10", "lo1", "lo2", "lo3", "lo4"};

	@Test
	public void showsFaultsInputsOutputsCurrentsAndVoltages() throws Exception
	{
		device(DATA);
		Thinlet screen = open("tesysmon.TesysMonHandlerThinlet", PAGE);
		assertEquals("OFF", waitText(screen, "lo4", "OFF"));
		// Registers 502 and 503 hold 0 and 2190, so l1 is 2190 hundredths, which is 21.9.
		assertEquals("21.9", text(screen, "l1"));
		assertEquals("ON", text(screen, "overload"));
		assertEquals("OFF", text(screen, "groundfault"));
		assertEquals("ON", text(screen, "motor"));
		assertEquals("OFF", text(screen, "generalfault"));
		assertEquals("ON", text(screen, "li1"));
		assertEquals("OFF", text(screen, "li2"));
		assertEquals("ON", text(screen, "li3"));
		assertEquals("ON", text(screen, "lo1"));
		assertEquals("OFF", text(screen, "lo2"));
		// Registers 477 to 479, at indexes 25 to 27, feed l3l1, l1l2 and l2l3 in that order.
		assertEquals("399", text(screen, "l1l2"));
		assertEquals("400", text(screen, "l2l3"));
		assertEquals("401", text(screen, "l3l1"));
		close(screen);
	}

	@Test
	public void eachStatusBitToOnOrOff() throws Exception
	{
		BaseConfigApplet screen = polledOnce();
		// register 0 bits 3, 2; register 3 bits 2, 7; register 7 bits 0-9 and 12-15
		long[] on = new long[56];
		on[0] = 0x000C;
		on[3] = 0x0084;
		on[7] = 0xF3FF;
		// Each off word is the 16-bit complement of its on word, so every other bit is set and
		// each name must read only its own bit.
		long[] off = new long[56];
		off[0] = ~on[0] & 0xFFFF;
		off[3] = ~on[3] & 0xFFFF;
		off[7] = ~on[7] & 0xFFFF;
		screen.propertyChange(new PropertyChangeEvent(this, "VALUE", null, on));
		for (String name : BITS)
			assertEquals(name, "ON", text(screen, name));
		screen.propertyChange(new PropertyChangeEvent(this, "VALUE", null, off));
		for (String name : BITS)
			assertEquals(name, "OFF", text(screen, name));
		close(screen);
	}

	@Test
	public void eachCurrentIsTwoRegistersHighWordFirstInHundredthsOfAnAmpere() throws Exception
	{
		BaseConfigApplet screen = polledOnce();
		long[] registers = new long[56];
		// l2 is 1 * 65536 + 5 = 65541 hundredths, so 655.41, and l3 is 2 * 65536 = 131072
		// hundredths, so 1310.72. l1 shows 12.5 with no trailing zero.
		registers[50] = 0;
		registers[51] = 1250;
		registers[52] = 1;
		registers[53] = 5;
		registers[54] = 2;
		registers[55] = 0;
		screen.propertyChange(new PropertyChangeEvent(this, "VALUE", null, registers));
		assertEquals("12.5", text(screen, "l1"));
		assertEquals("655.41", text(screen, "l2"));
		assertEquals("1310.72", text(screen, "l3"));
		close(screen);
	}

	@Test
	public void everyFieldShowsQuestionMarksWhenTheDeviceStopsAnswering() throws Exception
	{
		Device device = device(DATA);
		Thinlet screen = open("tesysmon.TesysMonHandlerThinlet", PAGE);
		assertEquals("OFF", waitText(screen, "lo4", "OFF"));
		device.setAnswering(false);
		assertEquals("???", waitText(screen, "lo4", "???"));
		assertEquals("???", text(screen, "l1"));
		for (String name : BITS)
			assertEquals(name, "???", text(screen, name));
		assertEquals("???", text(screen, "l1l2"));
		close(screen);
	}

	/** The screen after its first poll, with polling stopped, so that only the test's values reach it. */
	private static BaseConfigApplet polledOnce() throws Exception
	{
		device(DATA);
		BaseConfigApplet screen = (BaseConfigApplet) open("tesysmon.TesysMonHandlerThinlet", PAGE);
		// Waiting for lo4 to read OFF makes sure the first reply has been shown before polling
		// stops.
		assertEquals("OFF", waitText(screen, "lo4", "OFF"));
		screen.m_commClient.stopPolling();
		return screen;
	}
}
