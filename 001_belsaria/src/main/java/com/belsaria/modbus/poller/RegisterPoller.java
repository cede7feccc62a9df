package com.belsaria.modbus.poller;

import com.belsaria.common.poller.LiteTimer;
import com.belsaria.common.poller.TimerListener;
import com.belsaria.modbus.ModbusMaster;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.EventObject;

/**
 * Runs one request, a register read or a raw PDU, on each tick of its timer, and fires
 * "VALUE" with a PollEvent, or "COM_ERROR" (the device answered with an exception or garbage)
 * or "NO_CONNECTION" (no TCP connection, or no answer in time). The PollEvent is the new value.
 */
public class RegisterPoller implements TimerListener
{
	private int unitId;
	private String requestType;
	private int start;
	private int count;
	private byte[] pdu;
	private int len;
	private boolean raw;
	private ModbusMaster master;
	private LiteTimer timer;
	private long period;
	private long lastPoll;
	private volatile boolean stopped;
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public RegisterPoller(int unitId) {
		this(unitId, unitId);
	}

	/**
	 * Requests go to unitId, or to defaultUnitId if unitId is 0.
	 */
	public RegisterPoller(int defaultUnitId, int unitId) {
		this.unitId = (unitId == 0) ? defaultUnitId : unitId;
	}

	public synchronized void setReadRequest(String requestType, int start, int count) {
		this.requestType = requestType;
		this.start = start;
		this.count = count;
		this.pdu = ModbusMaster.readRequest(start, count);
		this.len = pdu.length;
		this.raw = false;
	}

	/**
	 * Polls with the first len bytes of pdu. The array is read at each poll, so later
	 * changes to it reach the next poll.
	 */
	public synchronized void setRawRequest(String requestType, byte[] pdu, int len) {
		this.requestType = requestType;
		this.start = 0;
		this.pdu = pdu;
		this.len = len;
		this.raw = true;
	}

	public synchronized void setMaster(ModbusMaster master) {
		this.master = master;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Polls on each tick of timer.
	 */
	public synchronized void setTimer(LiteTimer timer) {
		this.timer = timer;
		timer.addListener(this);
	}

	/**
	 * The shortest time in ms between two polls: a tick that comes sooner is skipped.
	 */
	public synchronized void setPeriod(long period) {
		this.period = period;
	}

	/**
	 * Stops polling, and stops the timer.
	 */
	public void stop() {
		LiteTimer t;
		synchronized (this) {
			stopped = true;
			t = timer;
		}
		if (t != null) {
			t.removeListener(this);
			t.stop();
		}
	}

	public void timerFired(EventObject event) {
		ModbusMaster m;
		byte[] request;
		int n;
		synchronized (this) {
			long now = System.currentTimeMillis();
			if (stopped || master == null || pdu == null || now - lastPoll < period)
				return;
			lastPoll = now;
			m = master;
			request = pdu;
			n = len;
		}
		String name = "COM_ERROR";
		Object registerData = null;
		byte[] data = null;
		try {
			byte[] reply = m.sendRequest(unitId, request, n);
			if (reply != null && reply[0] == request[0]) {
				if (raw) {
					registerData = reply;
				}
				else {
					long[] values = new long[count];
					if (ModbusMaster.readReply(reply, count, values) >= 0)
						registerData = values;
				}
				if (registerData != null) {
					name = "VALUE";
					data = reply;
				}
			}
		}
		catch (IOException ex) {
			name = "NO_CONNECTION";
		}
		if (!stopped)
			changeSupport.firePropertyChange(name, null,
					new PollEvent(unitId, requestType, start, registerData, data));
	}
}
