package com.belsaria.applet;

import java.awt.Window;
import java.io.StringReader;

import javax.swing.SwingUtilities;

import standin.Browser;
import standin.Device;
import thinlet.Thinlet;

/**
 * Test helper: the device stand-in with given data, and a screen opened as a
 * page opens it (the start applet in the browser stand-in).
 */
public class ScreenFixture
{
	private static Device device;

	/** Starts the device stand-in on 127.0.0.1 with the given data-file lines. */
	public static Device device(String... lines) throws Exception
	{
		if (device != null)
			device.stop();
		StringBuilder data = new StringBuilder();
		for (String line : lines)
			data.append(line).append('\n');
		device = new Device(new StringReader(data.toString()));
		device.start();
		return device;
	}

	/** Opens the screen handler with the page parameters given as key=value. */
	public static Thinlet open(String handler, String... params)
	{
		String[] page = new String[params.length + 2];
		page[0] = "code=com.belsaria.applet.ScreenApplet";
		page[1] = "handler=" + handler;
		System.arraycopy(params, 0, page, 2, params.length);
		return (Thinlet) Browser.open(page).getComponent(0);
	}

	/** Closes the screen's page. */
	public static void close(Thinlet screen)
	{
		screen.destroy();
		Window window = SwingUtilities.getWindowAncestor(screen);
		if (window != null)
			window.dispose();
	}

	public static String text(Thinlet screen, String name)
	{
		return screen.getString(screen.find(name), "text");
	}

	/** Waits up to 10 s for the component's text to become the expected one; returns the last text. */
	public static String waitText(Thinlet screen, String name, String expected) throws InterruptedException
	{
		String text = null;
		for (int i = 0; i < 100; i++) {
			Object component = screen.find(name);
			text = component == null ? null : screen.getString(component, "text");
			if (expected.equals(text))
				break;
			Thread.sleep(100);
		}
		return text;
	}

	/** Waits up to 10 s for the register to hold the expected value; returns the last value. */
	public static int waitRegister(int address, int expected) throws InterruptedException
	{
		int value = device.getRegister(address);
		for (int i = 0; i < 100 && value != expected; i++) {
			Thread.sleep(100);
			value = device.getRegister(address);
		}
		return value;
	}
}
