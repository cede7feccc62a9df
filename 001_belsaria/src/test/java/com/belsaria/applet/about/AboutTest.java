/*
 * Opens the about screen with unitId 255 and unitIdProduct 3, and checks that the product fields
 * show identification strings 0-2 of unit 3 while the module fields show those of the "*" id
 * lines.
 */
package com.belsaria.applet.about;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import thinlet.Thinlet;

public class AboutTest
{
	@Test
	public void showsProductIdentificationAndModuleRevision() throws Exception
	{
		device("id * 0 Belsaria", "id * 1 ETH-COM", "id * 2 V2.4",
				"id 3 0 Maker", "id 3 1 MMC-250", "id 3 2 V3.1");
		// The unit 3 lines differ from the "*" lines, so each field shows which lines it was read
		// from.
		Thinlet screen = open("about.AboutHandlerThinlet", "unitId=255", "unitIdProduct=3");
		assertEquals("Maker", waitText(screen, "vendornamep", "Maker"));
		assertEquals("MMC-250", text(screen, "productcodep"));
		assertEquals("V3.1", text(screen, "vendoridp"));
		assertEquals("V2.4", text(screen, "vendoridc"));
		assertEquals("Belsaria", text(screen, "vendornamec"));
		assertEquals("ETH-COM", text(screen, "productcodec"));
		close(screen);
	}
}
