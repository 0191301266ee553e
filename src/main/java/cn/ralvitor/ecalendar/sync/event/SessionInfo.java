/*
 * Carries a session token string, stored exactly as passed in a public field.
 */
package cn.ralvitor.ecalendar.sync.event;

public class SessionInfo{

	public String sessionToken;

	public SessionInfo(String token){
		sessionToken = token;
	}
}
