// Backend replacement for the app's server, used by the tests and the start command (stubs/server).
// It is not the real server: a small stand-in that keeps its state in memory and in state.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

/**
 * Main class. Arguments: hosts file, state folder, key store (password changeit).
 * Serves http on port 80 and https on port 443 of the address on the first line of the hosts
 * file, and the chat WebSocket over TLS on port 443 of the address of the im.* host names.
 */
public class Server {
	static final Object LOCK = new Object();
	static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();
	static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();
	static final String[] SALTS = { "YOUR_SIGN_SALT", "MD5_SALT_PLACEHOLDER" };

	static Path dir;
	static Model model;
	static Api api;
	static Admin admin;
	static Chat chat;
	static String lastSaved = "";

	/** A parsed request: params in order (a null value = a bare name), and at most one file part. */
	static class Req {
		String path, addr;
		List<String[]> list = new ArrayList<>();
		Map<String, String> p = new LinkedHashMap<>();
		String fileName;
		byte[] file;

		void add(String name, String value) {
			list.add(new String[] { name, value });
			p.put(name, value);
		}
	}

	public static void main(String[] args) throws Exception {
		dir = Path.of(args[1]);
		Files.createDirectories(dir.resolve("files"));
		Path state = dir.resolve("state.json");
		model = Files.exists(state) ? GSON.fromJson(Files.readString(state), Model.class) : new Model();
		api = new Api(model);
		admin = new Admin(model);
		String mainIp = null, imIp = null;
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
			if (w.length < 2)
				continue;
			if (mainIp == null)
				mainIp = w[0];
			for (int i = 1; i < w.length; i++)
				if (w[i].startsWith("im."))
					imIp = w[0];
		}
		if (imIp == null)
			imIp = mainIp.substring(0, mainIp.lastIndexOf('.') + 1)
					+ (Integer.parseInt(mainIp.substring(mainIp.lastIndexOf('.') + 1)) + 100);

		HttpServer http = HttpServer.create(new InetSocketAddress(mainIp, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(mainIp, 443), 50);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(args[2])) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", Server::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		chat = new Chat(new InetSocketAddress(imIp, 443));
		chat.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
		chat.start();
		chat.started.await();
		System.out.println("backend replacement ready: http/https on " + mainIp + ", websocket (wss) on " + imIp
				+ ":443, state in " + dir.toAbsolutePath());
	}

	static void handle(HttpExchange ex) {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.contains("mobile_action/")) {
				ex.sendResponseHeaders(204, -1);
				return;
			}
			if (path.startsWith("/files/") && !path.contains("..")) {
				Path f = dir.resolve("files").resolve(path.substring(7));
				if (Files.isRegularFile(f)) {
					String n = f.toString().toLowerCase();
					ex.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png"
							: n.endsWith(".gif") ? "image/gif" : "image/jpeg");
					reply(ex, 200, Files.readAllBytes(f));
				} else
					reply(ex, 404, new byte[0]);
				return;
			}
			if (!path.startsWith("/api/") && !path.startsWith("/admin/")) {
				reply(ex, 404, new byte[0]);
				return;
			}
			Req r = new Req();
			r.path = path;
			r.addr = ex.getRemoteAddress().getAddress().getHostAddress();
			parseForm(r, ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(r, body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
			else
				parseForm(r, new String(body, StandardCharsets.ISO_8859_1));
			Object out;
			synchronized (LOCK) {
				out = path.startsWith("/admin/") ? admin.handle(r) : api.handle(r);
				save();
			}
			byte[] bytes = (out instanceof String ? (String) out : (path.startsWith("/api/") ? COMPACT : GSON).toJson(out))
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type",
					out instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8");
			reply(ex, 200, bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void reply(HttpExchange ex, int status, byte[] body) throws Exception {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	static void parseForm(Req r, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String piece : s.split("&")) {
			if (piece.isEmpty())
				continue;
			int eq = piece.indexOf('=');
			r.add(dec(eq < 0 ? piece : piece.substring(0, eq)), eq < 0 ? null : dec(piece.substring(eq + 1)));
		}
	}

	static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Multipart body: text parts become params, the (last) part with a filename is the file. */
	static void parseMultipart(Req r, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h);
			String content = part.substring(h + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.toLowerCase().contains("filename=")) {
				r.fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
				r.file = bytes;
			} else
				r.add(new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
						new String(bytes, StandardCharsets.UTF_8));
		}
	}

	/** SignUtil's check: sort "name=value", append the text after the first '=' of each, the salt; MD5. */
	static boolean signOk(List<String[]> params) {
		String code = null;
		List<String[]> rest = new ArrayList<>();
		for (String[] nv : params)
			if ("code".equals(nv[0]))
				code = nv[1];
			else
				rest.add(nv);
		if (code == null)
			return false;
		for (String salt : SALTS)
			for (boolean blankAsNull : new boolean[] { false, true })
				if (code.equals(sign(rest, blankAsNull, salt)))
					return true;
		return false;
	}

	static String sign(List<String[]> params, boolean blankAsNull, String salt) {
		List<String> al = new ArrayList<>();
		for (String[] nv : params)
			al.add(nv[0] + "=" + (blankAsNull && "".equals(nv[1]) ? null : nv[1]));
		Collections.sort(al);
		StringBuilder sb = new StringBuilder();
		for (String s : al) {
			String[] nameValue = s.split("=");
			if (nameValue.length > 1)
				sb.append(nameValue[1]);
		}
		return md5(sb.append(salt).toString());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes state.json when the state changed; callers hold LOCK. */
	static void save() {
		try {
			String json = GSON.toJson(model);
			if (json.equals(lastSaved))
				return;
			Path tmp = dir.resolve("state.json.tmp");
			Files.writeString(tmp, json);
			Files.move(tmp, dir.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
			lastSaved = json;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stores an uploaded file under files/ and returns the URL it is served back at. */
	static Model.Upload store(byte[] data, String fileName, String owner, String kind) throws Exception {
		String ext = fileName == null ? "" : fileName.toLowerCase().replaceAll(".*?(\\.[a-z0-9]{1,5})?$", "$1");
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P')
			ext = ".png";
		else if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8)
			ext = ".jpg";
		else if (ext.isEmpty())
			ext = ".jpg";
		Model.Upload u = new Model.Upload();
		u.file = model.nextId++ + ext;
		Files.write(dir.resolve("files").resolve(u.file), data);
		u.url = "http://img.partner-shop.example/files/" + u.file;
		u.owner = owner;
		u.kind = kind;
		u.time = System.currentTimeMillis();
		try {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
			if (img != null) {
				u.width = img.getWidth();
				u.height = img.getHeight();
			}
		} catch (Exception e) {
			// not an image the JDK reads: size stays 0
		}
		model.uploads.add(u);
		return u;
	}

	static void appendOutbox(String line) {
		try {
			Files.writeString(dir.resolve("outbox.txt"), line + "\n", StandardCharsets.UTF_8,
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
