package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.util.List;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.subsystem.SubsystemFactory;

/**
 * The device stand-in's dialect over SSH on 127.0.0.1:22, as the driver's SSH path (protocol
 * type 1) carries it: any password logs in, and the one subsystem, sftp, answers SSH_FXP_INIT
 * with version 3 and each SSH_FXP_EXTENDED request (the command word before '@', then an optional
 * parameter) with an SSH_FXP_EXTENDED_REPLY of the same id carrying the reply line, or for
 * getdata the next chunk of the retr's file. stor collects the parameters of the data requests
 * until an empty one. It also serves the standard reads of a file by its path (stat, lstat, open,
 * read, close), the path being the file's name in {@link DeviceStandIn#files}. Files, tags and
 * device commands are those of {@link DeviceStandIn}. It needs Apache MINA SSHD, so the tests
 * start it.
 */
public class SshStandIn implements SubsystemFactory {
	/** The largest chunk one getdata reply carries. */
	private static final int CHUNK = 16384;

	private final DeviceStandIn device;

	private SshStandIn(DeviceStandIn device) {
		this.device = device;
	}

	/** Listens on 127.0.0.1:22 until the returned server is stopped. */
	public static SshServer start(DeviceStandIn device) throws IOException {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(22);
		// One host key for every start, as a device has, kept beside the tests' known_hosts.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get("target", "standin-hostkey")));
		server.setPasswordAuthenticator((user, password, session) -> true);
		server.setSubsystemFactories(List.of(new SshStandIn(device)));
		server.start();
		return server;
	}

	@Override
	public String getName() {
		return "sftp";
	}

	@Override
	public Command createSubsystem(ChannelSession channel) {
		return new Session();
	}

	/** One sftp subsystem, read on its own thread until the channel closes. */
	private class Session implements Command {
		private final ByteArrayOutputStream data = new ByteArrayOutputStream();
		private DataInputStream in;
		private DataOutputStream out;
		private ExitCallback exit;
		private String file;
		/** The retr's file still to send, and its final reply. */
		private ByteBuffer chunks;
		private String end;

		@Override
		public void setInputStream(InputStream in) {
			this.in = new DataInputStream(in);
		}

		@Override
		public void setOutputStream(OutputStream out) {
			this.out = new DataOutputStream(out);
		}

		@Override
		public void setErrorStream(OutputStream err) {
		}

		@Override
		public void setExitCallback(ExitCallback exit) {
			this.exit = exit;
		}

		@Override
		public void start(ChannelSession channel, Environment env) {
			Thread t = new Thread(this::serve, "SshStandIn");
			t.setDaemon(true);
			t.start();
		}

		@Override
		public void destroy(ChannelSession channel) {
		}

		/** Packets: uint32 length, type, uint32 id (the version in INIT), then the type's fields. */
		private void serve() {
			try {
				while (true) {
					ByteBuffer p = ByteBuffer.wrap(in.readNBytes(in.readInt()));
					int type = p.get() & 0xFF;
					int id = p.getInt();
					if (1 == type) {
						out.writeInt(5);
						out.writeByte(2);
						out.writeInt(3);
						out.flush();
						continue;
					}
					if (200 != type) {
						read(type, id, p);
						continue;
					}
					byte[] name = new byte[p.getInt()];
					p.get(name);
					byte[] param = null;
					if (p.remaining() >= 4) {
						param = new byte[p.getInt()];
						p.get(param);
					}
					byte[] r = answer(new String(name).split("@")[0], param);
					if (null != r) {
						out.writeInt(9 + r.length);
						out.writeByte(201);
						out.writeInt(id);
						out.writeInt(r.length);
						out.write(r);
						out.flush();
					}
				}
			} catch (IOException e) {
				// channel closed
			}
			exit.onExit(0);
		}

		/**
		 * Answers stat and lstat with the size and a regular file's mode, open with the path as
		 * the handle, read with the data at the offset or end of file, close with success, and
		 * any of them on a missing file with no such file.
		 */
		private void read(int type, int id, ByteBuffer p) throws IOException {
			byte[] path = new byte[p.getInt()];
			p.get(path);
			byte[] b = device.files.get(new String(path));
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			DataOutputStream w = new DataOutputStream(r);
			long offset = 5 == type ? p.getLong() : 0;
			if (null == b || 4 == type || (5 == type && offset >= b.length)) {
				w.writeByte(101);
				w.writeInt(id);
				w.writeInt(null == b ? 2 : 4 == type ? 0 : 1);
				w.writeLong(0); // empty message and language tag
			} else if (5 == type) {
				int n = (int) Math.min(p.getInt(), b.length - offset);
				w.writeByte(103);
				w.writeInt(id);
				w.writeInt(n);
				w.write(b, (int) offset, n);
			} else {
				w.writeByte(3 == type ? 102 : 105);
				w.writeInt(id);
				if (3 == type) {
					w.writeInt(path.length);
					w.write(path);
				} else {
					w.writeInt(5);
					w.writeLong(b.length);
					w.writeInt(0100644);
				}
			}
			out.writeInt(r.size());
			r.writeTo(out);
			out.flush();
		}

		/** The payload of the reply to one request, or null to leave it unanswered. */
		private byte[] answer(String word, byte[] param) throws IOException {
			if (word.equals("getdata") && null == param) {
				byte[] b = new byte[Math.min(CHUNK, chunks.remaining())];
				chunks.get(b);
				return b;
			}
			String arg = null == param ? "" : new String(param).trim();
			String r = switch (word) {
			case "connect" -> "210 ready";
			case "user" -> "331 password";
			case "pass" -> "230 logged in";
			case "port", "noop" -> "200 ok";
			case "abor" -> "226 aborted";
			case "quit" -> "221 bye";
			case "getdata" -> end;
			case "stor", "retr" -> {
				file = arg;
				data.reset();
				end = word.equals("retr") ? device.transfer(false, file, null, data) : null;
				chunks = ByteBuffer.wrap(data.toByteArray());
				yield "150 opening";
			}
			case "data" -> {
				if (0 < param.length) {
					data.write(param);
					yield "200 ok";
				}
				yield device.transfer(true, file, new ByteArrayInputStream(data.toByteArray()), null);
			}
			default -> {
				device.commands.add(word + (null == param ? "" : " " + arg));
				yield device.command(word, arg);
			}
			};
			return r.isEmpty() ? null : r.getBytes();
		}
	}
}
