/*
 * Checks that the serial screen unpacks two packed registers into its fields, that apply packs the
 * edits back, and that undo rereads the device.
 */
package com.belsaria.applet.serialconf;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

import standin.Device;

public class SerialConfTest
{
	@Test
	public void showsRegistersApplyWritesEditsUndoRereads() throws Exception
	{
		Device device = device("reg 3000 0x43E8 0 0 0x0351");
		SerialConfHandlerThinlet screen = (SerialConfHandlerThinlet) open("serialconf.SerialConfHandlerThinlet",
				"registerStart=3000", "registerCount=4");
		// 0x43E8 is 2 << 13 | 1000, which gives two retries and a 1000 timeout with bit 15 clear.
		// 0x0351 is 3 << 8 | 1 << 6 | 1 << 4 | 1.
		assertEquals("9600", text(screen, "baudrate"));
		assertEquals("RS485", text(screen, "transmissionmode"));
		assertEquals("None", text(screen, "flowcontrol"));
		assertEquals("Even", text(screen, "parity"));
		assertEquals("8", text(screen, "databits"));
		assertEquals("1", text(screen, "stopbits"));
		assertEquals("2", text(screen, "numberofretries"));
		assertEquals("1000", text(screen, "responsetimeout"));
		assertFalse(screen.getBoolean(screen.find("broadcast"), "selected"));
		assertFalse(screen.getBoolean(screen.find("unitid"), "enabled"));

		screen.setString(screen.find("baudrate"), "text", "19200");
		screen.setString(screen.find("parity"), "text", "Odd");
		screen.setString(screen.find("numberofretries"), "text", "3");
		screen.setBoolean(screen.find("broadcast"), "selected", true);
		// unitid stays disabled until broadcast is selected and execUnitId runs.
		screen.execUnitId();
		assertTrue(screen.getBoolean(screen.find("unitid"), "enabled"));
		screen.actionApply();
		// In register 3000, three retries replace two from bit 13 up, and bit 15 is now set. In
		// register 3003 the two edits raise 3 << 8 to 4 << 8 and 1 << 6 to 2 << 6.
		assertEquals(0x8000 | 3 << 13 | 1000, device.getRegister(3000));
		assertEquals(4 << 8 | 2 << 6 | 1 << 4 | 1, device.getRegister(3003));
		assertEquals("Successful update.", text(screen, "errormsg"));
		screen.actionConfirmError();
		assertNull(screen.find("errormsg"));

		screen.setString(screen.find("responsetimeout"), "text", "5");
		// Undo rereads the device, so the unsent timeout of 5 is lost and the baud rate shows the
		// 19200 that apply wrote.
		screen.actionUndo();
		assertEquals("1000", text(screen, "responsetimeout"));
		assertEquals("19200", text(screen, "baudrate"));
		close(screen);
	}
}
