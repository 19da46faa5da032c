/*
 * Stand-in for the helpdesk server the app talks to. This part is the HTTP side: the JDK's
 * HttpServer on 127.0.0.1, serving the mobile API under /api/mobile/ (Helpdesk does the work) and
 * the avatar images the data names, and checking X-public / X-hmac the way LimdeskAPI.addHeaders
 * and calcHmac make them. main() runs it on its own (port from -Dlimdesk.port, default 8085);
 * tests start it in-process with start(0).
 */
package limdeskserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LimdeskServer {

	static final String PREFIX = "/api/mobile/";

	private volatile Helpdesk desk;
	private final HttpServer http;
	private final ExecutorService pool;
	private byte[] png;

	private LimdeskServer(Helpdesk desk, HttpServer http, ExecutorService pool) {
		this.desk = desk;
		this.http = http;
		this.pool = pool;
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with the seed file (-Dlimdesk.seed, default stubs/seed.json). */
	public static LimdeskServer start(int port) throws IOException {
		Helpdesk desk = seed();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "helpdesk-stand-in");
			t.setDaemon(true);
			return t;
		});
		LimdeskServer server = new LimdeskServer(desk, http, pool);
		http.createContext("/", server::handle);
		http.setExecutor(pool);
		http.start();
		desk.host = "http://127.0.0.1:" + server.port() + "/";
		return server;
	}

	private static Helpdesk seed() throws IOException {
		Path seed = Path.of(System.getProperty("limdesk.seed", "stubs/seed.json"));
		return new Helpdesk(JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
	}

	/** Drops what was stored and starts again from the seed file, on the same port. */
	public void reset() throws IOException {
		Helpdesk fresh = seed();
		fresh.host = desk.host;
		desk = fresh;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for the app's limdesk.api setting: http://127.0.0.1:PORT/api/mobile/ */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Lists of any length share one page size (15 unless set). */
	public void setPageSize(int pageSize) {
		synchronized (desk) {
			desk.pageSize = pageSize;
		}
	}

	/**
	 * What is stored for the account of this e-mail, as a copy in the API's shapes: users, clients
	 * (removed ones too), tickets (closed ones too), activities, responseTemplates, reports (the
	 * bodies sent to report) and sessions ({public, user_id, token}); null for an unknown e-mail.
	 */
	public JsonObject snapshot(String email) {
		synchronized (desk) {
			return desk.snapshot(email);
		}
	}

	public static void main(String[] args) throws IOException {
		LimdeskServer server = start(Integer.getInteger("limdesk.port", 8085));
		JsonObject agent = server.desk.accounts.get(0).users.get(0);
		System.out.println("Helpdesk server stand-in: " + server.baseUrl());
		System.out.println("Agent e-mail: " + agent.get("email").getAsString());
		System.out.println("Agent password: " + agent.get("password").getAsString());
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		JsonObject body;
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath(), method = ex.getRequestMethod();
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (method.equals("GET") && path.startsWith("/avatars/") && avatarKnown(path.substring(1))) {
				byte[] image = placeholder();
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, image.length);
				try (OutputStream out = ex.getResponseBody()) { out.write(image); }
				return;
			}
			if (!path.startsWith(PREFIX)) throw new Helpdesk.NotFound();
			String route = path.substring(PREFIX.length());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			boolean json = type != null && type.startsWith("application/json");
			// What the app signs: the path, then for a GET/DELETE its query, for a form post the
			// pairs as loopj's RequestParams.toString() writes them (key=value joined by &, not
			// encoded, in the order the body carries them); a JSON or empty body adds nothing.
			Map<String, String> form = new LinkedHashMap<>();
			StringBuilder signed = new StringBuilder(path);
			if (method.equals("POST") && !json) {
				for (String pair : text.split("&")) {
					if (pair.isEmpty()) continue;
					int eq = pair.indexOf('=');
					String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
					form.put(k, v);
					signed.append(form.size() > 1 ? "&" : "").append(k).append('=').append(v);
				}
			} else if (!method.equals("POST") && uri.getRawQuery() != null) {
				signed.append('?').append(uri.getQuery());
			}
			boolean open = method.equals("POST") && (route.equals("login") || route.equals("register") || route.equals("reset"));
			synchronized (desk) {
				Helpdesk.Session session = open ? null : desk.sessions.get(ex.getRequestHeaders().getFirst("X-public"));
				if (!open && (session == null || !signatureOk(session, signed.toString(), ex.getRequestHeaders().getFirst("X-hmac")))) {
					code = 403;
					body = Helpdesk.fail(Helpdesk.error("signature", "incorrect"));
				} else {
					body = desk.call(method, route, uri.getQuery(), form, json ? parse(text) : null, session);
				}
			}
		} catch (Helpdesk.NotFound e) {
			code = 404;
			body = Helpdesk.fail(null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			body = Helpdesk.fail(null);
		}
		if (!body.has("datetime")) body.add("datetime", Helpdesk.date(Instant.now()));
		byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(out); }
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static JsonElement parse(String text) {
		try {
			return JsonParser.parseString(text);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/** X-hmac = lowercase hex of HMAC-MD5, keyed with the private key, over public key + signed string. */
	private static boolean signatureOk(Helpdesk.Session s, String data, String hmac) {
		if (hmac == null) return false;
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(s.priv.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal((s.pub + data).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8), hmac.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		}
	}

	private boolean avatarKnown(String relative) {
		synchronized (desk) {
			for (Helpdesk.Account a : desk.accounts)
				for (List<JsonObject> l : List.of(a.users, a.clients))
					for (JsonObject o : l)
						if (o.has("avatar") && !o.get("avatar").isJsonNull() && o.get("avatar").getAsString().equals(relative)) return true;
		}
		return false;
	}

	/** A small plain square, one solid colour. */
	private synchronized byte[] placeholder() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 48; y++) img.setRGB(x, y, 0x2E7D9A);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}
}
