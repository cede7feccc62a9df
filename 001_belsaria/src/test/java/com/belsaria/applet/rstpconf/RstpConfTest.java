/*
 * Checks that the RSTP screen maps eight consecutive registers from 3300 on to eight fields in
 * order, and that apply writes edits back at the same offsets.
 */
package com.belsaria.applet.rstpconf;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Device;

public class RstpConfTest
{
	@Test
	public void showsEachRegisterAndApplyWritesEditsBackInPlace() throws Exception
	{
		Device device = device("reg 3300 1 2 32768 1 2 20 15 6");
		RstpConfHandlerThinlet screen = (RstpConfHandlerThinlet) open("rstpconf.RstpConfHandlerThinlet",
				"registerStart=3300", "registerCount=8");
		String[] names = { "state", "versionSupport", "bridgePriority", "costStyle",
				"hellotime", "maxAgetime", "fowardDelay", "transmitcount" };
		String[] shown = { "1", "2", "32768", "1", "2", "20", "15", "6" };
		// names[i] is also the assertion message, so a failure names its field.
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], shown[i], text(screen, names[i]));

		screen.setString(screen.find("state"), "text", "0");
		screen.setString(screen.find("bridgePriority"), "text", "4096");
		screen.setString(screen.find("hellotime"), "text", "1");
		screen.setString(screen.find("transmitcount"), "text", "3");
		screen.actionApply();
		// Only four fields were edited. versionSupport, costStyle, maxAgetime and fowardDelay are
		// expected as they were read: 2, 1, 20 and 15.
		int[] written = { 0, 2, 4096, 1, 1, 20, 15, 3 };
		for (int i = 0; i < written.length; i++)
			assertEquals(names[i], written[i], device.getRegister(3300 + i));
		assertEquals("Successful update.", text(screen, "errormsg"));
		close(screen);
	}
}
