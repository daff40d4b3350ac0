package com.aldelix.push;

public final class CommonUtilities {

	// server registration url
	public static final String SERVER_URL = "http://registration.example/push/register.php";

	// Google project id
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Package-private: only classes in com.aldelix.push can read this key.
	 */
	static final String EXTRA_MESSAGE = "message";
}
