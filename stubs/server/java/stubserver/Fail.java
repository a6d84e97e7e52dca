package stubserver;

/**
 * Stand-in school server: a failure answered as {"code":..,"message":..} (plus "error" for token failures).
 * Codes BaseWeb maps (meanings chosen here, see StubServer): 00001 no such account, 00002 wrong password,
 * 00005 phone already registered, 00009 wrong verification code, 00101 organisation name taken, 00022 weibo deleted,
 * 00103 no permission, 10004 unknown token, 10005 expired token, 10008 missing token.
 * Other failures use 40000 (bad request) and 40400 (no such method), which BaseWeb shows as sent.
 */
public class Fail extends RuntimeException {
	final String code;
	final String error;

	public Fail(String code, String message) {
		this(code, message, null);
	}

	Fail(String code, String message, String error) {
		super(message);
		this.code = code;
		this.error = error;
	}

	public static Fail bad(String message) {
		return new Fail("40000", message);
	}
}
