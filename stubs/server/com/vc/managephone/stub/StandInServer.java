/*
 * Stand-in for the service's backend (后台服务). The real backend keeps the parents and their children
 * and commands the children's phones; it is not rebuilt here. This plain server on 127.0.0.1 loads what
 * the service knows and what the children's phones would report from a data file (stubs/server/data.json),
 * keeps it in memory, answers the app's calls from it (see Calls) and changes it by what the app sends.
 * It sends no SMS: it keeps and prints the codes. It also serves the app icons and the update APK.
 */
package com.vc.managephone.stub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** One backend call: takes the request's form fields, gives the reply's "result" object. */
	public interface Call {
		JSONObject answer(Map<String, String> form) throws Exception;
	}

	private static StandInServer shared;

	private final File dataFile;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Set<String> coded = new HashSet<String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private JSONObject state;

	private StandInServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile.getAbsoluteFile();
		this.state = load();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		Calls.addTo(this);
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and answers from dataFile's content. */
	public static StandInServer start(int port, File dataFile) {
		try {
			StandInServer server = new StandInServer(port, dataFile);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The one server of this class loader (stubs/server/data.json, any free port); sets server.domain to it. */
	public static synchronized StandInServer shared() {
		if (shared == null) {
			shared = start(0, new File("stubs/server/data.json"));
			// each Robolectric sandbox loads the app and this class anew: its URl_Submit, first read
			// after this, points at its own server
			System.setProperty("server.domain", shared.domain());
		}
		return shared;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String domain() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Puts the data file's content back as the state and the calls that a test replaced, and forgets the SMS codes. */
	public synchronized void reset() {
		state = load();
		smsCodes.clear();
		Calls.addTo(this);
	}

	/** The live state (the data file's shape), changed by what the app sends. */
	public synchronized JSONObject state() {
		return state;
	}

	/** The last SMS code the app asked to send to phone, or null. */
	public synchronized String lastCode(String phone) {
		return smsCodes.get(phone);
	}

	synchronized void keepCode(String phone, String code) {
		smsCodes.put(phone, code);
	}

	/** Adds a call at path; withCode: its requests carry timestamp and code = MD5(timestamp). */
	public synchronized void add(String path, boolean withCode, Call call) {
		calls.put(path, call);
		if (withCode) {
			coded.add(path);
		}
	}

	/** The file a path in the data file names: relative ones are taken from the working directory. */
	File file(String path) {
		return new File(path).getAbsoluteFile();
	}

	/** An address on this server for a path the data file names ("" stays ""). */
	String url(String path) {
		if (path.isEmpty() || path.startsWith("http")) {
			return path;
		}
		return domain() + (path.startsWith("/") ? "" : "/") + path;
	}

	private JSONObject load() {
		try {
			return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + dataFile, e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			// a request through a proxy names the whole URL: only its path counts
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				if (path.startsWith("/client/") && path.endsWith(".apk")) {
					String apk;
					synchronized (this) {
						apk = state.getJSONObject("version").getString("apk");
					}
					sendFile(ex, file(apk), "application/vnd.android.package-archive");
				} else if (path.matches("/icons/[\\w.-]+\\.png") && !path.contains("..")) {
					sendFile(ex, new File(dataFile.getParentFile(), path.substring(1)), "image/png");
				} else {
					send(ex, 404, "text/plain", "not found".getBytes());
				}
				return;
			}
			Call call;
			synchronized (this) {
				call = calls.get(path);
			}
			if (call == null) {
				send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject result;
			synchronized (this) {
				if (coded.contains(path) && !md5(form.getOrDefault("timestamp", "")).equals(form.get("code"))) {
					result = refuse("校验码错误");
				} else {
					result = call.answer(form);
				}
			}
			send(ex, 200, "application/json;charset=UTF-8",
					new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
		if (f.isFile()) {
			send(ex, 200, type, Files.readAllBytes(f.toPath()));
		} else {
			send(ex, 404, "text/plain", ("no file " + f).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** application/x-www-form-urlencoded, UTF-8; a field without "=" has the value "". */
	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Lowercase hex MD5 of the text's UTF-8, as the app makes codes and password hashes. */
	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A text field the app URL-decodes. */
	static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/** The refusal the app shows: success "0" with a msg. */
	static JSONObject refuse(String msg) throws Exception {
		return new JSONObject().put("success", "0").put("msg", enc(msg));
	}

	static JSONArray list(JSONObject o, String key) throws Exception {
		if (!o.has(key)) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	/** args: [port] [dataFile]; 0 or none = any free port, stubs/server/data.json by default. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
		StandInServer server = start(port, data);
		System.out.println("listening on " + server.domain());
	}
}
