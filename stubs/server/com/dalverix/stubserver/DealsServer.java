// Stand-in for the deals server the app talks to (the real one cannot be had); JDK only.
// It listens on 127.0.0.1 at the port of server_url in src/main/res/values/server.xml and answers,
// from stubs/server/deals-data.xml (both read relative to the project root):
//   POST /api/<request type>  the form utils/NetworkRequest sends (values encoded once more by it),
//                             answered in the compact XML that net/XmlParser + net/ResponseParser read
//   GET  /version.json        the version check (request 29)
//   GET  /images/..., /media/...  small generated PNGs (AppSetup maps the two image hosts here)
//   GET  /pages/...           a small HTML page (offer and merchant links)
// Members' changes, favourites, redemptions and savings, deleted messages, impressions, locations
// and push ids live for the run. Start: java stubs/server/com/dalverix/stubserver/DealsServer.java
package com.dalverix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs a local HTTP server that answers the app's deals API from a data file. start() reads the
 * port out of the app's settings, the constructor loads every record of the data file into data,
 * and handle() routes each request by path. API calls go from form() to answer(), which picks a
 * reply by the numeric request type and builds it with reply() and record(). Favourites, deleted
 * messages, offer uses, redemptions and recorded calls live in fields for the server's lifetime;
 * handle() is synchronized, so requests through it change them one at a time.
 */
public final class DealsServer {
	/**
	 * Both paths are relative to the working directory, so the server must be started from the
	 * project root.
	 */
	static final String DATA = "stubs/server/deals-data.xml", SETTING = "src/main/res/values/server.xml";

	/** The data file's records by element name: Program, GroupPack, Version, Member, Category, Merchant, Offer, Message. */
	public final Map<String, List<Map<String, String>>> data = new HashMap<>();
	/** Impressions (23), locations (24) and push ids (25) as they came in. */
	public final List<String> recorded = new ArrayList<>();
	// By member ("program-member"): favourite location ids with the day added, deleted message ids,
	// uses of each offer ("member:offer"); redemptions hold id, who, offer, amount and date.
	final Map<String, Map<String, String>> favorites = new HashMap<>();
	final Map<String, Set<String>> deletedMessages = new HashMap<>();
	final Map<String, Integer> uses = new HashMap<>();
	final List<Map<String, String>> redemptions = new ArrayList<>();
	/**
	 * Redemption ids start at 1 and are never reused, even after case 16 removes a redemption.
	 */
	int nextRedemption = 1;
	/**
	 * Ends with a slash; it replaces each {server} in the data file, so links in records point
	 * back at this server.
	 */
	final String base;
	HttpServer http;

	DealsServer(int port) throws Exception {
		base = "http://127.0.0.1:" + port + "/";
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA)).getDocumentElement();
		// Each element child of the root becomes one record, appended in document order. Its own
		// element children become fields keyed by tag, with nested text flattened by
		// getTextContent. A repeated child tag keeps the last value in the first one's position.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Map<String, String> record = new LinkedHashMap<>();
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element) record.put(c.getNodeName(), c.getTextContent().replace("{server}", base));
			data.computeIfAbsent(n.getNodeName(), k -> new ArrayList<>()).add(record);
		}
	}

	/** Starts a server with fresh data at the configured port. */
	public static DealsServer start() throws Exception {
		Matcher m = Pattern.compile("name=\"server_url\">http://127\\.0\\.0\\.1:(\\d+)/").matcher(Files.readString(Path.of(SETTING)));
		if (!m.find()) throw new IOException("no server_url on 127.0.0.1 in " + SETTING);
		int port = Integer.parseInt(m.group(1));
		DealsServer server = new DealsServer(port);
		// Bound to the loopback address only, so other machines cannot reach it; a backlog of 0
		// leaves the queue length to the system.
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("DealsServer listening at " + start().base);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath(), type = "text/xml; charset=utf-8";
		int code = 200;
		byte[] out;
		try {
			if (path.startsWith("/api/")) {
				// The text after /api/ must be a whole number, for example /api/7 gives type 7.
				// Anything else throws NumberFormatException, which the catch below turns into a
				// 500.
				out = answer(Integer.parseInt(path.substring(5)), form(new String(exchange.getRequestBody().readAllBytes(), UTF_8))).getBytes(UTF_8);
			} else if (path.equals("/version.json")) {
				out = versionJson().getBytes(UTF_8);
				type = "application/json";
			} else if (path.startsWith("/images/") || path.startsWith("/media/")) {
				out = png(path);
				type = "image/png";
			} else if (path.startsWith("/pages/")) {
				out = ("<html><body><h1>" + path.substring(7) + "</h1></body></html>").getBytes(UTF_8);
				type = "text/html";
			} else {
				code = 404;
				out = "not found".getBytes(UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(UTF_8);
			type = "text/plain";
		}
		// A fixed length, so the reply goes out with a Content-Length and unchunked.
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(decode(pair.substring(0, i)), decode(decode(pair.substring(i + 1))));
		}
		return p;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, UTF_8);
	}

	String answer(int type, Map<String, String> p) {
		// The member is looked up for every type; who is "program-member", for example "P1-1001",
		// or null when no member matches.
		Map<String, String> me = member(p.get("progId"), p.get("memberId"));
		String who = me == null ? null : me.get("programIdentifier") + "-" + me.get("memberIdentifier");
		switch (type) {
		// Types in this first switch answer without a known member; every other type falls through
		// to the 102 check below.
		case 0: case 26: // register; 26 finds the member by email when no member number is given
			return saveMember("RegisterResponse", p, type == 26);
		case 15:
			return saveMember("ProfileResponse", p, false);
		case 1: // an expired member is refused as registration refuses one
			if (me != null && expired(me)) return refused("LoginResponse", 103);
			return reply("LoginResponse", 0, me == null ? "" : memberRecord(me));
		case 2: case 3: { // the group pack; the modification check (3) gets 105 while the app holds this version
			// Only the first GroupPack record is served; with none in the data, get(0) throws and
			// the request gets a 500.
			Map<String, String> pack = all("GroupPack").get(0);
			if (type == 3 && pack.get("version").equals(p.get("version"))) return reply("GetDataResponse", 105, "");
			return reply("GetDataResponse", 0, record("GroupPack", pack));
		}
		case 4: case 22:
			return merchants(p);
		case 5: {
			Map<String, String> m = find("Merchant", "locationIdentifier", p.get("locId"));
			return reply("GetMerchantsResponse", 0, m == null ? "" : merchant(m, position(p)));
		}
		case 6: {
			StringBuilder b = new StringBuilder();
			for (Map<String, String> o : offersAt(p.get("locId"))) b.append(offer(o, who));
			return reply("GetOffersResponse", 0, b);
		}
		case 13:
			return categories(p);
		case 27: // the program's OAuth token
			return reply("oauth-tokens", me == null ? 119 : 0, me == null ? "" : record("oauth-token", all("Program").get(0)));
		case 28:
			return instructions(p);
		case 23: case 24: case 25:
			// The parameters are sorted by key so each recorded line has a stable order.
			recorded.add(type + " " + who + " " + new TreeMap<>(p));
			return reply("Response", 0, "");
		}
		if (me == null) return reply("Response", 102, "");
		switch (type) {
		case 7: { // redeem; an offer with a use limit refuses uses beyond it
			Map<String, String> o = find("Offer", "offerIdentifier", p.get("offerId"));
			// usesLeft gives -1 only once a limited offer is used up; 0 means unlimited, so it
			// passes.
			if (o == null || usesLeft(o, who) == -1) return reply("RedeemOfferResponse", 108, "");
			uses.merge(who + ":" + o.get("offerIdentifier"), 1, Integer::sum);
			Map<String, String> r = new HashMap<>();
			r.put("id", "" + nextRedemption++);
			r.put("who", who);
			r.put("offer", o.get("offerIdentifier"));
			// A missing or empty amount is stored as 0, and an unparseable one also falls back to
			// 0.
			r.put("amount", "" + amount(p.get("amountSaved"), 0));
			r.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			redemptions.add(r);
			return reply("RedeemOfferResponse", 0, "<redeemedOfferID>" + r.get("id") + "</redeemedOfferID>");
		}
		case 8:
			return messages(who);
		case 9: {
			String id = p.get("messageId");
			// 109 covers both an unknown message id and one already deleted, because Set.add
			// returns false for a duplicate.
			if (find("Message", "MessageIdentifier", id) == null || !deletedMessages.computeIfAbsent(who, k -> new HashSet<>()).add(id))
				return reply("GetMessagesResponse", 109, "");
			return messages(who);
		}
		case 11: { // by redemption id, else (queued offline before any reply) by the offer's redemption code
			Map<String, String> r = redemption(who, p.get("redemptionid"));
			// Searches from the newest redemption back, so the most recent redemption of the offer
			// with that code wins.
			for (int i = redemptions.size() - 1; r == null && i >= 0; i--) {
				Map<String, String> x = redemptions.get(i);
				if (x.get("who").equals(who) && find("Offer", "offerIdentifier", x.get("offer")).get("redemptionCode").equals(p.get("redemptionid"))) r = x;
			}
			float value = amount(p.get("savedValue"), -1);
			// A missing redemption is reported as 104 before a bad value. A missing or empty
			// savedValue counts as 0 and is accepted; only an unparseable one gives -1 and status
			// 113.
			if (r == null || value < 0) return reply("SetSavingsResponse", r == null ? 104 : 113, "");
			r.put("amount", "" + value);
			return reply("SetSavingsResponse", 0, "");
		}
		case 12: {
			StringBuilder b = new StringBuilder();
			for (Map<String, String> r : redemptions) if (r.get("who").equals(who)) b.append(saving(r));
			return reply("GetSavingsResponse", 0, b);
		}
		case 16: {
			Map<String, String> r = redemption(who, p.get("redeemedOfferID"));
			if (r == null) return reply("SetSavingsResponse", 104, "");
			// The uses counter is left as it is, so a limited offer stays used up after its
			// redemption is removed.
			redemptions.remove(r);
			return reply("SetSavingsResponse", 0, "");
		}
		case 17: { // a merchant without offers is not added
			Map<String, String> m = find("Merchant", "locationIdentifier", p.get("locId"));
			if (m == null) return reply("SetFavoritesResponse", 114, "");
			// The request succeeds with an empty body, and the merchant is not stored as a
			// favourite.
			if (offersAt(p.get("locId")).isEmpty()) return reply("SetFavoritesResponse", 0, "");
			// putIfAbsent keeps the first day a location was added when it is added again.
			favorites(who).putIfAbsent(p.get("locId"), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			return reply("SetFavoritesResponse", 0, favorite(m, null, who));
		}
		case 18:
			favorites(who).remove(p.get("locId"));
			return reply("DeleteFavoritesResponse", 0, "");
		case 19: {
			StringBuilder b = new StringBuilder();
			// Entries follow the order they were added in; without latitude and longitude,
			// position(p) is null and the distance is left out.
			for (String loc : favorites(who).keySet()) b.append(favorite(find("Merchant", "locationIdentifier", loc), position(p), who));
			return reply("GetFavoritesResponse", 0, b);
		}
		}
		// Only a known member with an unknown type reaches here; an unknown type without a member
		// got 102 above.
		return reply("Response", 101, "");
	}

	/** Registration and profile update: the member's status says why a member is refused. */
	String saveMember(String container, Map<String, String> p, boolean byEmail) {
		String mail = p.getOrDefault("email", ""), birthday = p.getOrDefault("birthday", "");
		Map<String, String> m = null;
		int status = 0;
		// Checks run in order and the first failure sets the status: missing fields 110, malformed
		// email 118, birthday not in the past 111, no such member 102, expired 103. By email (type
		// 26), progId and memberId are not required.
		if (blank(p, "fName") || blank(p, "lName") || mail.isEmpty() || blank(p, "zip") || (!byEmail && (blank(p, "progId") || blank(p, "memberId")))) {
			status = 110;
		} else if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			status = 118;
		} else if (!birthday.isEmpty() && !pastDate(birthday)) {
			status = 111;
		} else {
			// The lookup is by email only when memberId is blank, which only type 26 allows.
			m = blank(p, "memberId") ? find("Member", "emailAddress", mail) : member(p.get("progId"), p.get("memberId"));
			if (m == null) status = 102;
			else if (expired(m)) status = 103;
		}
		if (status != 0) return refused(container, status);
		String[] names = { "fName", "firstName", "lName", "lastName", "email", "emailAddress", "phone", "phoneNumber", "zip", "postalCode", "birthday", "birthday", "gender", "gender", "emailAlerts", "emailAlerts" };
		// Copies each given parameter into the member's field of the paired name, changing the
		// shared record. Later logins and profile reads see the change; an empty value is stored
		// but omitted by record().
		for (int i = 0; i < names.length; i += 2) if (p.get(names[i]) != null) m.put(names[i + 1], p.get(names[i]));
		return reply(container, 0, memberRecord(m));
	}

	/** A member refused: the reply's member carries why. */
	static String refused(String container, int status) {
		// The refusal reason travels in member_status while RespStatus stays 0.
		return reply(container, 0, "<Member><member_status>" + status + "</member_status></Member>");
	}

	String memberRecord(Map<String, String> m) {
		// Because member_status and programName are passed as extras, they override any same-named
		// field the member record has.
		return record("Member", m, "member_status", "0", "programName", all("Program").get(0).get("program-name"));
	}

	String merchants(Map<String, String> p) {
		double[] at = position(p);
		// A search needs latitude, longitude and radius; missing any gives 107.
		if (at == null || p.get("radius") == null) return reply("GetMerchantsResponse", 107, "");
		double radius = Double.parseDouble(p.get("radius"));
		String cat = p.get("cat"), brand = p.get("brandid"), word = p.getOrDefault("keyword", "").toLowerCase();
		List<Map<String, String>> hits = new ArrayList<>();
		// A cat that is absent or "-1" means any category; a keyword matches as a lower-case
		// substring of words(m).
		for (Map<String, String> m : all("Merchant"))
			if (miles(m, at) <= radius && (cat == null || cat.equals("-1") || categoryIds(m).contains(cat))
					&& (brand == null || brand.equals(m.get("brandIdentifier"))) && (word.isEmpty() || words(m).contains(word)) && offersKind(m, p))
				hits.add(m);
		// List.sort is stable, so merchants at equal distance keep their data-file order.
		hits.sort(Comparator.comparingDouble(m -> miles(m, at)));
		// Total counts every hit before paging. For example, with 25 hits, offset 20 and length
		// 20, end is min(25, 40) = 25 and items 20 to 24 are sent. A negative offset throws, which
		// gives a 500.
		int offset = Integer.parseInt(p.getOrDefault("offset", "0")), end = Math.min(hits.size(), offset + Integer.parseInt(p.getOrDefault("length", "20")));
		StringBuilder b = new StringBuilder("<Total>" + hits.size() + "</Total>");
		for (int i = offset; i < end; i++) b.append(merchant(hits.get(i), at));
		return reply("GetMerchantsResponse", 0, b);
	}

	/** Categories with merchants within the radius, with their counts of merchants and brands. */
	String categories(Map<String, String> p) {
		double[] at = position(p);
		if (at == null || p.get("radius") == null) return reply("GetCategoriesResponse", 107, "");
		StringBuilder b = new StringBuilder();
		for (Map<String, String> c : all("Category")) {
			int count = 0;
			Set<String> brands = new HashSet<>();
			for (Map<String, String> m : all("Merchant"))
				if (miles(m, at) <= Double.parseDouble(p.get("radius")) && categoryIds(m).contains(c.get("categoryIdentifier")) && offersKind(m, p)) {
					count++;
					brands.add(m.get("brandIdentifier"));
				}
			// Categories with no merchant in range are left out; brands counts distinct
			// brandIdentifier values.
			if (count > 0) b.append(record("Category", c, "totalMerchants", "" + count, "totalBrands", "" + brands.size()));
		}
		return reply("GetCategoriesResponse", 0, b);
	}

	/** How to redeem an offer by one of its redemption types (the first when none is asked for); needs the program's token. */
	String instructions(Map<String, String> p) {
		Map<String, String> o = find("Offer", "offerIdentifier", p.get("offerId"));
		// The token is checked before the offer, so a wrong token gets 119 even for an unknown
		// offer.
		if (!all("Program").get(0).get("token").equals(p.get("token"))) return reply("redeem-instructions", 119, "");
		if (o == null) return reply("redeem-instructions", 108, "");
		String how = p.getOrDefault("redemptionType", o.get("redemptionType").split(",")[0]);
		// The asked type must be one of the offer's comma-separated redemption types, else 113.
		if (!Arrays.asList(o.get("redemptionType").split(",")).contains(how)) return reply("redeem-instructions", 113, "");
		Map<String, String> m = find("Merchant", "locationIdentifier", o.get("locationIdentifier"));
		boolean online = how.startsWith("ONLINE"); // an online redemption opens its link, so it has no display
		// A phone number is given only for PHONE_VOICE, from redeemViaPhone when the offer has
		// one, else from the merchant.
		String phone = how.equals("PHONE_VOICE") ? o.getOrDefault("redeemViaPhone", m.get("phoneNumber")) : null;
		String display = "<p><b>" + o.get("description") + "</b></p><p>" + m.get("merchantName") + (phone != null ? ": call " + phone : "")
				+ "</p><p>Code: " + o.get("redemptionCode") + "</p>";
		// A null tag writes no wrapper element, and null values are dropped, so an online method
		// sends link and no display, and any other method the reverse.
		return reply("redeem-instructions", 0, record(null, Map.of(), "redemption-method", how, "phone-number", phone, "terms-of-use", o.get("terms"),
				"link", online ? o.get("redeemOnline") : null, "display", online ? null : display, "content-type", "text/html"));
	}

	String messages(String who) {
		StringBuilder b = new StringBuilder();
		for (Map<String, String> m : all("Message"))
			if (!deletedMessages.getOrDefault(who, Set.of()).contains(m.get("MessageIdentifier"))) b.append(record("Message", m));
		return reply("GetMessagesResponse", 0, b);
	}

	String merchant(Map<String, String> m, double[] at) {
		List<Map<String, String>> offers = offersAt(m.get("locationIdentifier"));
		// Locale.US keeps the decimal point a dot, for example 1.50, whatever the default locale
		// is. bestOffer is simply the location's first offer in data-file order.
		return record("Merchant", m, "distance", at == null ? null : String.format(Locale.US, "%.2f", miles(m, at)),
				"numOffers", "" + offers.size(), "bestOffer", offers.isEmpty() ? null : offers.get(0).get("description"));
	}

	String offer(Map<String, String> o, String who) {
		// The redemptions field carries the usesLeft code: 0 for no limit, -1 for none left, else
		// the number left.
		return record("Offer", o, "redemptions", "" + usesLeft(o, who));
	}

	String favorite(Map<String, String> m, double[] at, String who) {
		StringBuilder b = new StringBuilder("<FavoritesEntry>" + merchant(m, at));
		for (Map<String, String> o : offersAt(m.get("locationIdentifier"))) b.append(offer(o, who));
		int redeemed = 0;
		// Counts this member's redemptions of any offer at the location.
		for (Map<String, String> r : redemptions)
			if (r.get("who").equals(who) && m.get("locationIdentifier").equals(find("Offer", "offerIdentifier", r.get("offer")).get("locationIdentifier"))) redeemed++;
		return b + "<favoriteDate>" + favorites(who).get(m.get("locationIdentifier")) + "</favoriteDate><numberRedeemed>" + redeemed + "</numberRedeemed></FavoritesEntry>";
	}

	String saving(Map<String, String> r) {
		Map<String, String> o = find("Offer", "offerIdentifier", r.get("offer")), m = find("Merchant", "locationIdentifier", o.get("locationIdentifier"));
		// locationName falls back to the merchant's name when the record has none.
		return record("savingsEntry", Map.of(), "redeemedOfferID", r.get("id"), "offerIdentifier", r.get("offer"), "locationId", m.get("locationIdentifier"),
				"savingsAmount", r.get("amount"), "locationName", m.getOrDefault("locationName", m.get("merchantName")), "description", o.get("description"),
				"streetLine1", m.get("streetLine1"), "city", m.get("city"), "state", m.get("state"), "dateRedeemed", r.get("date"),
				"defaultLogoName", m.get("locationLogoName"), "offerType", o.get("offerType"));
	}

	/** 0 = no limit, -1 = none left, else the uses left. */
	int usesLeft(Map<String, String> o, String who) {
		// The underscore makes _limit a hidden field that record() never sends. For example, limit
		// 3 with 2 uses gives 1; with 3 uses, left is 0 and the result is -1; limit 0 always gives
		// 0.
		int limit = Integer.parseInt(o.getOrDefault("_limit", "0"));
		int left = limit - uses.getOrDefault(who + ":" + o.get("offerIdentifier"), 0);
		return limit == 0 ? 0 : left > 0 ? left : -1;
	}

	static boolean expired(Map<String, String> m) {
		// yyyy-MM-dd strings order like dates, so a member stays valid through the expiry day
		// itself. A record without _expires throws, which gives a 500.
		return m.get("_expires").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	Map<String, String> member(String program, String id) {
		for (Map<String, String> m : all("Member"))
			if (program != null && program.equals(m.get("programIdentifier")) && id != null && id.equals(m.get("memberIdentifier"))) return m;
		return null;
	}

	Map<String, String> redemption(String who, String id) {
		for (Map<String, String> r : redemptions) if (r.get("who").equals(who) && r.get("id").equals(id)) return r;
		return null;
	}

	Map<String, String> favorites(String who) {
		return favorites.computeIfAbsent(who, k -> new LinkedHashMap<>());
	}

	/** The offer-type filter: with one kind left out, only merchants with an offer of the other kind. */
	boolean offersKind(Map<String, String> m, Map<String, String> p) {
		// Only an explicit "0" turns a kind off; an absent parameter counts as wanted. With both
		// off, no offer passes and the merchant is excluded.
		boolean discounts = !"0".equals(p.get("discounts")), rewards = !"0".equals(p.get("rewards"));
		if (discounts && rewards) return true;
		for (Map<String, String> o : offersAt(m.get("locationIdentifier")))
			if ("REWARD".equals(o.get("offerType")) ? rewards : discounts) return true;
		return false;
	}

	List<Map<String, String>> offersAt(String location) {
		List<Map<String, String>> list = new ArrayList<>();
		// The location match is exact and case-sensitive, unlike find.
		for (Map<String, String> o : all("Offer")) if (o.get("locationIdentifier").equals(location)) list.add(o);
		return list;
	}

	List<Map<String, String>> all(String kind) {
		// An element name absent from the data gives an empty list instead of null.
		return data.getOrDefault(kind, List.of());
	}

	Map<String, String> find(String kind, String key, String value) {
		// The match ignores case and returns the first record in data-file order. A null value is
		// compared as the text "null".
		for (Map<String, String> m : all(kind)) if (m.get(key) != null && m.get(key).equalsIgnoreCase(String.valueOf(value))) return m;
		return null;
	}

	static List<String> categoryIds(Map<String, String> m) {
		// Ids are split on commas without trimming, so "1, 2" yields "1" and " 2".
		return Arrays.asList(m.get("_categories").split(","));
	}

	/** The names and the offers' texts of a merchant, lower case, for keyword search. */
	String words(Map<String, String> m) {
		StringBuilder b = new StringBuilder(m.get("merchantName") + " " + m.getOrDefault("locationName", ""));
		// The keyword test is a substring search on this joined text, so a keyword can also match
		// across the space between two fields.
		for (Map<String, String> o : offersAt(m.get("locationIdentifier"))) b.append(' ').append(o.get("description")).append(' ').append(o.get("keywords"));
		return b.toString().toLowerCase();
	}

	static double[] position(Map<String, String> p) {
		// Both coordinates are required; an unparseable one throws, which gives a 500.
		return p.get("latitude") == null || p.get("longitude") == null ? null
				: new double[] { Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")) };
	}

	/** Great-circle distance in miles. */
	static double miles(Map<String, String> m, double[] at) {
		double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(Double.parseDouble(m.get("latitude")));
		double dn = Math.toRadians(Double.parseDouble(m.get("longitude")) - at[1]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dn / 2), 2);
		// This is the haversine formula, d = 2R·asin(√h), with 7917.5 standing for 2R, twice the
		// Earth's radius in miles.
		return 7917.5 * Math.asin(Math.sqrt(h));
	}

	static float amount(String s, float otherwise) {
		try {
			// A missing or empty text gives 0, not the fallback; only unparseable text returns
			// otherwise, for example "abc" with -1 gives -1.
			return s == null || s.isEmpty() ? 0 : Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static boolean blank(Map<String, String> p, String key) {
		// Text that is only whitespace counts as blank.
		return p.get(key) == null || p.get(key).trim().isEmpty();
	}

	static boolean pastDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		format.setLenient(false);
		try {
			// Strict parsing rejects impossible dates such as 02/30/2000. Today's date parses to
			// midnight and so counts as past.
			return date.matches("\\d\\d/\\d\\d/\\d{4}") && format.parse(date).before(new Date());
		} catch (Exception e) {
			return false;
		}
	}

	/** A record's children, values form-encoded (the parser decodes them); "_" children, null and empty values left out. */
	static String record(String tag, Map<String, String> fields, String... extra) {
		// An extra whose key the record already has overrides the value but keeps the original
		// position; new keys go at the end.
		Map<String, String> all = new LinkedHashMap<>(fields);
		for (int i = 0; i < extra.length; i += 2) all.put(extra[i], extra[i + 1]);
		StringBuilder b = new StringBuilder(tag == null ? "" : "<" + tag + ">");
		all.forEach((k, v) -> {
			// URLEncoder turns "A & B" into "A+%26+B"; the reading side decodes it.
			if (!k.startsWith("_") && v != null && !v.isEmpty()) b.append('<').append(k).append('>').append(URLEncoder.encode(v, UTF_8)).append("</").append(k).append('>');
		});
		return b.append(tag == null ? "" : "</" + tag + ">").toString();
	}

	static String reply(String container, int status, CharSequence body) {
		// The body is inserted as it is, so callers pass already-built XML.
		return "<" + container + "><RespStatus>" + status + "</RespStatus>" + body + "</" + container + ">";
	}

	String versionJson() {
		StringBuilder b = new StringBuilder();
		// Gives one entry per Version record, keyed by country. isForcedToUpgrade is written
		// unquoted, so the data must hold a JSON literal such as true, and no value is escaped.
		for (Map<String, String> v : all("Version"))
			b.append(b.length() > 0 ? "," : "").append("\"" + v.get("country") + "\":{\"android\":{\"isForcedToUpgrade\":" + v.get("isForcedToUpgrade")
					+ ",\"latestVersion\":\"" + v.get("latestVersion") + "\"}}");
		return "{" + b + "}";
	}

	static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		// The image is a single 48×48 colour taken from the low 24 bits of the path's hash, so the
		// same path always gives the same image.
		for (int i = 0; i < 48 * 48; i++) image.setRGB(i % 48, i / 48, path.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
