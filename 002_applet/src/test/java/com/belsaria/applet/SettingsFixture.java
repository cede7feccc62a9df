package com.belsaria.applet;

import static com.belsaria.applet.ScreenFixture.*;

import javax.swing.SwingUtilities;

import standin.Device;
import thinlet.Thinlet;

/**
 * Test helper for the 002 screens that the default-password flag unlocks: the flag that the Identification
 * screen sets from register 600 (static in BaseHandlerThinlet, so it holds for every screen of the JVM), and
 * edits run as the layout runs them.
 */
public class SettingsFixture
{
	/** Opens Identification while the device holds password, until the flag follows; closes it. */
	public static void password(Device device, int password) throws Exception
	{
		int kept = device.getRegister(600);
		device.setRegister(600, password);
		Thinlet identification = open("Identification.IdentificationHandlerThinlet", "Language=en");
		boolean seen = waitFlag(identification, password == 0) == (password == 0);
		close(identification);
		device.setRegister(600, kept);
		if (!seen)
			throw new AssertionError("Identification did not follow register 600");
	}

	/** Waits up to 10 s for the default-password flag to become the expected value; returns the last value. */
	public static boolean waitFlag(Thinlet screen, boolean expected) throws InterruptedException
	{
		return waitFor(() -> ((BaseHandlerThinlet) screen).getDftlPwdStatus(), expected);
	}

	/** Runs a bound method on the event thread as a layout action does, no poll reply between. */
	public static void edit(Thinlet screen, Runnable action) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			synchronized (screen) {
				action.run();
			}
		});
	}

	/** Sets a field's or combo's text and runs its action, as typing and Enter (or choosing) do. */
	public static void enter(Thinlet screen, String name, String text, Runnable action) throws Exception
	{
		edit(screen, () -> {
			screen.setString(screen.find(name), "text", text);
			action.run();
		});
	}

	/** Waits up to 10 s for the component's boolean property (visible, enabled, editable). */
	public static boolean waitBoolean(Thinlet screen, String name, String key, boolean expected)
			throws InterruptedException
	{
		return waitFor(() -> screen.getBoolean(screen.find(name), key), expected);
	}
}
