/*
 * Checks the fault-code and warning-code text lookups of BaseHandlerThinlet. Known codes map to
 * fixed English texts, several codes share one text, and unknown codes give an empty string. The
 * warning texts equal the fault texts for every code from -1 to 600 except 10.
 */
package com.belsaria.applet;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.Vector;

import org.junit.Test;

public class FaultWarnTextTest
{
	/**
	 * The overridden methods do nothing, so the screen is built only to call the two text lookups.
	 */
	private final BaseHandlerThinlet screen = new BaseHandlerThinlet() {
		public void convertResult() {}
		public void displayResult() {}
		public void longArrayToStrings(long[] sl) {}
		public boolean isValidConfiguration() { return true; }
		public Vector getParams() { return null; }
		public void propertyChange(PropertyChangeEvent evt) {}
	};

	@Test
	public void faultCodesToText()
	{
		assertEquals("Ground Current", screen.getFaultString(3));
		assertEquals("Thermal Overload", screen.getFaultString(4));
		assertEquals("Over Power Factor", screen.getFaultString(32));
		assertEquals("Network Port Configuration", screen.getFaultString(555));
		for (int code : new int[] {55, 56, 57, 58})
			assertEquals("Controller Internal", screen.getFaultString(code));
		for (int code : new int[] {100, 102, 104})
			assertEquals("Network Port Internal", screen.getFaultString(code));
		assertEquals("Internal Link", screen.getFaultString(13));
		assertEquals("Internal Link", screen.getFaultString(101));
		// Negative codes, zero, and codes lying between the listed ones all give the empty string.
		for (int code : new int[] {-1, 0, 1, 2, 9, 14, 37, 103, 556})
			assertEquals("", screen.getFaultString(code));
	}

	@Test
	public void warningTextsAreTheFaultTextsSaveCode10()
	{
		assertEquals("Test", screen.getFaultString(10));
		assertEquals("HMI Com Loss", screen.getWarnString(10));
		for (int code = -1; code <= 600; code++)
			if (code != 10)
				assertEquals("code " + code, screen.getFaultString(code), screen.getWarnString(code));
	}
}
