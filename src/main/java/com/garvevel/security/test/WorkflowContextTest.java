package com.garvevel.security.test;

/**
 * Its getter and setter let the JSON serializer write the token field into the claim.
 */
public class WorkflowContextTest {

	
	/**
	 * Returns token that defines Context of execution of workflow
	 */
	public String getToken() {
		return token;
	}
	/**
	 * this method will set the token that defines Context of execution of workflow
	 */	
	public void setToken(String token) {
		this.token = token;
	}
	
	protected String token = "TotallyRandomArrayOfBytesBase64Encoded";
	
	
}
