package com.belsaria.applet;

import thinlet.Thinlet;

/**
 * Test helper for b's default-password flag, which is static and so shared by every test in
 * the JVM: opens the Identification screen, as a user does before a screen that resets counters,
 * and waits until it has read register 600 (0 = default password) into the flag.
 */
public class DefaultPassword
{
	/** Waits up to 10 s for the flag to become the expected value; returns the last value. */
	public static boolean waitFlag(Thinlet screen, boolean expected) throws InterruptedException
	{
		boolean flag = ((b) screen).getDftlPwdStatus();
		for (int i = 0; i < 100 && flag != expected; i++) {
			Thread.sleep(100);
			flag = ((b) screen).getDftlPwdStatus();
		}
		return flag;
	}

	/** With the device holding the default password, sets the flag through Identification. */
	public static void seen() throws InterruptedException
	{
		Thinlet identification = ScreenFixture.open("Identification.IdentificationHandlerThinlet");
		boolean flag = waitFlag(identification, true);
		ScreenFixture.close(identification);
		if (!flag)
			throw new AssertionError("Identification did not see the default password in register 600");
	}
}
