package com.belsaria.modbus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Modbus/TCP master on port 502 of the host. It connects at the first request and again at the
 * first request after a disconnect. All requests are synchronized on the master, so requests
 * from several poll threads never mix their frames.
 */
public class ModbusMaster
{
	public static final int PORT = 502;
	/** Connect and reply timeout in ms, so that a device that does not answer gives an error. */
	public static final int TIMEOUT = 2000;

	private String host;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private int transactionId = 0;

	public synchronized void setHost(String host) {
		disconnect();
		this.host = host;
	}

	public synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			}
			catch (IOException ex) {
			}
			socket = null;
		}
	}

	/**
	 * Sends the first len bytes of pdu to a unit and returns the whole reply PDU, an exception
	 * reply included. Returns null if the answer is not a Modbus/TCP reply to this request.
	 * Throws IOException if there is no connection or no answer in time. In both cases the
	 * connection is closed.
	 */
	public synchronized byte[] sendRequest(int unit, byte[] pdu, int len) throws IOException {
		try {
			if (socket == null) {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(host, PORT), TIMEOUT);
				s.setSoTimeout(TIMEOUT);
				s.setTcpNoDelay(true);
				in = new DataInputStream(s.getInputStream());
				out = s.getOutputStream();
				socket = s;
			}
			int id = transactionId = (transactionId + 1) & 0xffff;
			byte[] frame = new byte[7 + len];
			frame[0] = (byte) (id >> 8);
			frame[1] = (byte) id;
			frame[4] = (byte) ((len + 1) >> 8);
			frame[5] = (byte) (len + 1);
			frame[6] = (byte) unit;
			System.arraycopy(pdu, 0, frame, 7, len);
			out.write(frame);
			out.flush();

			byte[] header = new byte[7];
			in.readFully(header);
			int length = ((header[4] & 0xff) << 8) | (header[5] & 0xff);
			if ((((header[0] & 0xff) << 8) | (header[1] & 0xff)) != id
					|| header[2] != 0 || header[3] != 0 || length < 2 || length > 254) {
				disconnect();
				return null;
			}
			byte[] reply = new byte[length - 1];
			in.readFully(reply);
			return reply;
		}
		catch (IOException ex) {
			disconnect();
			throw ex;
		}
	}

	/**
	 * The PDU of a read of count holding registers from start (function 3).
	 */
	public static byte[] readRequest(int start, int count) {
		return new byte[] { 3, (byte) (start >> 8), (byte) start, (byte) (count >> 8), (byte) count };
	}

	/**
	 * Puts the registers of a function 3 reply into values. Returns count, or -1 if the reply
	 * is not the answer to a read of count registers.
	 */
	public static int readReply(byte[] reply, int count, long[] values) {
		if (reply == null || reply[0] != 3 || reply.length != 2 + 2 * count
				|| (reply[1] & 0xff) != 2 * count)
			return -1;
		for (int i = 0; i < count && i < values.length; i++)
			values[i] = ((reply[2 + 2 * i] & 0xff) << 8) | (reply[3 + 2 * i] & 0xff);
		return count;
	}

	/**
	 * Reads count holding registers from start into values (function 3).
	 * Returns count, or -1 on failure.
	 */
	public int readRegisters(int unit, int start, int count, long[] values) {
		try {
			return readReply(sendRequest(unit, readRequest(start, count), 5), count, values);
		}
		catch (IOException ex) {
			return -1;
		}
	}

	/**
	 * Writes count registers from values at start (function 16).
	 * Returns count, or -1 on failure.
	 */
	public int writeRegisters(int unit, int start, int count, long[] values) {
		byte[] pdu = new byte[6 + 2 * count];
		pdu[0] = 0x10;
		pdu[1] = (byte) (start >> 8);
		pdu[2] = (byte) start;
		pdu[3] = (byte) (count >> 8);
		pdu[4] = (byte) count;
		pdu[5] = (byte) (2 * count);
		for (int i = 0; i < count; i++) {
			pdu[6 + 2 * i] = (byte) (values[i] >> 8);
			pdu[7 + 2 * i] = (byte) values[i];
		}
		try {
			byte[] reply = sendRequest(unit, pdu, pdu.length);
			if (reply == null || reply.length != 5 || reply[0] != 0x10)
				return -1;
			return count;
		}
		catch (IOException ex) {
			return -1;
		}
	}

	/**
	 * Sends the first len bytes of pdu, a ready request PDU, to a unit, and copies as much of
	 * the reply PDU as fits into reply. Returns the length of the reply PDU, or -1 on failure
	 * or an exception reply.
	 */
	public int writeBytes(int unit, int len, byte[] pdu, byte[] reply) {
		try {
			byte[] answer = sendRequest(unit, pdu, len);
			if (answer == null || answer[0] != pdu[0])
				return -1;
			System.arraycopy(answer, 0, reply, 0, Math.min(answer.length, reply.length));
			return answer.length;
		}
		catch (IOException ex) {
			return -1;
		}
	}
}
