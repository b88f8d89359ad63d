package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend's posts of the user's actions and accounts for the stand-in server, each kept until
 * StubServer.reset(): going (to a tour of stubs/data/tours.plist) and not going (to one it is going
 * to), a check-in at a venue of checkin_locations.plist, the push token saved and deleted (one it
 * saved), a Twitter invite of followers of friends_followers.plist, a Foursquare token verified when
 * stubs/data/accounts.json lists it as issued, a mailing-list sign-up (each field the config's
 * kMailingList marks required that is missing is an error, code 4001, named under "field"), and
 * the MoroConnect login, checked against the accounts in accounts.json: the account's apps in JSON,
 * else {"error":"invalid"}. Going, check-in and push delete refuse with no reply (StubServer's
 * 404); the invite and the Foursquare verify answer "false".
 */
final class AccountStub {
	private static final Set<String> going = new HashSet<>();
	private static final List<String> checkins = new ArrayList<>();
	private static final Set<String> pushTokens = new HashSet<>();
	private static final List<String> invited = new ArrayList<>();
	private static final Set<String> verifiedTokens = new HashSet<>();
	private static final List<Map<String, String>> signUps = new ArrayList<>();

	private AccountStub() {
	}

	/** Sets the endpoints on the server, with what they check from the data files. */
	static synchronized void install(File dataDir) {
		going.clear();
		checkins.clear();
		pushTokens.clear();
		invited.clear();
		verifiedTokens.clear();
		signUps.clear();
		Set<String> tours = values(dataDir, "tours", "tours", "kGuid");
		Set<String> venues = values(dataDir, "checkin_locations", "venues", "kId");
		Set<String> followers = values(dataDir, "friends_followers", "followers", "id");
		List<Map<String, String>> fields = SocialStub.readRows(new File(dataDir, "dynamic_config.plist"), "fields");
		JsonObject accounts;
		try {
			accounts = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "accounts.json").toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read accounts.json", e);
		}

		StubServer.on("/api/post_going", r -> keep(going, r.param("guid"), tours));
		StubServer.on("/api/remove_going", r -> forget(going, r.param("guid")));
		StubServer.on("/api/checkin_checkin", r -> keep(checkins, r.param("venueId"), venues));
		StubServer.on("/api/push_service_save", r -> keep(pushTokens, r.param("token"), null));
		StubServer.on("/api/push_service_delete", r -> forget(pushTokens, r.param("token")));
		StubServer.on("/api/friends_invite", r -> invite(Arrays.asList(String.valueOf(r.param("friend_list")).split(",")), followers));
		StubServer.on("/api/foursquare_verify", r -> accounts.getAsJsonArray("foursquare").contains(new JsonPrimitive(String.valueOf(r.param("access_token"))))
				? keep(verifiedTokens, r.param("access_token"), null) : "false");
		StubServer.on("/api/mailing_list_post", r -> signUp(fields, r));
		StubServer.on("/api/moroconnect/login", r -> {
			for (JsonElement account : accounts.getAsJsonArray("moroconnect")) {
				JsonObject a = account.getAsJsonObject();
				if (a.get("email").getAsString().equals(r.param("email")) && a.get("password").getAsString().equals(r.param("password"))) {
					return a.get("apps").toString();
				}
			}
			return "{\"error\":\"invalid\"}";
		});
	}

	/** Keeps the value when it is one of known (any value when known is null): "true", else null. */
	private static synchronized String keep(java.util.Collection<String> kept, String value, Set<String> known) {
		if (value == null || (known != null && !known.contains(value))) {
			return null;
		}
		kept.add(value);
		return "true";
	}

	/** Takes the value out: "true", or null when it was not kept. */
	private static synchronized String forget(Set<String> kept, String value) {
		return kept.remove(value) ? "true" : null;
	}

	private static synchronized String invite(List<String> ids, Set<String> followers) {
		if (!followers.containsAll(ids)) {
			return "false";
		}
		invited.addAll(ids);
		return "true";
	}

	/** {"errors":[...]}: one per required field left empty; a sign-up without errors is kept. */
	private static synchronized String signUp(List<Map<String, String>> fields, StubServer.Request r) {
		StringBuilder errors = new StringBuilder();
		for (Map<String, String> field : fields) {
			String value = r.param(field.get("kName"));
			if ("true".equals(field.get("required")) && (value == null || value.trim().isEmpty())) {
				errors.append(errors.length() == 0 ? "" : ",")
						.append("{\"code\":\"4001\",\"field\":\"").append(field.get("kName")).append("\"}");
			}
		}
		if (errors.length() == 0) {
			signUps.add(new LinkedHashMap<>(r.form));
		}
		return "{\"errors\":[" + errors + "]}";
	}

	/** The values of one key in the rows of the list under listKey in stubs/data/NAME.plist. */
	private static Set<String> values(File dataDir, String name, String listKey, String key) {
		Set<String> values = new HashSet<>();
		for (Map<String, String> row : SocialStub.readRows(new File(dataDir, name + ".plist"), listKey)) {
			values.add(row.get(key));
		}
		return values;
	}
}
