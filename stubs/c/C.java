package c;

import okhttp3.MediaType;

/** Stand-in for OkHttp's MediaType: hands on to okhttp3.MediaType. */
public final class C {
    final MediaType mediaType;

    private C(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** parse: null when the text is not a media type. */
    public static C b(String text) {
        MediaType mediaType = MediaType.parse(text);
        return mediaType == null ? null : new C(mediaType);
    }
}
