/*
 * Checks that the password screen writes a valid new password to register 600. It also checks that
 * the screen rejects a wrong login name, a wrong old password, a mismatched confirmation, and a
 * new password that is not exactly four digits, writing nothing in those cases.
 */
package com.belsaria.applet.password;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Device;
import thinlet.Thinlet;

public class PasswordScreenTest
{
	@Test
	public void writesTheNewPasswordToRegister600() throws Exception
	{
		device("reg 600 0");
		Thinlet screen = open("password.PasswordHandlerThinlet");
		// The old password 0000 matches the 0 in register 600 written as four digits.
		apply(screen, "USER", "0000", "1234", "1234");
		assertEquals("Successful update.", text(screen, "errormsg"));
		assertEquals(1234, waitRegister(600, 1234));
		close(screen);
	}

	@Test
	public void checksUserOldPasswordAndNewPassword() throws Exception
	{
		Device device = device("reg 600 42");
		Thinlet screen = open("password.PasswordHandlerThinlet");
		// the old password is register 600 as four digits, once the screen has read it
		String message = null;
		// Until the screen has read 42, the old password 0042 does not match, so Apply is retried
		// until the empty new password is reported instead.
		for (int i = 0; i < 100 && !"Password Empty".equals(message); i++) {
			Thread.sleep(100);
			message = apply(screen, "USER", "0042", "", "");
		}
		assertEquals("Password Empty", message);
		assertEquals("Incorrect LoginID or Password", apply(screen, "ADMIN", "0042", "1234", "1234"));
		assertEquals("Incorrect LoginID or Password", apply(screen, "USER", "4321", "1234", "1234"));
		// 0000 no longer matches once register 600 holds 42.
		assertEquals("Incorrect LoginID or Password", apply(screen, "USER", "0000", "1234", "1234"));
		assertEquals("Confirm Password Fail", apply(screen, "USER", "0042", "1234", "1243"));
		assertEquals("Password Range Fail (0000 - 9999)!", apply(screen, "USER", "0042", "123", "123"));
		assertEquals("Password Range Fail (0000 - 9999)!", apply(screen, "USER", "0042", "12345", "12345"));
		assertEquals("Password Range Fail (0000 - 9999)!", apply(screen, "USER", "0042", "12a4", "12a4"));
		// None of the rejected attempts wrote to register 600.
		assertEquals(42, device.getRegister(600));
		close(screen);
	}

	/** Fills the fields, presses Apply and returns the message shown. */
	private static String apply(Thinlet screen, String name, String oldpwd, String newpwd, String cnfpwd)
	{
		// The fields are set directly, off the event thread, before the Apply action reads them.
		screen.setString(screen.find("name"), "text", name);
		screen.setString(screen.find("oldpwd"), "text", oldpwd);
		screen.setString(screen.find("newpwd"), "text", newpwd);
		screen.setString(screen.find("cnfpwd"), "text", cnfpwd);
		((PasswordHandlerThinlet) screen).actionApply();
		return text(screen, "errormsg");
	}
}
