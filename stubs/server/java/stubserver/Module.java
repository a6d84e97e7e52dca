package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in school server: one API module. A module is the class stubserver.<ModuleName> (e.g. StatusesApi) with a
 * no-argument constructor that registers its methods with on(); StubServer loads every such class it finds.
 */
public abstract class Module {
	public interface Handler {
		/** Returns the "result" (JsonElement, String, Number, Boolean; null is sent as true) or throws Fail. */
		Object handle(Req r) throws Exception;
	}

	/** Adds this module's numbers to the NewMessageCount object answered by UserApi/countNew. */
	public interface Counter {
		void count(Req r, JsonObject out);
	}

	final Map<String, Handler> methods = new HashMap<>();
	final List<Counter> counters = new ArrayList<>();
	/** Oauth2 and TrustApp are called without access_token. */
	boolean tokenless;

	protected void on(String method, Handler h) {
		methods.put(method, h);
	}

	protected void counter(Counter c) {
		counters.add(c);
	}
}
