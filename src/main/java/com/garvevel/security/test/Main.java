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
        
        ReadOnlyJWTClaimsSet cls= JWTokens.parseToken(token);
        String sub = cls.getSubject();
        Integer accessLevel =cls.getIntegerClaim("AccessLevel");
        String wcxtStr = ((JSONObject) cls.getClaim("WorkflowContext")).toJSONString();
        System.out.println("userId "+sub+ " has access level "+accessLevel+ ", with WorkflowContext: "+wcxtStr );

	}

}
