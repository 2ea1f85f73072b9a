package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the laser tracker device, for running the network driver (TrackerCypher)
 * and the FTP client (smx.ftp.Ftp) on loopback. It is not a model of the device: it answers the
 * device's FTP-like dialect on 127.0.0.1:21 (greeting 210, user/pass, port, stor/retr over the
 * active data connection, noop, abor, quit), holds files in memory, holds a tag table with each
 * tag's type that \data\single.arg and \data\singlbin.dat read and write, answers every device
 * command with 200 unless a caller set another reply for it, and on measure, bkndmeasure and
 * asyncmsg sends UDP records built from the current tag values to the client's port. It answers
 * each network discovery query ("TrackerV2 network command ...") on UDP 127.0.0.1:54000 with its
 * serial number tag and its address. It places the response file a caller set for a stored
 * command file, and streams a caller's video frames over TCP after target_data.
 * <p>
 * Run it by itself from the project root with {@code java stubs/DeviceStandIn.java} (port 21 needs
 * root); tests call {@link #start()} and {@link #stop()}.
 */
public class DeviceStandIn {
	/** The tag values file; the tag names come from {@link #NAMES}, stored before it. */
	private static final String VALUES = "\\data\\singlbin.dat";
	private static final String NAMES = "\\data\\single.arg";
	/** Bits a U8, U16 or U32 value (type 1, 2, 3) is shifted by in its 8-byte big-endian slot. */
	private static final int[] SHIFT = {0, 56, 48, 32};

	/** Default tag table: name, type (1 U8, 2 U16, 3 U32, 4 double) and value. */
	private static final String TAGS = """
			case_temperature.16.reading.value 4 21.5
			system.version.mcu_firmware.num.value 3 16909056
			system.serial_type.value 3 2
			system.serial_type.status 2 0
			system.serial_num.value 3 12345
			system.serial_num.status 2 0
			system.os_init.time.value 3 0
			position_device.azimuth_encoder.reading.status 2 0
			position_device.zenith_encoder.reading.status 2 0
			target.state 3 2
			target.corrected.azimuth.value 4 0.5
			target.corrected.azimuth.status 2 0
			target.corrected.zenith.value 4 1.5
			target.corrected.zenith.status 2 0
			target.corrected.distance.value 4 2.0
			target.corrected.distance.status 2 0
			""";

	/** Files by device name, e.g. "\\data\\session.dat"; a client's stor adds to them. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/**
	 * Reply a caller sets for the next device command with this first word, e.g. "home" to
	 * "556 0D". An empty reply leaves the command unanswered until the client sends abor.
	 */
	public final Map<String, String> replies = new ConcurrentHashMap<>();
	/** Every device command line received, in order. */
	public final List<String> commands = new CopyOnWriteArrayList<>();
	/**
	 * Response file a caller sets for a command file's content, e.g. "all_tips" to a JSON list:
	 * the next stor of a file with that content (trimmed) places it as \data\response.dat.
	 */
	public final Map<String, String> answers = new ConcurrentHashMap<>();
	/**
	 * Frames a caller gives; after target_data with an address, all of them are sent over TCP to
	 * that address every 10 ms, each as a video record (0x12345678, length, seconds, bytes).
	 */
	public final List<byte[]> frames = new CopyOnWriteArrayList<>();
	private final Map<String, Integer> types = new ConcurrentHashMap<>();
	private final Map<String, Double> values = new ConcurrentHashMap<>();
	/** Tag of each alarm number that configure_alarm enabled. */
	private final Map<Integer, String> alarms = new ConcurrentHashMap<>();
	/** Client UDP address of each started stream: measure, bkndmeasure 1|2, asyncmsg. */
	private final Map<String, InetSocketAddress> streams = new ConcurrentHashMap<>();
	private final Set<Socket> sessions = ConcurrentHashMap.newKeySet();
	private final ServerSocket server;
	private final DatagramSocket udp;
	private final DatagramSocket discovery;
	private Thread acceptor;
	private Thread discoverer;

	private DeviceStandIn() throws IOException {
		TAGS.lines().map(l -> l.split(" ")).forEach(t -> set(t[0], Integer.parseInt(t[1]), Double.parseDouble(t[2])));
		files.put("\\signatur\\capability.dat", "[APPS]\r\n".getBytes());
		files.put("\\data\\session.dat", "1\r\n".getBytes());
		server = new ServerSocket(21, 10, InetAddress.getLoopbackAddress());
		udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		discovery = new DatagramSocket(54000, InetAddress.getLoopbackAddress());
	}

	/**
	 * Listens on 127.0.0.1:21 and UDP 54000 and streams the started measurements every 10 ms, on
	 * daemon threads, until {@link #stop()}.
	 */
	public static DeviceStandIn start() throws IOException {
		DeviceStandIn device = new DeviceStandIn();
		device.acceptor = daemon(device::accept);
		daemon(device::stream);
		device.discoverer = daemon(device::discover);
		return device;
	}

	/**
	 * Closes the listening socket, every session and the UDP sockets, and waits until the threads
	 * blocked on the two listening ports have left them, so that the ports are free again.
	 */
	public void stop() throws IOException, InterruptedException {
		server.close();
		for (Socket s : sessions) {
			s.close();
		}
		udp.close();
		discovery.close();
		acceptor.join();
		discoverer.join();
	}

	/** Sets a tag's type and value, and reports the change to the alarms enabled on it. */
	public void set(String tag, int type, double value) {
		types.put(tag, type);
		values.put(tag, value);
		alarms.forEach((n, t) -> {
			if (t.equals(tag)) {
				alarm(n);
			}
		});
	}

	/** Runs the stand-in until the process ends. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Device stand-in listening on 127.0.0.1:21 and UDP 54000; Ctrl-C ends it.");
		Thread.sleep(Long.MAX_VALUE);
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "DeviceStandIn");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				sessions.add(s);
				daemon(() -> session(s));
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** One command connection: one reply line per command, none for a held command. */
	private void session(Socket s) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			InetSocketAddress data = null;
			reply(out, "210 ready");
			for (String line; null != (line = in.readLine());) {
				String[] w = line.split(" ", 2);
				String arg = w.length > 1 ? w[1].trim() : "";
				switch (w[0]) {
				case "user" -> reply(out, "331 password");
				case "pass" -> reply(out, "230 logged in");
				case "port" -> {
					data = address(arg);
					reply(out, "200 port");
				}
				case "stor", "retr" -> {
					reply(out, "150 opening");
					reply(out, transfer(w[0].equals("stor"), arg, data));
				}
				case "noop" -> reply(out, "200 ok");
				case "abor" -> reply(out, "226 aborted");
				case "quit" -> {
					reply(out, "221 bye");
					return;
				}
				default -> {
					commands.add(line);
					reply(out, command(w[0], arg));
				}
				}
			}
		} catch (IOException e) {
			// session closed
		} finally {
			sessions.remove(s);
		}
	}

	private static void reply(OutputStream out, String line) throws IOException {
		if (!line.isEmpty()) {
			out.write((line + "\r\n").getBytes());
			out.flush();
		}
	}

	/** "a,b,c,d,p1,p2" as the socket address a.b.c.d:(p1*256+p2). */
	private static InetSocketAddress address(String arg) {
		String[] a = arg.split(",");
		return new InetSocketAddress(a[0] + "." + a[1] + "." + a[2] + "." + a[3],
				Integer.parseInt(a[4]) * 256 + Integer.parseInt(a[5]));
	}

	/** Connects to the client's data port for {@link #transfer(boolean, String, InputStream, OutputStream)}. */
	private String transfer(boolean stor, String name, InetSocketAddress to) throws IOException {
		try (Socket d = new Socket(to.getAddress(), to.getPort())) {
			return transfer(stor, name, d.getInputStream(), d.getOutputStream());
		}
	}

	/**
	 * stor reads the file from {@code from} until its end, retr writes it to {@code to}. Returns
	 * the final reply.
	 */
	public String transfer(boolean stor, String name, InputStream from, OutputStream to) throws IOException {
		List<String> tags = new String(files.getOrDefault(NAMES, new byte[0])).lines().toList();
		for (String t : tags) {
			if (name.equals(VALUES) && !types.containsKey(t)) {
				return "452 unknown tag " + t;
			}
		}
		if (stor) {
			byte[] b = from.readAllBytes();
			if (!name.equals(VALUES)) {
				files.put(name, b);
				String answer = answers.remove(new String(b).trim());
				if (null != answer) {
					files.put("\\data\\response.dat", answer.getBytes());
				}
			} else {
				ByteBuffer in = ByteBuffer.wrap(b);
				for (String t : tags) {
					int type = types.get(t);
					long slot = in.getLong();
					set(t, type, 4 == type ? Double.longBitsToDouble(slot) : slot >>> SHIFT[type]);
				}
			}
			return "226 stored";
		}
		byte[] b = name.equals(VALUES) ? slots(tags) : files.get(name);
		if (null == b) {
			return "552 no file " + name;
		}
		try {
			to.write(b);
		} catch (IOException e) {
			// the client read what it needed and closed
		}
		return "226 sent";
	}

	/** The tags' values, one 8-byte big-endian slot each. */
	private byte[] slots(List<String> tags) {
		ByteBuffer b = ByteBuffer.allocate(8 * tags.size());
		for (String t : tags) {
			int type = types.getOrDefault(t, 4);
			double v = values.getOrDefault(t, 0.0);
			b.putLong(4 == type ? Double.doubleToLongBits(v) : (long) v << SHIFT[type]);
		}
		return b.array();
	}

	/**
	 * A device command: a set reply, else 200. measure, bkndmeasure 1|2 and asyncmsg with an
	 * address start that stream and without one stop it; configure_alarm n enable tag ... enables
	 * alarm n on the tag and configure_alarm n alone disables it; target_data with an address
	 * answers 222 and starts the video stream.
	 */
	public String command(String word, String arg) {
		String r = replies.remove(word);
		if (null != r) {
			return r;
		}
		String[] a = arg.split(" ");
		if (word.equals("measure") || word.equals("bkndmeasure") || word.equals("asyncmsg")) {
			String key = word.equals("bkndmeasure") ? word + " " + a[0] : word;
			String to = a[a.length - 1];
			if (!to.contains(",")) {
				streams.remove(key);
			} else {
				streams.put(key, address(to));
			}
		} else if (word.equals("configure_alarm")) {
			if (a.length > 2) {
				alarms.put(Integer.valueOf(a[0]), a[2]);
			} else {
				alarms.remove(Integer.valueOf(a[0]));
			}
		} else if (word.equals("target_data") && arg.contains(",")) {
			InetSocketAddress to = address(arg);
			daemon(() -> video(to));
			return "222 video";
		}
		return "200 ok";
	}

	/** Sends alarm n's record (code, type 1 int or 0 double, on-flag, value) when async is started. */
	private void alarm(int n) {
		String tag = alarms.get(n);
		InetSocketAddress to = streams.get("asyncmsg");
		if (null != to && types.containsKey(tag)) {
			double v = values.get(tag);
			boolean real = 4 == types.get(tag);
			ByteBuffer b = ByteBuffer.allocate(12).putShort((short) n).put((byte) (real ? 0 : 1)).put((byte) (0 != v ? 1 : 0));
			send((real ? b.putDouble(v) : b.putInt((int) (long) v)).array(), to);
		}
	}

	/**
	 * Every 10 ms, one record per started measure stream: seconds, microseconds and a slot per
	 * tag= line of its configuration file, then with filter=stddev a zero standard deviation each.
	 */
	private void stream() {
		while (!server.isClosed()) {
			streams.forEach((key, to) -> {
				if (!key.equals("asyncmsg")) {
					String file = key.equals("measure") ? "\\data\\measure.arg" : "\\data\\bkndmeas" + key.charAt(12) + ".arg";
					String cfg = new String(files.getOrDefault(file, new byte[0]));
					List<String> tags = cfg.lines().filter(l -> l.startsWith("tag=")).map(l -> l.substring(4)).toList();
					long ms = System.currentTimeMillis();
					byte[] slots = slots(tags);
					send(ByteBuffer.allocate(8 + slots.length * (cfg.contains("filter=stddev") ? 2 : 1))
							.putInt((int) (ms / 1000)).putInt((int) (ms % 1000) * 1000).put(slots).array(), to);
				}
			});
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Answers "TrackerV2 network response serial - - - address" to each discovery query. */
	private void discover() {
		try {
			while (true) {
				DatagramPacket q = new DatagramPacket(new byte[112], 112);
				discovery.receive(q);
				if (new String(q.getData(), 0, q.getLength()).startsWith("TrackerV2 network command")) {
					byte[] r = ("TrackerV2 network response " + values.get("system.serial_num.value").longValue()
							+ " - - - " + server.getInetAddress().getHostAddress()).getBytes();
					discovery.send(new DatagramPacket(r, r.length, q.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** Streams {@link #frames} to the client's video port until the client closes it. */
	private void video(InetSocketAddress to) {
		try (Socket s = new Socket(to.getAddress(), to.getPort())) {
			sessions.add(s);
			while (!server.isClosed()) {
				for (byte[] f : frames) {
					s.getOutputStream().write(ByteBuffer.allocate(12 + f.length).putInt(0x12345678).putInt(f.length)
							.putInt((int) (System.currentTimeMillis() / 1000)).put(f).array());
				}
				Thread.sleep(10);
			}
		} catch (IOException | InterruptedException e) {
			// the client stopped the video
		}
	}

	private void send(byte[] record, InetSocketAddress to) {
		try {
			udp.send(new DatagramPacket(record, record.length, to));
		} catch (IOException e) {
			// the client is gone
		}
	}
}
