/*
 * Bundles the agent with both keys, set once in the constructor. No setters exist, so changing the
 * keys means building a new LoggedUser.
 */
package com.telsavo.limdesk.classes;

/**
 * The signed-in agent with the key pair that signs every API call. The User is null when no Users
 * row matches the stored user_id.
 */
public class LoggedUser {

	private User user;
	private String publicKey;
	private String privateKey;
	
	public LoggedUser(User user, String publicKey, String privateKey) {
		this.user = user;
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public User getUser() {
		return user;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

}
