package stubserver;

/** Stand-in school server, module Api: uploadVoice (multipart field voice, stored under /storage/voice/), WebSSO. */
public class Api extends Module {
	public Api() {
		// ZYAudio {url (relative to VOICE_STORAGE_URL), duration, file_name}; the app sets duration itself.
		on("uploadVoice", r -> {
			Req.Upload f = r.file("voice");
			return J.obj("url", r.st.store("voice", f.name(), f.data()), "duration", 0, "file_name", f.name());
		});
		// The app ignores the answer (pages flagged need_sso).
		on("WebSSO", r -> true);
	}
}
