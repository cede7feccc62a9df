package com.belsaria.applet;

import static com.belsaria.applet.ScreenFixture.device;
import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.belsaria.mbdiag.DiagPacket;
import com.belsaria.mbdiag.EthernetPortDiagnostic;
import com.belsaria.mbdiag.SnmpDiagnostic;
import com.belsaria.modbus.poller.PollEvent;

import standin.Device;

public class ModbusCommClientTest
{
	private ModbusCommClient client;
	/**
	 * Listener calls come from poll threads while the test thread waits in next(), so a blocking
	 * queue hands the events over.
	 */
	private final BlockingQueue<PropertyChangeEvent> events = new LinkedBlockingQueue<PropertyChangeEvent>();

	private void connect()
	{
		client = new ModbusCommClient();
		client.setHost("127.0.0.1");
		client.connect();
		client.addListener(events::add);
	}

	@After
	public void stop()
	{
		if (client != null)
			client.stopPolling();
	}

	private static Vector request(int start, long... values)
	{
		// request(3001, 0x1234, 65535) gives [1, 3001, 2, {0x1234, 65535}]: the leading 1, the
		// start register, the count of values and the values.
		return new Vector(Arrays.asList(1, start, values.length, values));
	}

	/** The next event with the given name, skipping others; fails after 5 s. */
	private PropertyChangeEvent next(String name) throws InterruptedException
	{
		// The 5 s limit applies to each wait, so it starts again after every skipped event; a null
		// from poll ends the loop and fails.
		for (PropertyChangeEvent e; (e = events.poll(5, TimeUnit.SECONDS)) != null; )
			if (e.getPropertyName().equals(name))
				return e;
		fail("no " + name + " event");
		return null;
	}

	@Test
	public void readsAndWritesRegisters() throws Exception
	{
		Device d = device("reg 3000 7 8 9");
		connect();
		assertArrayEquals(new long[] {7, 8, 9}, (long[]) client.invoke("getConf", request(3000, 0, 0, 0)));
		// saveConf returns the count written, 2; register 3000 keeps 7 because the write starts at
		// 3001.
		assertEquals(2, client.invoke("saveConf", request(3001, 0x1234, 65535)));
		assertEquals(0x1234, d.getRegister(3001));
		assertEquals(65535, d.getRegister(3002));
		assertEquals(7, d.getRegister(3000));
	}

	/** As the port diagnostic screen resets: a raw request, then register and raw polls side by side. */
	@Test
	public void pollsFireValuesWithTheirRequestUntilStopped() throws Exception
	{
		// hex(42, 0x22) makes 42 bytes of 0x22 for port 2; the test expects bytes 0-39 zeroed by
		// the reset and bytes 40-41 still 0x2222.
		device("reg 3000 7 8", "reg 3100 9",
				"diag 2 0 " + hex(42, 0x11), "diag 2 2 " + hex(42, 0x22), "reset 3 2 0 39");
		connect();
		EthernetPortDiagnostic port = new EthernetPortDiagnostic();
		port.setPort(2);
		port.setSlot(1);
		// The reset comes before any poll, so the raw poll's first reply already shows port 2's
		// zeroed counters.
		assertTrue(client.writeRegisterBytes(1, port.getData()) >= 0);

		// Timer threads of earlier tests may still be alive, so only new ones count.
		List<Thread> before = timerThreads();
		client.startPolling("READ_REGISTERS", request(3000, 0, 0), 50);
		client.startPolling("READ_REGISTERS", request(3100, 0), 50);
		client.startRawPolling("READ_REGISTERS", 0, port.getHeader(), 50);
		boolean low = false, high = false, raw = false;
		while (!(low && high && raw)) {
			PropertyChangeEvent e = next("VALUE");
			// VALUE carries the PollEvent as old value and the data as new value; a raw poll's
			// start register is 0, so it takes the last branch.
			PollEvent poll = (PollEvent) e.getOldValue();
			if (poll.getStartRegister() == 3000) {
				assertArrayEquals(new long[] {7, 8}, (long[]) e.getNewValue());
				low = true;
			}
			else if (poll.getStartRegister() == 3100) {
				assertArrayEquals(new long[] {9}, (long[]) e.getNewValue());
				high = true;
			}
			else {
				byte[] reply = (byte[]) e.getNewValue();
				assertArrayEquals(port.getHeader(), Arrays.copyOf(reply, 8));
				port.setBuffer(reply);
				// port 2's own counters were reset; the link speed (bytes 40-41) was not
				assertEquals(0, port.getNumber(EthernetPortDiagnostic.LATE_COLLISIONS));
				assertEquals(0x2222, port.getNumber(EthernetPortDiagnostic.LINK_SPEED));
				raw = true;
			}
		}

		List<Thread> timers = timerThreads();
		timers.removeAll(before);
		assertEquals(3, timers.size());
		client.stopPolling();
		for (Thread t : timers) {
			t.join(3000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void exceptionOrNoAnswerGivesErrorAndGetConfThrows() throws Exception
	{
		Device d = device("reg 3000 7");
		connect();
		// exception answers: a read past the last register, a diagnostic the device lacks
		try {
			// Two registers from 65535 run past the last address, so the device answers with an
			// exception.
			client.invoke("getConf", request(65535, 0, 0));
			fail("getConf of an exception answer returned");
		}
		catch (Exception expected) {
		}
		DiagPacket snmp = new SnmpDiagnostic();
		// The device data holds no diagnostic 6, so the direct request gives -1 and the raw poll
		// an ERROR.
		assertEquals(-1, client.writeRegisterBytes(1, snmp.getHeader()));
		client.startRawPolling("READ_REGISTERS", 1, snmp.getHeader(), 50);
		next("ERROR");
		client.stopPolling();

		// no answer: the connection is closed on each request
		d.setAnswering(false);
		try {
			client.invoke("getConf", request(3000, 0));
			fail("getConf without an answer returned");
		}
		catch (Exception expected) {
		}
		events.clear();
		client.startPolling("READ_REGISTERS", request(3000, 0), 50);
		next("ERROR");
		client.stopPolling();

		// the next request connects again
		d.setAnswering(true);
		assertArrayEquals(new long[] {7}, (long[]) client.invoke("getConf", request(3000, 0)));
	}

	private static String hex(int n, int b)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++)
			s.append(String.format("%02x ", b));
		return s.toString();
	}

	private static List<Thread> timerThreads()
	{
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Thread-LiteTimer"))
				list.add(t);
		return list;
	}
}
