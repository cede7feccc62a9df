/*
 * Checks that the log viewer shows each device log line followed by a newline and that clear
 * empties the shown log. It also checks that the screen opens without the waitPeriod parameter.
 */
package com.belsaria.applet.logfile;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LogFileTest
{
	@Test
	public void showsTheLogAndClearEmptiesIt() throws Exception
	{
		device("log 10:41:58 power on", "log 10:42:07 thermal overload fault");
		LogFileViewerDiagThinlet screen = (LogFileViewerDiagThinlet) open("logfile.LogFileViewerDiagThinlet", "waitPeriod=50");
		assertEquals("10:41:58 power on\n10:42:07 thermal overload fault\n", text(screen, "logfile"));
		screen.actionClear();
		assertEquals("", text(screen, "logfile"));
		close(screen);

		// a page without waitPeriod opens too
		screen = (LogFileViewerDiagThinlet) open("logfile.LogFileViewerDiagThinlet");
		assertEquals("", text(screen, "logfile"));
		close(screen);
	}
}
