package c;

import okhttp3.RequestBody;

/** Stand-in for OkHttp's RequestBody: hands on to okhttp3.RequestBody. */
public class K {
    final RequestBody body;

    K(RequestBody body) {
        this.body = body;
    }

    /** create(mediaType, content). */
    public static K a(C mediaType, String content) {
        return new K(RequestBody.create(content, mediaType.mediaType));
    }
}
