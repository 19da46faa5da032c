/*
 * Stand-in for the helpdesk server the app talks to: the data and the endpoints of its mobile API
 * (/api/mobile/...). Written from the app's own callers and parsers (LimdeskAPI, api_response/*,
 * classes/*); every answer has the shape those parsers read. Data lives in memory, starting from
 * stubs/seed.json. LimdeskServer carries the HTTP part and the signature check.
 */
package limdeskserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Serves the mobile API from in-memory JSON: call matches method and route, handles login,
 * register and reset without the session, and runs every other route on the session's account,
 * answering ok or error objects or throwing NotFound for an unknown route or id. The constructor
 * turns the seed's minute offsets into timestamps and finds its largest id, so the single counter
 * nextId gives fresh ids to all kinds of record. Records go out as copies; user, client, ticket
 * and activity add counts, linked records and full avatar URLs. snapshot reports one whole
 * account, sessions included.
 */
final class Helpdesk {

	static final class Account {
		final List<JsonObject> users = new ArrayList<>(), clients = new ArrayList<>(), tickets = new ArrayList<>(),
				activities = new ArrayList<>(), responseTemplates = new ArrayList<>();
		final JsonArray reports = new JsonArray();
	}

	static final class Session {
		String pub, priv, token;
		Account acc;
		JsonObject user;
	}

	/** An unknown route or id: answered 404. */
	static final class NotFound extends RuntimeException {
		NotFound() { super(null, null, false, false); }
	}

	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final SecureRandom RANDOM = new SecureRandom();

	final List<Account> accounts = new ArrayList<>();
	final Map<String, Session> sessions = new HashMap<>();
	String host = "http://127.0.0.1/";
	int pageSize = 15;
	private int nextId;

	/** The seed is one account in the API's shapes; "added"/"closed" given as minutes before now. */
	Helpdesk(JsonObject seed) {
		nextId = prepare(seed, Instant.now()) + 1;
		accounts.add(new Account());
		Account a = accounts.get(0);
		for (String kind : new String[] {"users", "clients", "tickets", "activities", "responseTemplates"})
			for (JsonElement e : seed.getAsJsonArray(kind)) list(a, kind).add(e.getAsJsonObject());
	}

	private static int prepare(JsonElement e, Instant now) {
		int max = 0;
		if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) max = Math.max(max, prepare(x, now));
		if (!e.isJsonObject()) return max;
		JsonObject o = e.getAsJsonObject();
		if (o.has("added") && o.get("added").isJsonPrimitive())
			o.add("added", date(now.minusSeconds(60 * o.get("added").getAsLong())));
		if (o.has("closed") && o.get("closed").isJsonPrimitive())
			o.addProperty("closed", FMT.format(now.minusSeconds(60 * o.get("closed").getAsLong())));
		if (o.has("id") && o.get("id").isJsonPrimitive()) max = Math.max(max, o.get("id").getAsInt());
		for (Map.Entry<String, JsonElement> x : o.entrySet()) max = Math.max(max, prepare(x.getValue(), now));
		return max;
	}

	private static List<JsonObject> list(Account a, String kind) {
		switch (kind) {
			case "users": return a.users;
			case "clients": return a.clients;
			case "tickets": return a.tickets;
			case "activities": return a.activities;
			default: return a.responseTemplates;
		}
	}

	// ---- shapes ----

	static JsonObject date(Instant t) {
		JsonObject o = new JsonObject();
		o.addProperty("date", FMT.format(t));
		o.addProperty("timezone_type", 3);
		o.addProperty("timezone", "UTC");
		return o;
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "ok");
		return o;
	}

	static JsonObject fail(JsonObject errors) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "error");
		if (errors != null) o.add("errors", errors);
		return o;
	}

	static JsonObject error(String key, String value) {
		JsonObject e = new JsonObject();
		e.addProperty(key, value);
		return e;
	}

	/** An errors object when one of the named texts is blank, else null. */
	private static JsonObject required(Map<String, String> f, String... keys) {
		JsonObject e = new JsonObject();
		boolean any = false;
		for (String k : keys) {
			boolean blank = f.getOrDefault(k, "").trim().isEmpty();
			e.addProperty(k, blank ? "required" : "");
			any |= blank;
		}
		return any ? e : null;
	}

	private JsonElement avatar(JsonObject o) {
		JsonElement a = o.get("avatar");
		return a == null || a.isJsonNull() ? JsonNull.INSTANCE : new JsonPrimitive(host + a.getAsString());
	}

	JsonObject user(JsonObject u) {
		JsonObject o = new JsonObject();
		o.add("id", u.get("id"));
		o.add("avatar", avatar(u));
		o.add("name", u.get("name"));
		o.add("email", u.get("email"));
		return o;
	}

	JsonObject client(Account a, JsonObject c) {
		JsonObject o = c.deepCopy();
		o.add("avatar", avatar(c));
		int fresh = 0, open = 0, total = 0;
		for (JsonObject t : a.tickets) {
			if (t.get("client_id").isJsonNull() || t.get("client_id").getAsInt() != id(c)) continue;
			total++;
			if (t.get("state").getAsInt() != 0) continue;
			open++;
			if (t.get("unreaded").getAsBoolean()) fresh++;
		}
		o.addProperty("ticketsTotalNew", fresh);
		o.addProperty("ticketsTotalOpen", open);
		o.addProperty("ticketsTotal", total);
		return o;
	}

	JsonObject ticket(Account a, JsonObject t, boolean withClient) {
		JsonObject o = t.deepCopy();
		o.addProperty("numberOfAnswers", t.getAsJsonArray("answers").size());
		if (withClient) {
			JsonObject c = clientOf(a, t);
			o.add("client", c == null ? JsonNull.INSTANCE : client(a, c));
		}
		return o;
	}

	JsonObject activity(Account a, JsonObject x) {
		JsonObject o = x.deepCopy();
		JsonElement t = x.get("ticket"), u = x.get("consultant");
		o.add("ticket", t.isJsonNull() ? t : ticket(a, get(a.tickets, t.getAsInt()), false));
		o.add("consultant", u.isJsonNull() ? u : user(get(a.users, u.getAsInt())));
		JsonArray comments = new JsonArray();
		for (JsonElement c : x.getAsJsonArray("comments")) comments.add(comment(a, c.getAsJsonObject()));
		o.add("comments", comments);
		return o;
	}

	private JsonObject comment(Account a, JsonObject c) {
		JsonObject o = c.deepCopy();
		o.add("user", user(get(a.users, c.get("user").getAsInt())));
		return o;
	}

	private JsonArray clientsOf(Account a, List<JsonObject> activitiesOrTickets) {
		Set<Integer> ids = new LinkedHashSet<>();
		for (JsonObject x : activitiesOrTickets) {
			if (x.has("type")) {
				if (!x.get("client_id").isJsonNull()) ids.add(x.get("client_id").getAsInt());
				if (x.get("ticket").isJsonNull()) continue;
				x = get(a.tickets, x.get("ticket").getAsInt());
			}
			if (!x.get("client_id").isJsonNull()) ids.add(x.get("client_id").getAsInt());
		}
		JsonArray out = new JsonArray();
		for (int id : ids) if (find(a.clients, id) != null) out.add(client(a, find(a.clients, id)));
		return out;
	}

	// ---- lookups ----

	static int id(JsonObject o) { return o.get("id").getAsInt(); }

	static JsonObject find(List<JsonObject> l, int id) {
		for (JsonObject o : l) if (id(o) == id) return o;
		return null;
	}

	static JsonObject get(List<JsonObject> l, int id) {
		JsonObject o = find(l, id);
		if (o == null) throw new NotFound();
		return o;
	}

	private static JsonObject clientOf(Account a, JsonObject t) {
		return t.get("client_id").isJsonNull() ? null : find(a.clients, t.get("client_id").getAsInt());
	}

	private static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
	}

	private static boolean starred(JsonObject o) { return o.getAsJsonArray("stars").size() > 0; }

	private static JsonArray stars(int value, Session s) {
		JsonArray a = new JsonArray();
		if (value == 1) a.add(id(s.user));
		return a;
	}

	private static String added(JsonObject o) { return o.getAsJsonObject("added").get("date").getAsString(); }

	Object[] accountOf(String email) {
		for (Account a : accounts)
			for (JsonObject u : a.users)
				if (u.get("email").getAsString().equalsIgnoreCase(email.trim())) return new Object[] {a, u};
		return null;
	}

	/** Puts page `page=N` of all into o under key, with on_page and total_pages; returns that page. */
	private List<JsonObject> page(JsonObject o, List<JsonObject> all, String query, String key, Function<JsonObject, JsonObject> shape) {
		int page = Math.max(1, num(query == null ? "" : query.replaceFirst("^.*page=", ""), 1));
		int pages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
		List<JsonObject> part = all.subList(Math.min(all.size(), (page - 1) * pageSize), Math.min(all.size(), page * pageSize));
		o.addProperty("on_page", pageSize);
		o.addProperty("total_pages", pages);
		JsonArray arr = new JsonArray();
		for (JsonObject x : part) arr.add(shape.apply(x));
		o.add(key, arr);
		return part;
	}

	// ---- creation ----

	private JsonObject answer(String content, boolean priv, Integer newState, Session s, JsonArray seconded) {
		JsonObject o = new JsonObject();
		o.addProperty("id", nextId++);
		if (content == null) o.add("content", JsonNull.INSTANCE); else o.addProperty("content", content);
		o.addProperty("private", priv);
		o.add("added", date(Instant.now()));
		if (newState == null) o.add("newState", JsonNull.INSTANCE); else o.addProperty("newState", newState);
		o.addProperty("user_id", id(s.user));
		o.add("seconded", seconded);
		return o;
	}

	/** Agent ids from a comma list; -2 is the signed-in agent, unknown ids and -1 are dropped. */
	private static JsonArray agents(Account a, String list, Session s) {
		JsonArray out = new JsonArray();
		for (String part : list.split(",")) {
			int id = num(part, -1);
			if (id == -2) id = id(s.user);
			if (find(a.users, id) != null && !out.contains(new JsonPrimitive(id))) out.add(id);
		}
		return out;
	}

	private JsonObject contact(int type, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("id", nextId++);
		o.addProperty("type", type);
		o.addProperty("value", value);
		return o;
	}

	private JsonObject validateClient(Account a, Map<String, String> f, int except) {
		String name = f.getOrDefault("name", "").trim();
		boolean taken = false;
		for (JsonObject c : a.clients)
			taken |= id(c) != except && !c.get("removed").getAsBoolean() && c.get("name").getAsString().trim().equalsIgnoreCase(name);
		JsonObject e = new JsonObject();
		e.addProperty("name", name.isEmpty() ? "required" : taken ? "nameExists" : "");
		e.addProperty("nippesel", f.getOrDefault("nippesel", "").matches("[0-9 -]*") ? "" : "incorrect");
		e.addProperty("phone", f.getOrDefault("phone", "").matches("[0-9 +()-]*") ? "" : "incorrect");
		String mail = f.getOrDefault("email", "").trim();
		e.addProperty("email", mail.isEmpty() || mail.matches("[^@\\s]+@[^@\\s]+") ? "" : "incorrect");
		e.addProperty("address", "");
		for (Map.Entry<String, JsonElement> x : e.entrySet()) if (!x.getValue().getAsString().isEmpty()) return e;
		return null;
	}

	private JsonObject newClient(Account a, Map<String, String> f) {
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId++);
		c.add("avatar", JsonNull.INSTANCE);
		c.addProperty("name", f.getOrDefault("name", "").trim());
		c.addProperty("nippesel", f.getOrDefault("nippesel", ""));
		c.addProperty("address", f.getOrDefault("address", ""));
		c.addProperty("correspondenceAddress", "");
		c.addProperty("notes", "");
		c.addProperty("vip", false);
		c.add("stars", new JsonArray());
		c.addProperty("removed", false);
		c.add("guards", new JsonArray());
		JsonArray contacts = new JsonArray();
		if (!f.getOrDefault("email", "").trim().isEmpty()) contacts.add(contact(1, f.get("email").trim()));
		if (!f.getOrDefault("phone", "").trim().isEmpty()) contacts.add(contact(2, f.get("phone").trim()));
		c.add("contacts", contacts);
		c.add("contactsPersons", new JsonArray());
		a.clients.add(c);
		return c;
	}

	// ---- endpoints ----

	/** route is the path after /api/mobile/, decoded; json is the body of a JSON post, else null. */
	JsonObject call(String method, String route, String query, Map<String, String> f, JsonElement json, Session s) {
		boolean get = method.equals("GET"), post = method.equals("POST"), delete = method.equals("DELETE");
		if (post && route.equals("login")) return login(f);
		if (post && route.equals("register")) return register(f);
		if (post && route.equals("reset"))
			return accountOf(f.getOrDefault("email", "")) != null ? ok() : fail(error("email", "notFound"));
		Account a = s.acc;
		String[] p = route.split("/");
		int idAt = num(p[p.length - 1], -1);
		JsonObject o = ok();

		if (post && route.equals("logout")) {
			sessions.remove(s.pub);
			return o;
		}
		if (get && route.equals("user")) {
			JsonArray users = new JsonArray();
			for (JsonObject u : a.users) users.add(user(u));
			o.add("users", users);
			return o;
		}
		if (get && route.equals("activity")) {
			List<JsonObject> all = new ArrayList<>(a.activities);
			all.sort(Comparator.comparing(Helpdesk::added).thenComparingInt(Helpdesk::id).reversed());
			o.add("clients", clientsOf(a, page(o, all, query, "activities", x -> activity(a, x))));
			return o;
		}
		if (get && route.matches("activity/\\d+")) {
			JsonObject x = get(a.activities, idAt);
			o.add("activity", activity(a, x));
			o.add("clients", clientsOf(a, List.of(x)));
			return o;
		}
		if (post && route.equals("activity/add")) {
			JsonObject e = required(f, "content");
			if (e != null) return fail(e);
			JsonObject x = new JsonObject();
			x.addProperty("id", nextId++);
			x.addProperty("type", 0);
			x.addProperty("content", f.get("content"));
			x.add("added", date(Instant.now()));
			x.add("comments", new JsonArray());
			x.addProperty("user_id", id(s.user));
			for (String k : new String[] {"client_id", "ticket", "consultant", "import_count", "helpdesk_category", "helpdesk_article"})
				x.add(k, JsonNull.INSTANCE);
			a.activities.add(x);
			return o;
		}
		if (post && route.equals("activity/comment/add")) {
			JsonObject x = get(a.activities, num(f.getOrDefault("activity_id", ""), -1));
			JsonObject e = required(f, "content");
			if (e != null) return fail(e);
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId++);
			c.addProperty("content", f.get("content"));
			c.add("added", date(Instant.now()));
			c.addProperty("user", id(s.user));
			x.getAsJsonArray("comments").add(c);
			o.add("comment", comment(a, c));
			o.addProperty("activity_id", id(x));
			return o;
		}
		if (get && route.equals("ticket")) {
			List<JsonObject> open = new ArrayList<>();
			for (JsonObject t : a.tickets) if (t.get("state").getAsInt() == 0) open.add(t);
			open.sort(Comparator.comparing((JsonObject t) -> starred(t))
					.thenComparing(t -> t.has("urgent") && t.get("urgent").getAsBoolean())
					.thenComparing(t -> t.get("unreaded").getAsBoolean())
					.thenComparing(Helpdesk::added).reversed());
			List<JsonObject> part = page(o, open, query, "tickets", t -> ticket(a, t, false));
			o.add("clients", clientsOf(a, part));
			return o;
		}
		if (get && route.matches("ticket/\\d+")) {
			o.add("ticket", ticket(a, get(a.tickets, idAt), true));
			return o;
		}
		if (post && route.equals("ticket/add")) {
			JsonObject e = required(f, "content");
			if (e != null) return fail(e);
			JsonObject c = find(a.clients, num(f.getOrDefault("client_id", ""), 0));
			JsonObject t = new JsonObject();
			t.addProperty("id", nextId++);
			int number = 0;
			for (JsonObject x : a.tickets) number = Math.max(number, x.get("number").getAsInt());
			t.addProperty("number", number + 1);
			if (c == null || c.get("removed").getAsBoolean()) t.add("client_id", JsonNull.INSTANCE);
			else t.addProperty("client_id", id(c));
			t.addProperty("visited", true);
			t.add("added", date(Instant.now()));
			t.add("closed", JsonNull.INSTANCE);
			t.addProperty("state", 0);
			t.addProperty("title", f.getOrDefault("title", ""));
			t.addProperty("unreaded", false);
			JsonArray answers = new JsonArray();
			answers.add(answer(f.get("content"), false, null, s, new JsonArray()));
			t.add("answers", answers);
			t.add("stars", new JsonArray());
			t.addProperty("reportedBy", num(f.getOrDefault("reported_by", ""), 1));
			t.addProperty("urgent", false);
			t.add("assignedUsers", agents(a, f.getOrDefault("assign_to", ""), s));
			a.tickets.add(t);
			o.add("ticket", ticket(a, t, true));
			return o;
		}
		if (post && route.equals("ticket/answer/add")) {
			JsonObject t = get(a.tickets, num(f.getOrDefault("ticket_id", ""), -1));
			JsonArray delegated = agents(a, f.getOrDefault("delegated_to", ""), s);
			JsonObject e = required(f, "content");
			if (e != null && delegated.size() == 0) return fail(e);
			JsonObject ans = answer(f.getOrDefault("content", ""), num(f.getOrDefault("type", ""), 0) == 1, null, s, delegated);
			t.getAsJsonArray("answers").add(ans);
			if (delegated.size() > 0) t.add("assignedUsers", delegated.deepCopy());
			o.add("answer", ans.deepCopy());
			o.addProperty("ticket_id", id(t));
			return o;
		}
		if (post && route.equals("ticket/update")) {
			JsonObject t = get(a.tickets, num(f.getOrDefault("ticket_id", ""), -1));
			int action = num(f.getOrDefault("action", ""), -1), value = num(f.getOrDefault("value", ""), 1);
			if (action == 0) {
				JsonObject e = required(f, "content");
				if (e != null && value != 0) return fail(e);
				t.addProperty("state", value);
				if (value == 0) t.add("closed", JsonNull.INSTANCE); else t.addProperty("closed", FMT.format(Instant.now()));
				String reason = f.getOrDefault("content", "").trim();
				t.getAsJsonArray("answers").add(answer(reason.isEmpty() ? null : reason, false, value, s, new JsonArray()));
			} else if (action == 1) {
				t.add("stars", stars(value, s));
			} else if (action == 2) {
				t.addProperty("unreaded", false);
				t.addProperty("visited", true);
			} else {
				return fail(error("action", "unknown"));
			}
			o.addProperty("action", action);
			o.addProperty("ticket_id", id(t));
			o.addProperty("value", value);
			return o;
		}
		if (get && route.equals("client")) {
			page(o, listedClients(a), query, "clients", c -> client(a, c));
			return o;
		}
		if (get && route.equals("client/simple")) {
			JsonArray arr = new JsonArray();
			for (JsonObject c : listedClients(a)) {
				JsonObject x = new JsonObject();
				x.add("id", c.get("id"));
				x.add("name", c.get("name"));
				x.addProperty("star", starred(c));
				arr.add(x);
			}
			o.add("clients", arr);
			return o;
		}
		if (get && route.startsWith("client/search/")) {
			String text = route.substring("client/search/".length()).toLowerCase(Locale.ROOT);
			JsonArray arr = new JsonArray();
			for (JsonObject c : listedClients(a))
				if (c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) arr.add(client(a, c));
			o.add("clients", arr);
			return o;
		}
		if (get && route.matches("client/\\d+")) {
			o.add("client", client(a, get(a.clients, idAt)));
			return o;
		}
		if (post && route.equals("client/add")) {
			JsonObject e = validateClient(a, f, -1);
			if (e != null) return fail(e);
			o.add("client", client(a, newClient(a, f)));
			return o;
		}
		if (post && route.equals("client/add/multi")) {
			int added = 0;
			for (JsonElement x : json.getAsJsonObject().getAsJsonArray("clients")) {
				Map<String, String> c = new HashMap<>();
				for (Map.Entry<String, JsonElement> k : x.getAsJsonObject().entrySet())
					if (!k.getValue().isJsonNull()) c.put(k.getKey(), k.getValue().getAsString());
				if (c.getOrDefault("name", "").trim().isEmpty() || validateClient(a, Map.of("name", c.get("name")), -1) != null) continue;
				newClient(a, c);
				added++;
			}
			o.addProperty("added", added);
			return o;
		}
		if (post && route.equals("client/update")) {
			JsonObject c = get(a.clients, num(f.getOrDefault("id", ""), -1));
			int action = num(f.getOrDefault("action", ""), 0), value = num(f.getOrDefault("value", ""), 0);
			if (action == 1 || action == 2) {
				if (action == 1) c.add("stars", stars(value, s)); else c.addProperty("vip", value == 1);
				o.addProperty("action", action);
				o.addProperty("id", id(c));
				o.addProperty("value", value);
				return o;
			}
			JsonObject e = validateClient(a, Map.of("name", f.getOrDefault("name", "")), id(c));
			if (e != null) return fail(e);
			c.addProperty("name", f.get("name").trim());
			c.addProperty("nippesel", f.getOrDefault("nippesel", ""));
			c.addProperty("address", f.getOrDefault("address", ""));
			c.addProperty("correspondenceAddress", f.getOrDefault("correspondence_address", ""));
			c.addProperty("notes", f.getOrDefault("notes", ""));
			if (f.containsKey("client_contacts")) {
				JsonArray old = c.getAsJsonArray("contacts"), now = new JsonArray();
				for (JsonElement x : JsonParser.parseString(f.get("client_contacts")).getAsJsonArray()) {
					JsonObject in = x.getAsJsonObject();
					JsonObject k = contact(in.get("type").getAsInt(), in.get("value").getAsString());
					if (in.has("id") && find(objects(old), in.get("id").getAsInt()) != null) k.add("id", in.get("id"));
					now.add(k);
				}
				c.add("contacts", now);
			}
			o.add("client", client(a, c));
			return o;
		}
		if (delete && route.matches("client/remove/\\d+")) {
			get(a.clients, idAt).addProperty("removed", true);
			return o;
		}
		if (get && route.equals("responseTemplates")) {
			JsonArray arr = new JsonArray();
			for (JsonObject r : a.responseTemplates) arr.add(r.deepCopy());
			o.add("responseTemplates", arr);
			return o;
		}
		if (post && (route.equals("responseTemplates/add") || route.equals("responseTemplates/update"))) {
			JsonObject r = route.endsWith("add") ? new JsonObject() : get(a.responseTemplates, num(f.getOrDefault("id", ""), -1));
			JsonObject e = required(f, "name", "content");
			if (e != null) return fail(e);
			if (!r.has("id")) {
				r.addProperty("id", nextId++);
				a.responseTemplates.add(r);
			}
			r.addProperty("name", f.get("name"));
			r.addProperty("content", f.get("content"));
			o.add("responseTemplate", r.deepCopy());
			return o;
		}
		if (delete && route.matches("responseTemplates/remove/\\d+")) {
			a.responseTemplates.remove(get(a.responseTemplates, idAt));
			return o;
		}
		if (post && route.equals("report")) {
			if (json == null || !json.isJsonObject()) return fail(error("report", "incorrect"));
			a.reports.add(json);
			return o;
		}
		throw new NotFound();
	}

	/** A copy of what is stored for the account of this e-mail, in the API's shapes (null if none). */
	JsonObject snapshot(String email) {
		Object[] found = accountOf(email);
		if (found == null) return null;
		Account a = (Account) found[0];
		JsonObject o = new JsonObject();
		JsonArray users = new JsonArray(), clients = new JsonArray(), tickets = new JsonArray(), activities = new JsonArray(),
				templates = new JsonArray(), sessionList = new JsonArray();
		for (JsonObject u : a.users) users.add(user(u));
		for (JsonObject c : a.clients) clients.add(client(a, c));
		for (JsonObject t : a.tickets) tickets.add(ticket(a, t, false));
		for (JsonObject x : a.activities) activities.add(activity(a, x));
		for (JsonObject r : a.responseTemplates) templates.add(r.deepCopy());
		for (Session s : sessions.values()) {
			if (s.acc != a) continue;
			JsonObject x = new JsonObject();
			x.addProperty("public", s.pub);
			x.addProperty("user_id", id(s.user));
			x.addProperty("token", s.token);
			sessionList.add(x);
		}
		o.add("users", users);
		o.add("clients", clients);
		o.add("tickets", tickets);
		o.add("activities", activities);
		o.add("responseTemplates", templates);
		o.add("reports", a.reports.deepCopy());
		o.add("sessions", sessionList);
		return o;
	}

	private static List<JsonObject> objects(JsonArray arr) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : arr) l.add(e.getAsJsonObject());
		return l;
	}

	/** The clients list as the app sorts it: removed ones left out, starred first, then by name. */
	private static List<JsonObject> listedClients(Account a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : a.clients) if (!c.get("removed").getAsBoolean()) l.add(c);
		l.sort(Comparator.comparing((JsonObject c) -> !starred(c)).thenComparing(c -> c.get("name").getAsString()));
		return l;
	}

	private JsonObject login(Map<String, String> f) {
		Object[] found = accountOf(f.getOrDefault("username", ""));
		if (found == null || !((JsonObject) found[1]).get("password").getAsString().equals(f.getOrDefault("password", "")))
			return fail(null);
		Session s = new Session();
		s.pub = key();
		s.priv = key();
		s.acc = (Account) found[0];
		s.user = (JsonObject) found[1];
		s.token = f.get("token");
		sessions.put(s.pub, s);
		JsonObject o = ok();
		o.add("user", user(s.user));
		o.addProperty("public", s.pub);
		o.addProperty("private", s.priv);
		return o;
	}

	private JsonObject register(Map<String, String> f) {
		String email = f.getOrDefault("email", "").trim(), password = f.getOrDefault("password", "");
		JsonObject e = new JsonObject();
		e.addProperty("email", !email.matches("[^@\\s]+@[^@\\s]+") ? "incorrect" : accountOf(email) != null ? "emailExists" : "");
		e.addProperty("password", password.isEmpty() ? "required" : "");
		if (!e.get("email").getAsString().isEmpty() || password.isEmpty()) return fail(e);
		Account a = new Account();
		JsonObject u = new JsonObject();
		u.addProperty("id", nextId++);
		u.add("avatar", JsonNull.INSTANCE);
		u.addProperty("name", email.substring(0, email.indexOf('@')));
		u.addProperty("email", email);
		u.addProperty("password", password);
		a.users.add(u);
		accounts.add(a);
		return ok();
	}

	private static String key() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
