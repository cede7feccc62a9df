// Stand-in for the motor-management device (issue 7): one program on 127.0.0.1 that answers
// Modbus/TCP on port 502 (functions 3, 16, 43/14 device identification, 8 sub-function 0x16
// diagnostics) and HTTP on port 80 (/cgi-bin/hello?submit=... as the screens send it, and
// /system.log), from the state in a plain data file (format: see stubs/device.txt).
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Device
{
	private final int[] registers = new int[65536];
	private final Map<String, String> ids = new HashMap<>();           // "unit/object" or "*/object"
	private final Map<String, byte[]> diags = new HashMap<>();         // "code/port"
	private final List<int[]> resets = new ArrayList<>();              // resetCode, code, from, to
	private final Map<String, String> users = new LinkedHashMap<>();   // name -> permission
	private final Map<String, String> wusers = new LinkedHashMap<>();  // name -> password
	private final Map<String, String> snmp = new LinkedHashMap<>();
	private final StringBuilder log = new StringBuilder();
	private final List<ServerSocket> servers = new ArrayList<>();
	private final Set<Socket> open = new HashSet<>();
	private final List<Thread> acceptors = new ArrayList<>();
	private volatile boolean answering = true;

	public static void main(String[] args) throws Exception
	{
		Device device = new Device(new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8));
		device.start();
		System.out.println("device on 127.0.0.1:502 (Modbus/TCP) and 127.0.0.1:80 (HTTP), data " + args[0]);
		Thread.currentThread().join();
	}

	public Device(Reader data)
	{
		int no = 0;
		String line = null;
		try
		{
			BufferedReader in = new BufferedReader(data);
			while ((line = in.readLine()) != null)
			{
				no++;
				String t = line.trim();
				if (t.isEmpty() || t.startsWith("#"))
					continue;
				String kind = t.split("\\s+")[0];
				// a trailing "# comment" is allowed except on lines that carry free text
				if (!kind.equals("id") && !kind.equals("snmp") && !kind.equals("log") && t.indexOf('#') > 0)
					t = t.substring(0, t.indexOf('#')).trim();
				String[] w = t.split("\\s+");
				switch (kind)
				{
				case "reg":
					int address = num(w[1]);
					if (w.length < 3)
						throw new IllegalArgumentException("no value");
					for (int i = 2; i < w.length; i++)
						registers[address + i - 2] = num(w[i]) & 0xFFFF;
					break;
				case "id":
					ids.put(w[1] + "/" + num(w[2]), rest(t, 3));
					break;
				case "diag":
					diags.put(num(w[1]) + "/" + num(w[2]), hex(rest(t, 3)));
					break;
				case "reset":
					resets.add(new int[] {num(w[1]), num(w[2]), num(w[3]), num(w[4])});
					break;
				case "user":
					users.put(w[1], w[2]);
					break;
				case "wuser":
					wusers.put(w[1], w[2]);
					break;
				case "snmp":
					snmp.put(w[1], rest(t, 2));
					break;
				case "log":
					log.append(rest(t, 1)).append('\n');
					break;
				default:
					throw new IllegalArgumentException("unknown kind " + kind);
				}
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (RuntimeException e)
		{
			throw new IllegalArgumentException("data line " + no + ": " + line, e);
		}
	}

	/** Binds 127.0.0.1:502 and 127.0.0.1:80 and serves each connection on its own daemon thread. */
	public void start() throws IOException
	{
		listen(502, true);
		listen(80, false);
	}

	public void stop()
	{
		synchronized (open)
		{
			for (ServerSocket s : servers)
				close(s);
			for (Socket s : open)
				close(s);
			servers.clear();
			open.clear();
		}
		// a listening socket is closed only once its accept call has returned: wait for that,
		// so that the next start can bind the ports
		for (Thread t : acceptors)
			try
			{
				t.join(1000);
			}
			catch (InterruptedException e)
			{
			}
		acceptors.clear();
	}

	public synchronized int getRegister(int address)
	{
		return registers[address];
	}

	public synchronized void setRegister(int address, int value)
	{
		registers[address] = value & 0xFFFF;
	}

	/** false: each request is read and its connection closed without a reply. */
	public void setAnswering(boolean answering)
	{
		this.answering = answering;
	}

	private void listen(final int port, final boolean modbus) throws IOException
	{
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		synchronized (open)
		{
			servers.add(server);
		}
		acceptors.add(daemon(() -> {
			try
			{
				while (true)
				{
					final Socket s = server.accept();
					synchronized (open)
					{
						open.add(s);
					}
					daemon(() -> {
						try
						{
							s.setTcpNoDelay(true);
							if (modbus)
								serveModbus(s);
							else
								serveHttp(s);
						}
						catch (IOException e)
						{
						}
						finally
						{
							close(s);
							synchronized (open)
							{
								open.remove(s);
							}
						}
					});
				}
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}));
	}

	// ---- Modbus/TCP

	private void serveModbus(Socket s) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		OutputStream out = s.getOutputStream();
		byte[] mbap = new byte[7];
		while (true)
		{
			in.readFully(mbap);
			int length = u16(mbap, 4) - 1;
			if (length < 1 || length > 300)
				return;
			byte[] pdu = new byte[length];
			in.readFully(pdu);
			if (!answering)
				return;
			byte[] reply = answer(mbap[6] & 0xFF, pdu);
			// transaction id and unit id echoed, protocol 0; the frame goes out in one write
			byte[] frame = new byte[7 + reply.length];
			frame[0] = mbap[0];
			frame[1] = mbap[1];
			frame[4] = (byte)((reply.length + 1) >> 8);
			frame[5] = (byte)(reply.length + 1);
			frame[6] = mbap[6];
			System.arraycopy(reply, 0, frame, 7, reply.length);
			out.write(frame);
			out.flush();
		}
	}

	private synchronized byte[] answer(int unit, byte[] pdu)
	{
		int fc = pdu[0] & 0xFF;
		String what = "function " + fc;
		byte[] reply;
		if (fc == 3 && pdu.length >= 5)
		{
			int start = u16(pdu, 1), count = u16(pdu, 3);
			what = "read " + start + " x " + count;
			if (count < 1 || count > 125)
				reply = exception(fc, 3);
			else if (start + count > 65536)
				reply = exception(fc, 2);
			else
			{
				reply = new byte[2 + 2 * count];
				reply[0] = 3;
				reply[1] = (byte)(2 * count);
				for (int i = 0; i < count; i++)
				{
					reply[2 + 2 * i] = (byte)(registers[start + i] >> 8);
					reply[3 + 2 * i] = (byte)registers[start + i];
				}
			}
		}
		else if (fc == 16 && pdu.length >= 6)
		{
			int start = u16(pdu, 1), count = u16(pdu, 3);
			what = "write " + start + " x " + count;
			if (count < 1 || count > 123 || (pdu[5] & 0xFF) != 2 * count || pdu.length < 6 + 2 * count)
				reply = exception(fc, 3);
			else if (start + count > 65536)
				reply = exception(fc, 2);
			else
			{
				for (int i = 0; i < count; i++)
					registers[start + i] = u16(pdu, 6 + 2 * i);
				what += " =" + values(start, count);
				reply = Arrays.copyOf(pdu, 5);
			}
		}
		else if (fc == 0x2B && pdu.length >= 4 && (pdu[1] & 0xFF) == 0x0E)
		{
			int first = pdu[3] & 0xFF;
			what = "identification code " + pdu[2] + " from object " + first;
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			// function, MEI, read code, conformity (basic), more follows, next object id, count
			r.write(0x2B);
			r.write(0x0E);
			r.write(1);
			// Conformity level 1 (basic) and, on the next line, more-follows 0 are fixed here,
			// where the Modbus specification lets a device report higher levels and split a long
			// answer over several requests.
			r.write(1);
			r.write(0);
			r.write(0);
			r.write(0);
			int count = 0;
			// Only the basic objects 0 to 2 are served, and one missing from the data is skipped,
			// although the specification makes all three basic objects mandatory.
			for (int obj = first; obj <= 2; obj++)
			{
				String text = ids.containsKey(unit + "/" + obj) ? ids.get(unit + "/" + obj) : ids.get("*/" + obj);
				if (text == null)
					continue;
				byte[] b = text.getBytes(StandardCharsets.UTF_8);
				r.write(obj);
				r.write(Math.min(b.length, 200));
				r.write(b, 0, Math.min(b.length, 200));
				count++;
			}
			reply = r.toByteArray();
			reply[6] = (byte)count;
			// Only read code 1 (basic stream) is answered; codes 2, 3 and 4 (regular, extended and
			// individual access), which Modbus defines, get exception 3 here.
			if (pdu[2] != 1)
				reply = exception(fc, 3);
			else if (count == 0)
				reply = exception(fc, 2);
		}
		else if (fc == 8 && pdu.length >= 8 && u16(pdu, 1) == 0x16)
		{
			int code = pdu[5] & 0xFF, port = pdu[7] & 0xFF;
			byte[] header = Arrays.copyOf(pdu, code < 128 ? 8 : 10);
			what = "diagnostic code " + code + " port " + port;
			boolean reset = false;
			for (int[] r : resets)
				if (r[0] == code && pdu.length >= header.length)
				{
					byte[] p = payload(r[1], port, true);
					for (int i = r[2]; p != null && i <= r[3] && i < p.length; i++)
						p[i] = 0;
					reset = true;
				}
			byte[] p = payload(code, port, false);
			if (pdu.length < header.length)
				reply = exception(fc, 3);
			else if (reset)
			{
				what += " (reset)";
				reply = header;
			}
			else if (p == null)
				reply = exception(fc, 2);
			else
			{
				reply = Arrays.copyOf(header, header.length + 2 + p.length);
				reply[header.length] = (byte)(p.length >> 8);
				reply[header.length + 1] = (byte)p.length;
				System.arraycopy(p, 0, reply, header.length + 2, p.length);
			}
		}
		else
			reply = exception(fc, 1);
		System.out.println("modbus unit " + unit + ": " + what
			+ ((reply[0] & 0x80) != 0 ? " -> exception " + reply[1] : ""));
		return reply;
	}

	/** The payload of a code for a port, else for port 0; own: a port-0 fallback is copied to the port first. */
	private byte[] payload(int code, int port, boolean own)
	{
		byte[] p = diags.get(code + "/" + port);
		if (p == null && diags.containsKey(code + "/0"))
		{
			p = diags.get(code + "/0");
			if (own)
				diags.put(code + "/" + port, p = p.clone());
		}
		return p;
	}

	private static byte[] exception(int fc, int code)
	{
		return new byte[] {(byte)(fc | 0x80), (byte)code};
	}

	private String values(int start, int count)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < count; i++)
			b.append(' ').append(registers[start + i]);
		return b.toString();
	}

	// ---- HTTP

	private void serveHttp(Socket s) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine(), header;
		if (request == null)
			return;
		while ((header = in.readLine()) != null && !header.isEmpty())
			;
		if (!answering)
			return;
		// "GET <target> HTTP/1.1"; the target may hold spaces, as nothing is URL-encoded
		int from = request.indexOf(' ') + 1, to = request.lastIndexOf(" HTTP/");
		String target = request.substring(from, to > from ? to : request.length());
		String body = http(target);
		String head = body == null ? "HTTP/1.0 404 Not Found\r\n" : "HTTP/1.0 200 OK\r\n";
		if (body == null)
			body = "not found\n";
		byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
		head += "Content-Type: " + (target.equals("/system.log") ? "text/plain" : "text/html")
			+ "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n";
		OutputStream out = s.getOutputStream();
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(b);
		out.flush();
	}

	/** The reply body for a target, or null (404). */
	private synchronized String http(String target)
	{
		if (target.equals("/system.log"))
		{
			System.out.println("http " + target);
			return log.toString();
		}
		if (!target.startsWith("/cgi-bin/hello?"))
		{
			System.out.println("http " + target + " -> 404");
			return null;
		}
		Map<String, String> q = new LinkedHashMap<>();
		for (String kv : target.substring(target.indexOf('?') + 1).split("&"))
		{
			int e = kv.indexOf('=');
			q.put(e < 0 ? kv : kv.substring(0, e), e < 0 ? "" : kv.substring(e + 1));
		}
		String submit = q.containsKey("submit") ? q.remove("submit").replace('+', ' ') : "";
		String name = q.containsKey("uname") ? q.get("uname") : "", perm = q.get("permission");
		String upwd = q.get("upwd"), newpwd = q.containsKey("newpwd") ? q.get("newpwd") : "";
		String reply;
		boolean ok;
		switch (submit)
		{
		case "USER READ":
			reply = reply("user", users);
			break;
		case "USER ADD":
		case "USER UPDATE":
			ok = !name.isEmpty() && users.containsKey(name) == submit.endsWith("UPDATE")
				&& ("S".equals(perm) || "G".equals(perm) || "R".equals(perm));
			if (ok)
				users.put(name, perm);
			reply = result(ok);
			break;
		case "USER DELETE":
			reply = result(users.remove(name) != null);
			break;
		case "WUSER READ":
			reply = reply("wuser", wusers);
			break;
		case "WUSER ADD":
			ok = !name.isEmpty() && !wusers.containsKey(name) && upwd != null && !upwd.isEmpty();
			if (ok)
				wusers.put(name, upwd);
			reply = result(ok);
			break;
		case "WUSER UPDATE":
			reply = result(changePassword(name, upwd, newpwd));
			break;
		case "WUSER DELETE":
			reply = result(wusers.remove(name) != null);
			break;
		case "PWD WRITE":
			reply = result(changePassword(q.containsKey("name") ? q.get("name") : "", q.get("oldpwd"), newpwd));
			break;
		case "READ SNMP":
			reply = reply("snmp", snmp);
			break;
		case "WRITE SNMP":
			snmp.putAll(q);
			reply = result(true);
			break;
		case "FILE READ":
		case "FILE DELETE":
			ok = "system.log".equals(q.get("filename"));
			if (ok && submit.endsWith("DELETE"))
				log.setLength(0);
			reply = result(ok);
			break;
		default:
			reply = result(false);
		}
		System.out.println("http " + target + " -> " + reply);
		return "<html><body>" + reply + "</body></html>\n";
	}

	/** One line "tag&k=v&k=v": the screens drop the first token and keep the pairs. */
	private static String reply(String tag, Map<String, String> pairs)
	{
		StringBuilder b = new StringBuilder(tag);
		for (Map.Entry<String, String> e : pairs.entrySet())
			b.append('&').append(e.getKey()).append('=').append(e.getValue());
		return b.toString();
	}

	/** Sets a new, non-empty password for a wuser whose old password is given. */
	private boolean changePassword(String name, String oldpwd, String newpwd)
	{
		boolean ok = wusers.containsKey(name) && wusers.get(name).equals(oldpwd) && !newpwd.isEmpty();
		if (ok)
			wusers.put(name, newpwd);
		return ok;
	}

	private static String result(boolean ok)
	{
		return ok ? "result&error=0" : "result&error=1";
	}

	// ---- helpers

	private static int num(String s)
	{
		return s.startsWith("0x") || s.startsWith("0X") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
	}

	private static byte[] hex(String s)
	{
		s = s.replaceAll("\\s+", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** The text after the first n words of a line. */
	private static String rest(String line, int n)
	{
		String[] p = line.split("\\s+", n + 1);
		return p.length > n ? p[n] : "";
	}

	private static int u16(byte[] b, int i)
	{
		return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
	}

	private static Thread daemon(Runnable r)
	{
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void close(java.io.Closeable c)
	{
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}
}
