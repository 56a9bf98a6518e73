/*
 * Exercises JWTokens end to end: getToken yields a Base64-wrapped, three-part signed JWT that
 * parseToken, refreshToken and getClaims read back, each returning null for input it rejects.
 * Several tests change the static EXPIRATION_MINUTES, which all tests share, and set it back to 1
 * in a finally block.
 */
package com.garvevel.security;

import static org.junit.Assert.*;

import com.garvevel.security.test.Main;
import com.nimbusds.jwt.ReadOnlyJWTClaimsSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class JWTokensTest {

	/**
	 * A single custom claim stored as a long, read back below as 3 in both int and long form.
	 */
	private static final Map<String, Object> CLAIMS = Collections.<String, Object>singletonMap("AccessLevel", 3L);

	@Test
	public void getTokenSignsSubjectClaimsAndExpiry() throws Exception {
		long now = System.currentTimeMillis();
		String token = JWTokens.getToken("alice", CLAIMS);
		// Removing the outer Base64 layer exposes the header, payload and signature, separated by
		// dots.
		assertEquals(3, JWTokens.decodeBase64(token).split("\\.").length);
		ReadOnlyJWTClaimsSet claims = JWTokens.parseToken(token);
		assertEquals("alice", claims.getSubject());
		assertEquals(3, (int) claims.getIntegerClaim("AccessLevel"));
		// Expiry is measured from a time taken before signing: with one minute it is 60000 ms
		// later, within 2000 ms of slack.
		assertEquals(JWTokens.EXPIRATION_MINUTES * 60000, claims.getExpirationTime().getTime() - now, 2000);
	}

	@Test
	public void parseTokenRejectsForgedExpiredAndGarbage() {
		String[] parts = JWTokens.decodeBase64(JWTokens.getToken("alice", CLAIMS)).split("\\.");
		String other = JWTokens.decodeBase64(JWTokens.getToken("mallory", CLAIMS)).split("\\.")[1];
		// Alice's header and signature around mallory's payload no longer verify, so parsing gives
		// null.
		assertNull(JWTokens.parseToken(JWTokens.encodeBase64(parts[0] + "." + other + "." + parts[2])));
		// A negative lifetime makes the token already expired when parsed.
		JWTokens.EXPIRATION_MINUTES = -1;
		try {
			assertNull(JWTokens.parseToken(JWTokens.getToken("alice", CLAIMS)));
		} finally {
			JWTokens.EXPIRATION_MINUTES = 1;
		}
		assertNull(JWTokens.parseToken(JWTokens.encodeBase64("not a token")));
	}

	@Test
	public void refreshTokenKeepsClaimsWithLaterExpiry() throws Exception {
		String token = JWTokens.getToken("alice", CLAIMS);
		// Five minutes against the original one makes the refreshed expiry strictly later.
		JWTokens.EXPIRATION_MINUTES = 5;
		String refreshed;
		try {
			refreshed = JWTokens.refreshToken(token);
		} finally {
			JWTokens.EXPIRATION_MINUTES = 1;
		}
		ReadOnlyJWTClaimsSet claims = JWTokens.parseToken(refreshed);
		assertEquals("alice", claims.getSubject());
		assertEquals(3, (int) claims.getIntegerClaim("AccessLevel"));
		assertTrue(claims.getExpirationTime().after(JWTokens.parseToken(token).getExpirationTime()));
		assertNull(JWTokens.refreshToken(JWTokens.encodeBase64("not a token")));
	}

	@Test
	public void getClaimsHoldsSubjectAndCustomClaims() {
		Map<String, Object> claims = JWTokens.getClaims(JWTokens.getToken("alice", CLAIMS));
		assertEquals("alice", claims.get("sub"));
		assertEquals(3L, ((Number) claims.get("AccessLevel")).longValue());
		assertNull(JWTokens.getClaims(JWTokens.encodeBase64("not a token")));
	}

	@Test
	public void generateRandomSecretSignerDiffers() {
		String secret = JWTokens.generateRandomSecretSigner();
		assertFalse(secret.isEmpty());
		assertNotEquals(secret, JWTokens.generateRandomSecretSigner());
	}

	@Test
	public void mainPrintsRoundTrip() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured by swapping System.out, and the finally block restores it even if
		// main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \\R splits on any line break, so only the last printed line is checked.
		String[] lines = buffer.toString().trim().split("\\R");
		assertEquals("userId buhead15 has access level 0, with WorkflowContext: {\"token\":\"TotallyRandomArrayOfBytesBase64Encoded\"}", lines[lines.length - 1]);
	}
}
