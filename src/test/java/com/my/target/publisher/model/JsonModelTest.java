/*
 * Checks how the auth and error models read JSON. A required field that is missing or empty makes
 * fromJson return null rather than a partial object. The org.json parser used here accepts
 * unquoted keys and single-quoted strings, which keeps the inputs short.
 */
package com.my.target.publisher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class JsonModelTest {

    /**
     * A thin wrapper over the parser, so that each input reads as one short literal.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void authSuccess() throws Exception {
        // A complete response yields a model carrying its refresh token and its lifetime in
        // seconds.
        AuthSuccess ok = AuthSuccess.fromJson(json("{access_token:'a',refresh_token:'r',expires_in:3600}"));
        assertEquals("r", ok.refreshToken);
        assertEquals(3600, ok.expiresIn);
        // A missing refresh token, or an empty access or refresh token, each make the result null.
        assertNull(AuthSuccess.fromJson(json("{access_token:'a',expires_in:3600}")));
        assertNull(AuthSuccess.fromJson(json("{access_token:'',refresh_token:'r',expires_in:3600}")));
        assertNull(AuthSuccess.fromJson(json("{access_token:'a',refresh_token:'',expires_in:3600}")));

        // The refresh token passed in is used, and the one in the response is ignored.
        AuthSuccess refreshed = AuthSuccess.fromJsonWithToken(json("{access_token:'b',refresh_token:'other',expires_in:60}"), "kept");
        assertEquals("b", refreshed.accessToken);
        assertEquals("kept", refreshed.refreshToken);
        // With an empty refresh token passed in, there is no usable token, so the result is null.
        assertNull(AuthSuccess.fromJsonWithToken(json("{access_token:'b',expires_in:60}"), ""));
        assertNull(AuthSuccess.fromJsonWithToken(json("{access_token:'',expires_in:60}"), "kept"));
        // A non-numeric expires_in makes the result null instead of throwing.
        assertNull(AuthSuccess.fromJsonWithToken(json("{access_token:'b',expires_in:'x'}"), "kept"));
    }

    @Test
    public void baseError() throws Exception {
        // The error's three fields map to name, description and errorCode.
        BaseError error = BaseError.fromJson(json("{error:'invalid_grant',error_description:'bad',error_code:401}"));
        assertEquals("invalid_grant", error.name);
        assertEquals("bad", error.description);
        assertEquals(401, error.errorCode);
        // An error with no description gives null.
        assertNull(BaseError.fromJson(json("{error:'invalid_grant',error_code:401}")));
    }
}
