/*
 * Pairs a token with a long timestamp; both are fixed at construction, since only getters exist.
 */
package com.pelnorex.rcCommunicator.rc_object;

public class TokenObj{
	private long timeStamp;
	private String token;
	
	public TokenObj(long timeStamp, String token){
		this.timeStamp = timeStamp;
		this.token = token;
	}
	
	public long getTimeStamp(){
		return this.timeStamp;
	}
	
	public String getToken(){
		return this.token;
	}
}
