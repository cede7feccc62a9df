package com.belsaria.applet;

import java.awt.Window;
import java.io.StringReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Supplier;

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

	/** The names shown in the rows row0..row15 of a user list. */
	public static Set<String> rows(Thinlet screen)
	{
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 16; i++)
			if (!text(screen, "row" + i).isEmpty())
				names.add(text(screen, "row" + i));
		return names;
	}

	/** The device's reply to a CGI request. */
	public static String cgi(String submit) throws Exception
	{
		return new Scanner(new URL("http://127.0.0.1/cgi-bin/hello?submit=" + submit).openStream()).useDelimiter("\\A").next();
	}

	/** Waits up to 10 s for value to give the expected one; returns the last value. */
	public static <T> T waitFor(Supplier<T> value, T expected) throws InterruptedException
	{
		T last = value.get();
		for (int i = 0; i < 100 && !expected.equals(last); i++) {
			Thread.sleep(100);
			last = value.get();
		}
		return last;
	}

	/** Waits up to 10 s for the component's text to become the expected one; returns the last text. */
	public static String waitText(Thinlet screen, String name, String expected) throws InterruptedException
	{
		return waitFor(() -> {
			Object component = screen.find(name);
			return component == null ? null : screen.getString(component, "text");
		}, expected);
	}

	/** Waits up to 10 s for the register to hold the expected value; returns the last value. */
	public static int waitRegister(int address, int expected) throws InterruptedException
	{
		return waitFor(() -> device.getRegister(address), expected);
	}
}
