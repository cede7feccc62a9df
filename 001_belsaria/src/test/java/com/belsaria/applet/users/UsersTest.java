/*
 * Drives the users screen for three device users with privilege letters S, G and R. It checks that
 * selecting a row fills the form, and that update, add and delete change the list the device
 * returns for USER+READ.
 */
package com.belsaria.applet.users;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class UsersTest
{
	@Test
	public void listsUsersAndButtonsAddUpdateDelete() throws Exception
	{
		device("user admin S", "user operator G", "user guest R");
		UsersHandlerThinlet screen = (UsersHandlerThinlet) open("users.UsersHandlerThinlet");
		assertEquals(new HashSet<String>(Arrays.asList("admin", "operator", "guest")), rows(screen));

		// Rows are compared as a set, so the guest row is searched for by name.
		int guest = 0;
		while (!text(screen, "row" + guest).equals("guest"))
			guest++;
		screen.setInteger(screen.find("userList"), "selected", guest);
		screen.selectRow();
		assertEquals("guest", text(screen, "uname"));
		// guest's letter R shows as the userp box selected.
		assertTrue(screen.getBoolean(screen.find("userp"), "selected"));

		screen.setBoolean(screen.find("supervisorp"), "selected", true);
		screen.updateUser();
		// Selecting supervisorp turns guest's letter into S, and selecting operatorp for a new
		// user gives G.
		assertTrue(cgi("USER+READ").contains("&guest=S"));
		assertEquals("Successful update.", text(screen, "errormsg"));
		screen.actionConfirmError();

		screen.setString(screen.find("uname"), "text", "tech");
		screen.setBoolean(screen.find("operatorp"), "selected", true);
		screen.addUser();
		assertTrue(cgi("USER+READ").contains("&tech=G"));
		assertTrue(rows(screen).contains("tech"));

		screen.setString(screen.find("uname"), "text", "admin");
		screen.deleteUser();
		assertFalse(cgi("USER+READ").contains("&admin="));
		assertEquals(new HashSet<String>(Arrays.asList("operator", "guest", "tech")), rows(screen));
		close(screen);
	}
}
