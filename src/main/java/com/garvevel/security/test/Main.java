/*
 * Runs a round trip: issues a token for a subject with an integer access level and a custom object
 * claim, prints it, then parses it back and prints the recovered claims.
 */
package com.garvevel.security.test;

import com.garvevel.security.JWTokens;
import com.nimbusds.jwt.ReadOnlyJWTClaimsSet;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;

public class Main {

	public static void main(String[] args) throws ParseException{

        Map claims= new HashMap(); 
        claims.put("AccessLevel",0 ); 
        claims.put("WorkflowContext", new WorkflowContextTest());
        String token = JWTokens.getToken("buhead15", claims);
        System.out.println(token);
        
        // The token is parsed right after it is issued, well within the one-minute lifetime.
        ReadOnlyJWTClaimsSet claimsSet= JWTokens.parseToken(token);
        String sub = claimsSet.getSubject();
        Integer accessLevel =claimsSet.getIntegerClaim("AccessLevel");
        // After the round trip the object claim comes back as a JSON object, not as
        // WorkflowContextTest, hence the cast.
        String workflowContext = ((JSONObject) claimsSet.getClaim("WorkflowContext")).toJSONString();
        System.out.println("userId "+sub+ " has access level "+accessLevel+ ", with WorkflowContext: "+workflowContext );

	}

}
