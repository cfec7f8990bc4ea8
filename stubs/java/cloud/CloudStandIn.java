package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the purifier cloud server, which can't be had here and is not rebuilt.
 * It listens on loopback and answers the app's /v1 calls from state kept in memory: users,
 * tokens, devices, bindings, grants, timers and issued codes. Devices, security questions and the
 * app version come from a data file (default stubs/cloud.json); the update download is a file
 * beside it. Every reply is JSON with "code" (200 success).
 *
 * Run alone: java -cp <classes>:<org.json> cloud.CloudStandIn [port] [data file]
 */
public class CloudStandIn {
	static final int OK = 200, INCOMPLETE = 401, TAKEN = 402, NO_TOKEN = 403, NO_DEVICE = 404, OFFLINE = 409;

	static class User {
		String name, pwd, ask, answer, current, resetStr;
		List<String> bound = new ArrayList<String>();
		List<String> grants = new ArrayList<String>();
	}

	static class Device {
		String id, name, owner, clock;
		boolean connected;
		int a, b, d, l, e, h, k, lwDay, g;
		String v;
		String time = "00:00", week = "";
		int state = 2;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final JSONArray questions;
	private final JSONObject version;
	private final File dataDir;
	private final Random random = new Random();
	private HttpServer server;

	public CloudStandIn(File dataFile) throws IOException, JSONException {
		dataDir = dataFile.getAbsoluteFile().getParentFile();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		questions = data.getJSONArray("questions");
		version = data.getJSONObject("version");
		JSONArray list = data.getJSONArray("devices");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Device dev = new Device();
			dev.id = o.getString("coreid").toLowerCase();
			dev.name = o.getString("name");
			dev.connected = o.getBoolean("connected");
			dev.a = o.getInt("a");
			dev.b = o.getInt("b");
			dev.d = o.getInt("d");
			dev.l = o.getInt("l");
			dev.e = o.getInt("e");
			dev.h = o.getInt("h");
			dev.k = o.getInt("k");
			dev.lwDay = o.getInt("lw_day");
			dev.g = o.getInt("g");
			dev.v = o.getString("v");
			devices.put(dev.id, dev);
		}
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static CloudStandIn start(int port, File dataFile) throws IOException, JSONException {
		CloudStandIn cloud = new CloudStandIn(dataFile);
		cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		cloud.server.createContext("/", cloud::handle);
		cloud.server.start();
		return cloud;
	}

	/** host:port, the form the app's host setting takes. */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CloudStandIn cloud = start(port, new File(args.length > 1 ? args[1] : "stubs/cloud.json"));
		System.out.println("cloud stand-in on " + cloud.host());
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		if (path.length == 2 && path[0].equals("download")) {
			File file = new File(dataDir, new File(path[1]).getName());
			if (file.isFile()) {
				send(ex, Files.readAllBytes(file.toPath()), "application/vnd.android.package-archive");
				return;
			}
		}
		JSONObject reply;
		try {
			JSONObject body = readBody(ex);
			synchronized (this) {
				reply = route(ex.getRequestMethod(), path, body, ex.getRequestHeaders().getFirst("Host"));
			}
		} catch (JSONException e) {
			reply = code(INCOMPLETE);
		}
		send(ex, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
	}

	private JSONObject readBody(HttpExchange ex) throws IOException, JSONException {
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					body.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return body;
	}

	private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject route(String method, String[] p, JSONObject body, String host) throws JSONException {
		if (p.length < 2 || !p[0].equals("v1"))
			return code(NO_DEVICE);
		String call = p[1];
		// calls without a token
		switch (call) {
		case "sendsms": return sendSms(body);
		case "reg": return register(body);
		case "login": return login(body);
		case "ask": return code(OK).put("info", questions);
		case "myask": return checkAnswer(body);
		case "forget": return forget(body);
		case "sendSMS": return logout(body);
		case "version": return versionInfo(host);
		}
		User user = tokens.get(body.optString("access_token"));
		if (user == null)
			return code(NO_TOKEN);
		if (call.equals("devices") && p.length >= 3)
			return device(user, method, p, body);
		if (call.equals("timing") && p.length == 3)
			return timing(user, p[2]);
		if (call.equals("bind"))
			return method.equals("GET") ? boundList(user) : bind(user, body.optString("coreid"));
		if (call.equals("bindlists"))
			return unboundList();
		if (call.equals("d") && p.length == 4)
			return deviceAdmin(user, method, p[2], p[3], body);
		if (call.equals("auth"))
			return grants(user, method, body.optString("email"));
		if (call.equals("pwd"))
			return changePassword(user, body);
		return code(NO_DEVICE);
	}

	private JSONObject sendSms(JSONObject body) throws JSONException {
		String phone = body.optString("phone");
		if (phone.isEmpty())
			return code(INCOMPLETE);
		String number = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, number);
		return code(OK).put("number", number);
	}

	private JSONObject register(JSONObject body) throws JSONException {
		String name = body.has("email") ? body.optString("email") : body.optString("phone");
		String pwd = body.optString("pwd");
		if (name.isEmpty() || pwd.isEmpty() || (body.has("email") && (body.optString("ask").isEmpty() || body.optString("answer").isEmpty())))
			return code(INCOMPLETE);
		if (users.containsKey(name))
			return code(TAKEN);
		User user = new User();
		user.name = name;
		user.pwd = pwd;
		user.ask = body.optString("ask", null);
		user.answer = body.optString("answer", null);
		users.put(name, user);
		return code(OK);
	}

	private JSONObject login(JSONObject body) throws JSONException {
		User user = users.get(body.has("email") ? body.optString("email") : body.optString("phone"));
		if (user == null)
			return code(TAKEN);
		if (!user.pwd.equals(body.optString("pwd")))
			return code(INCOMPLETE);
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, user);
		JSONObject reply = code(OK).put("access_token", token).put("phone", user.name);
		Device dev = user.current == null ? null : devices.get(user.current);
		reply.put("devices", dev == null ? new JSONObject() : status(dev));
		return reply;
	}

	private JSONObject logout(JSONObject body) {
		User user = users.get(body.optString("phone"));
		if (user == null)
			return code(TAKEN);
		tokens.values().removeIf(u -> u == user);
		return code(OK);
	}

	private JSONObject checkAnswer(JSONObject body) throws JSONException {
		User user = users.get(body.optString("email"));
		if (user == null || user.ask == null)
			return code(TAKEN);
		if (!user.ask.equals(body.optString("ask")) || !user.answer.equals(body.optString("answer")))
			return code(INCOMPLETE);
		user.resetStr = Long.toHexString(random.nextLong());
		return code(OK).put("info", user.resetStr);
	}

	private JSONObject forget(JSONObject body) {
		boolean byEmail = body.has("email");
		User user = users.get(byEmail ? body.optString("email") : body.optString("phone"));
		if (user == null)
			return code(TAKEN);
		String pwd = body.optString("pwd");
		if (pwd.isEmpty() || (byEmail && (user.resetStr == null || !user.resetStr.equals(body.optString("str")))))
			return code(INCOMPLETE);
		user.resetStr = null;
		user.pwd = pwd;
		return code(OK);
	}

	private JSONObject changePassword(User user, JSONObject body) {
		if (!user.pwd.equals(body.optString("pwdold")) || body.optString("pwdnew").isEmpty())
			return code(INCOMPLETE);
		user.pwd = body.optString("pwdnew");
		return code(OK);
	}

	private JSONObject versionInfo(String host) throws JSONException {
		JSONObject info = new JSONObject().put("version", version.getString("version"))
				.put("is_effect", version.getInt("is_effect"))
				.put("url", "http://" + host + "/download/" + version.getString("file"));
		return code(OK).put("info", info);
	}

	/** A device the user has bound, or one bound by someone who granted the user. */
	private Device usable(User user, String id) {
		Device dev = devices.get(id.toLowerCase());
		if (dev == null || dev.owner == null)
			return null;
		User owner = users.get(dev.owner);
		return owner == user || owner.grants.contains(user.name) ? dev : null;
	}

	private JSONObject device(User user, String method, String[] p, JSONObject body) throws JSONException {
		Device dev = usable(user, p[2]);
		if (dev == null)
			return code(NO_DEVICE);
		if (p.length == 3)
			return status(dev).put("code", OK);
		String fn = p[3];
		if (method.equals("GET"))
			return variable(dev, fn);
		String arg = body.optString("arg");
		if (fn.equals("i")) {
			if (arg.equals("2"))
				user.current = dev.id;
			return code(OK);
		}
		if (!dev.connected)
			return code(OFFLINE);
		switch (fn) {
		case "a":
		case "d":
			if (!arg.equals("0") && !arg.equals("1"))
				return code(INCOMPLETE);
			if (fn.equals("a"))
				dev.a = Integer.parseInt(arg);
			else
				dev.d = Integer.parseInt(arg);
			return code(OK);
		case "b":
			if (!arg.matches("[123]"))
				return code(INCOMPLETE);
			dev.b = Integer.parseInt(arg);
			return code(OK);
		case "c":
			int state = body.optInt("state");
			if (!arg.matches("\\d\\d:\\d\\d") || (state != 1 && state != 2))
				return code(INCOMPLETE);
			dev.time = arg;
			dev.state = state;
			dev.week = body.optString("week");
			return code(OK);
		case "f":
			if (!arg.matches("\\d{13}"))
				return code(INCOMPLETE);
			dev.clock = arg;
			return code(OK);
		}
		return code(NO_DEVICE);
	}

	private JSONObject variable(Device dev, String var) throws JSONException {
		JSONObject reply = code(OK).put("name", dev.name);
		switch (var) {
		case "a": return reply.put("result", dev.a == 1);
		case "b": return reply.put("result", dev.b);
		case "j": return reply.put("result", dev.lwDay);
		case "d": return reply.put("result", dev.d);
		case "e": return reply.put("result", dev.e);
		case "l": return reply.put("result", dev.l);
		}
		return code(NO_DEVICE);
	}

	private JSONObject timing(User user, String id) throws JSONException {
		Device dev = usable(user, id);
		if (dev == null)
			return code(NO_DEVICE);
		return code(OK).put("info", new JSONObject().put("time", dev.time).put("week", dev.week).put("state", dev.state));
	}

	private JSONObject boundList(User user) throws JSONException {
		JSONArray info = new JSONArray();
		for (String id : user.bound)
			info.put(status(devices.get(id)));
		return code(OK).put("info", info);
	}

	private JSONObject unboundList() throws JSONException {
		JSONArray info = new JSONArray();
		for (Device dev : devices.values())
			if (dev.owner == null)
				info.put(new JSONObject().put("coreid", dev.id));
		return code(OK).put("info", info);
	}

	private JSONObject bind(User user, String id) {
		Device dev = devices.get(id.trim().toLowerCase());
		if (dev == null)
			return code(INCOMPLETE);
		if (dev.owner != null)
			return code(TAKEN);
		dev.owner = user.name;
		user.bound.add(dev.id);
		if (user.current == null)
			user.current = dev.id;
		return code(OK);
	}

	private JSONObject deviceAdmin(User user, String method, String id, String what, JSONObject body) throws JSONException {
		Device dev = usable(user, id);
		if (dev == null)
			return code(NO_DEVICE);
		if (what.equals("name") && method.equals("POST")) {
			if (body.optString("name").isEmpty())
				return code(INCOMPLETE);
			dev.name = body.optString("name");
			return code(OK);
		}
		if (what.equals("change") && method.equals("POST")) {
			user.current = dev.id;
			return code(OK).put("info", status(dev));
		}
		if (what.equals("devices") && method.equals("DELETE") && user.bound.remove(dev.id)) {
			dev.owner = null;
			if (dev.id.equals(user.current))
				user.current = user.bound.isEmpty() ? null : user.bound.get(0);
			return code(OK);
		}
		return code(NO_DEVICE);
	}

	private JSONObject grants(User user, String method, String email) throws JSONException {
		if (method.equals("GET")) {
			JSONArray info = new JSONArray();
			for (String g : user.grants)
				info.put(new JSONObject().put("email", g));
			return code(OK).put("info", info);
		}
		if (email.isEmpty())
			return code(INCOMPLETE);
		if (method.equals("POST")) {
			if (user.grants.contains(email))
				return code(TAKEN);
			user.grants.add(email);
			return code(OK);
		}
		return code(method.equals("DELETE") && user.grants.remove(email) ? OK : NO_DEVICE);
	}

	private static JSONObject status(Device dev) throws JSONException {
		return new JSONObject().put("coreid", dev.id).put("name", dev.name)
				.put("connected", String.valueOf(dev.connected)).put("a", dev.a).put("b", dev.b)
				.put("d", dev.d).put("l", dev.l).put("e", dev.e).put("h", dev.h).put("k", dev.k)
				.put("lw_day", dev.lwDay).put("g", dev.g).put("v", dev.v);
	}

	private static JSONObject code(int code) {
		try {
			return new JSONObject().put("code", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
