/*
 * Issues and checks HMAC-SHA256 signed JWTs whose compact form is wrapped in an extra Base64
 * layer. getToken stamps the subject, the custom claims and an expiry EXPIRATION_MINUTES from now,
 * then signs with the static signer. parseToken unwraps the Base64 layer, checks the signature
 * with a verifier built from the same key, and rejects expired tokens. refreshToken and getClaims
 * build on parseToken and return null whenever it does. Failures print a stack trace and return
 * null instead of throwing.
 */
package com.garvevel.security;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.ReadOnlyJWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

public class JWTokens {

	/**
	 * Read each time a token is issued, so a change affects only tokens issued afterwards; the
	 * value 1 gives a one-minute lifetime.
	 */
	public static Integer EXPIRATION_MINUTES = 1;
	private static final String SIGN_BASE64 = "N++/vXLvv71F77+9Ge+/vX8J77+9Ni1i77+977+9Ku+/vU3vv73vv70/77+9B0AH77+91Yhe77+9";
	/**
	 * The signer and the verifier are built from the same decoded key, which lets parseToken
	 * accept tokens produced by getToken.
	 */
	private static JWSSigner signer = new MACSigner(decodeBase64(SIGN_BASE64));
	private static JWSVerifier verifier = new MACVerifier(decodeBase64(SIGN_BASE64));
	
	public static String generateRandomSecretSigner(){
		SecureRandom random = new SecureRandom();
	    byte sharedSecret[] = new byte[32];
	    random.nextBytes(sharedSecret);		
	    return new String(sharedSecret);
	}
	
	public static String getToken(String subject, Map<String, Object> claims){
	    
	    try {
	 
			// Prepare JWT with claims set
			JWTClaimsSet claimsSet = new JWTClaimsSet();
			claimsSet.setSubject(subject);
			claimsSet.setExpirationTime(getExpirationDate());
			claimsSet.setCustomClaims(claims);
	 
			SignedJWT signedJWT = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claimsSet);
			
			// Apply the HMAC protection
			signedJWT.sign(signer);
	 
			// Serialize to compact form
			String serializedJWT = signedJWT.serialize();
			
			// The compact JWT is Base64-encoded once more, so parseToken must decode this layer
			// before parsing.
			return encodeBase64(serializedJWT);			

	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return null;
	}    	

    public static ReadOnlyJWTClaimsSet parseToken(String token){

    	ReadOnlyJWTClaimsSet claimsSet;
		try {
			token = decodeBase64(token);
			// On the consumer side, parse the JWS and verify its HMAC
			SignedJWT signedJWT = SignedJWT.parse(token);
			 
			        
			if (!signedJWT.verify(verifier)) {
				return null;
			}
			// Retrieve the JWT claims...
			claimsSet = signedJWT.getJWTClaimsSet();
			
			Date expirationTime = claimsSet.getExpirationTime();
			// Rejects a token with no expiry, or one whose expiry is now or already past; with a
			// one-minute lifetime, a token parsed 61 seconds after issue returns null.
			if (expirationTime == null || !new Date().before(expirationTime)) {
				return null;
			}
			
			return claimsSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
    }

    public static String refreshToken(String token){
    	ReadOnlyJWTClaimsSet claims = parseToken(token);
    	if (claims == null) {
    		return null;
    	}
    	// Reissues the token with the same subject and claims and a new expiry from getToken; a
    	// token that is invalid or expired cannot be refreshed.
    	return JWTokens.getToken(claims.getSubject(), claims.getAllClaims());
    }
 
    public static Map<String, Object> getClaims(String token){
    	ReadOnlyJWTClaimsSet claims = parseToken(token);
    	if (claims == null) {
    		return null;
    	}
    	return claims.getAllClaims();
    }
    
    private static Date getExpirationDate() {
        Date expirationDate = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(expirationDate);
        cal.add(Calendar.MINUTE, EXPIRATION_MINUTES);
        expirationDate = cal.getTime();
        return  expirationDate;
    }


	public static String encodeBase64(String target){
		return DatatypeConverter.printBase64Binary(target.getBytes());
	}
	
	public static String decodeBase64(String target){
		// Reverses encodeBase64; both use the platform default charset to convert between strings
		// and bytes.
		return new String(DatatypeConverter.parseBase64Binary(target));
	}
}
