/*
 * Drives the password screen for device user admin with password secret1. It checks that apply
 * changes the stored password, and that an empty or unconfirmed new password only shows its
 * message.
 */
package com.belsaria.applet.password;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordTest
{
	/**
	 * Fills all four fields before any action, so each test starts from a known user, current
	 * password and new password pair.
	 */
	private static PasswordHandlerThinlet openScreen(String name, String oldpwd, String newpwd, String cnfpwd) throws Exception
	{
		device("wuser admin secret1");
		PasswordHandlerThinlet screen = (PasswordHandlerThinlet) open("password.PasswordHandlerThinlet");
		screen.setString(screen.find("name"), "text", name);
		screen.setString(screen.find("oldpwd"), "text", oldpwd);
		screen.setString(screen.find("newpwd"), "text", newpwd);
		screen.setString(screen.find("cnfpwd"), "text", cnfpwd);
		return screen;
	}

	@Test
	public void applyChangesThePassword() throws Exception
	{
		PasswordHandlerThinlet screen = openScreen("admin", "secret1", "new1", "new1");
		screen.actionApply();
		assertTrue(cgi("WUSER+READ").contains("&admin=new1"));
		assertEquals("Successful update.", text(screen, "errormsg"));
		screen.actionConfirmError();
		assertNull(screen.find("errormsg"));
		close(screen);
	}

	@Test
	public void emptyOrUnconfirmedNewPasswordShowsItsMessage() throws Exception
	{
		PasswordHandlerThinlet screen = openScreen("admin", "secret1", "", "");
		screen.actionApply();
		assertEquals("New password empty", text(screen, "errormsg"));
		screen.actionConfirmError();

		screen.setString(screen.find("newpwd"), "text", "new1");
		screen.setString(screen.find("cnfpwd"), "text", "new2");
		screen.actionApply();
		// This wording differs from the hidden user screen's, which ends with "new password".
		assertEquals("Confirm password not equal to password", text(screen, "errormsg"));
		screen.actionConfirmError();
		// After both failures the device still holds the original password.
		assertTrue(cgi("WUSER+READ").contains("&admin=secret1"));
		close(screen);
	}
}
