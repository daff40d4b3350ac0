/*
 * Keeps one shared authentication token for the current insured user, obtained from a remote login
 * service and reused across calls. getInstance creates the singleton lazily and re-syncs its
 * credentials with the user held by DataManager, dropping any cached token when the user or
 * password changes. getToken reuses the cached token unless none exists, it is older than ten
 * minutes, or the remote validity check rejects it, in which case updateToken logs in again. The
 * password is sent as a lowercase hex SHA-256 digest. Network and parsing failures are only
 * logged.
 */
package com.aldelix.webservices;

import android.content.Context;
import android.util.Log;

import com.aldelix.data.DataManager;
import com.aldelix.model.Assure;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class APITokenManager {

	/* Valeurs de connexion commune à tout les appels des web services */
	private static final String JSON_APPLICATION_CLIENTE_VALUE = "5";
	private static final String JSON_DOMAINE_VALUE = "FM";
	private static final String JSON_SOCIETE_TRAVAIL_VALUE = "BALOO";
	private static final String JSON_TYPE_UTILISATEUR_VALUE = "ASSURE";
	
	/* Clé des valeurs des données de connexion */
	private static final String JSON_APPLICATION_CLIENTE_KEY = "applicationCliente";
	private static final String JSON_DOMAINE_KEY = "domaine";
	private static final String JSON_LOGIN_KEY = "login";
	private static final String JSON_PASSWORD_KEY = "password";
	private static final String JSON_SOCIETE_TRAVAIL_KEY = "societeTravail";
	private static final String JSON_TYPE_UTILISATEUR_KEY = "typeUtilisateur";
	private static final String JSON_IS_SUCCESS_KEY = "isSuccess";
	private static final String JSON_TOKEN_KEY = "token";

	/* Différent url appelé dans la gestion de l'identification */
	private static final String AUTHENTIFICATION_SERVICE_RAPI_LOGIN_USER_ACTION = "/authenticationserviceRAPI/loginUser";
	private static final String AUTHENTIFICATION_SERVICE_RAPI_IS_TOKEN_VALID_ACTION = "/authenticationserviceRAPI/isTokenValid";
	
	/* Clé des options pour les post http */
	private static final String POST_HEADER_ACCEPT_KEY = "Accept";
	private static final String POST_HEADER_ACCEPT_VALUE = "application/json";
	
	private static final String POST_HEADER_CONTENT_TYPE_KEY = "Content-type";
	private static final String POST_HEADER_CONTENT_TYPE_VALUE = "application/json";
	
	private static final String CHARSET_NAME = "UTF-8";
	/**
	 * Sentinel meaning no token has been fetched since the last reset; getToken treats it as
	 * needing a login.
	 */
	private static final long CREATION_TIME_DEFAULT_VALUE = -1;
	private static final long MAX_TOKEN_VALIDITY = 600000; // 10 mins
	
	private static final String HASH_ALGO = "SHA-256";
	
	/**
	 * Created on first getInstance call and shared by all later callers.
	 */
	private static APITokenManager instance = null;
	
	/**
	 * -1 marks that no user credentials are loaded, which makes getToken return null.
	 */
	private int mIdAssure;
	private String mPassword;
	private String mToken;
	private long mCreationTime;
	
	
	/**
	 * Every call re-reads the current user, so callers always get a manager matching the user
	 * DataManager holds now.
	 */
	public static APITokenManager getInstance(Context context) {
		if (instance == null) {
			instance = new APITokenManager();
		}
		instance.updateWithContext(context);
		return instance;
	}
	
	private void updateWithContext(Context context) {
		Assure assure = DataManager.getInstance(context).getmCurrentAssure();
		String numSS = assure.getmNumSS();
		int idAssure = assure.getIdAssure();
		String password = assure.getPassword();
		// Without a social security number or password, the manager is fully reset, so getToken
		// will return null.
		if (numSS == null || password == null) {
			init();
			return;
		}
		// Only a change of user id or password clears the token, so repeated getInstance calls for
		// the same user keep the cached token.
		if (mIdAssure == -1 || mPassword == null || mIdAssure != idAssure || !mPassword.equals(password.trim())) {
			mIdAssure = idAssure;
			mPassword = password;
			initTokenData();
			Log.d(this.getClass().getSimpleName(), "Token manager mis à jour avec le nouvel assuré");
		}
	}
	
	/**
	 * Constructeur privé
	 */
	private APITokenManager() {
		init();
	}
	
	/**
	 * Full reset of both the credentials and the token state.
	 */
	private void init() {
		mIdAssure = -1;
		mPassword = null;
		initTokenData();
	}
	
	/**
	 * Clears only the token and its age, keeping the credentials so the next getToken logs in
	 * again.
	 */
	private void initTokenData() {
		mToken = null;
		mCreationTime = CREATION_TIME_DEFAULT_VALUE;
	}
	
    private boolean isTokenValid () {
    	boolean result = false;
    	// With no token there is nothing to check, so this returns false without a network call.
    	if (mToken != null) {
    		CloseableHttpClient httpclient = null;
    		try {
    			httpclient = HttpClients.createSystem();
                HttpPost log = new HttpPost(balooClient.API_URL + AUTHENTIFICATION_SERVICE_RAPI_IS_TOKEN_VALID_ACTION);
                log.setHeader(POST_HEADER_ACCEPT_KEY, POST_HEADER_ACCEPT_VALUE);
                log.setHeader(POST_HEADER_CONTENT_TYPE_KEY, POST_HEADER_CONTENT_TYPE_VALUE);
                
                JSONObject jsonPostData = new JSONObject();
                jsonPostData.accumulate(JSON_TOKEN_KEY, mToken);
                
                StringEntity stringPostData = new StringEntity(jsonPostData.toString());
                
                log.setEntity(stringPostData);

                HttpResponse response = httpclient.execute(log);
                String tmp = EntityUtils.toString(response.getEntity(), CHARSET_NAME);
                JSONObject json = new JSONObject(tmp);
                
                // A missing or non-boolean isSuccess field throws, and the catch below turns that
                // into false.
                result = json.getBoolean(JSON_IS_SUCCESS_KEY);
            } catch (Exception e) {
            	// Any failure leaves the result false, which makes getToken fall back to a fresh
            	// login.
            	Log.d(this.getClass().getSimpleName(), e.getMessage(), e);
    		} finally {
    			// Closes the client in every case, including when execute or parsing threw.
    			if (httpclient != null) {
        			try {
						httpclient.close();
					} catch (IOException e) {
						Log.d(this.getClass().getSimpleName(), e.getMessage(), e);
					} 
        		}
    		}
    	}
    	
    	return result;
    }
    
    private void updateToken() {
    	CloseableHttpClient httpclient = null;
		try {
			httpclient = HttpClients.createSystem();
            HttpPost log = new HttpPost(balooClient.API_URL + AUTHENTIFICATION_SERVICE_RAPI_LOGIN_USER_ACTION);
            log.setHeader(POST_HEADER_ACCEPT_KEY, POST_HEADER_ACCEPT_VALUE);
            log.setHeader(POST_HEADER_CONTENT_TYPE_KEY, POST_HEADER_CONTENT_TYPE_VALUE);
            
            JSONObject jsonPostData = new JSONObject();
            jsonPostData.accumulate(JSON_APPLICATION_CLIENTE_KEY, JSON_APPLICATION_CLIENTE_VALUE);
            jsonPostData.accumulate(JSON_DOMAINE_KEY, JSON_DOMAINE_VALUE);
            jsonPostData.accumulate(JSON_LOGIN_KEY, mIdAssure);
            jsonPostData.accumulate(JSON_PASSWORD_KEY, getHashedString(mPassword));
            jsonPostData.accumulate(JSON_SOCIETE_TRAVAIL_KEY, JSON_SOCIETE_TRAVAIL_VALUE);
            jsonPostData.accumulate(JSON_TYPE_UTILISATEUR_KEY, JSON_TYPE_UTILISATEUR_VALUE);
            
            String jsonPostData2 = new String(jsonPostData.toString().getBytes(CHARSET_NAME));
            StringEntity stringPostData = new StringEntity(jsonPostData2);
            
            log.setEntity(stringPostData);

            HttpResponse response = httpclient.execute(log);
            String tmp = EntityUtils.toString(response.getEntity(), CHARSET_NAME);
            JSONObject json = new JSONObject(tmp);
            boolean isSuccess = json.getBoolean(JSON_IS_SUCCESS_KEY);
            if (isSuccess) {
            	// A non-string token value throws ClassCastException, which is caught below and
            	// leaves the old token in place.
            	mToken = (String) json.get(JSON_TOKEN_KEY);
            	// Starts the ten-minute age clock that getToken compares against
            	// MAX_TOKEN_VALIDITY.
            	mCreationTime = System.currentTimeMillis();
            } else {
            	initTokenData();  // Si le token retourné est en erreur, on le supprime directement
            }
        } catch (Exception e) {
        	// On any exception mToken and mCreationTime keep their previous values, so getToken
        	// may return an older token or null.
        	Log.d(this.getClass().getSimpleName(), e.getMessage(), e);
		} finally {
			if (httpclient != null) {
    			try {
					httpclient.close();
				} catch (IOException e) {
					Log.d(this.getClass().getSimpleName(), e.getMessage(), e);
				} 
    		}
		}
    }
	
	/**
	 * @return the mToken
	 */
	public String getToken() {
		String result = null;
		// Credentials count as present if an id is set or the password is non-empty; after init
		// both fail, so null is returned without any network call.
		if (mIdAssure != -1 || (mPassword != null && !mPassword.isEmpty())) {
			long currentTime = System.currentTimeMillis();
			// Short-circuiting calls the remote check only for a locally fresh token: created at
			// 1,000,000 ms, at 1,500,000 the age 500,000 is within 600,000 so isTokenValid runs,
			// while at 1,700,000 the age 700,000 forces updateToken directly.
			if (mCreationTime == CREATION_TIME_DEFAULT_VALUE || currentTime - mCreationTime > MAX_TOKEN_VALIDITY || !isTokenValid()) {
				updateToken();
			}
			// Returns whatever updateToken left, which is null if the login reported failure.
			result = mToken;
		}
		return result;
	}
	
	/**
	 * Cette méthode permet de hacher une chaine de caractère selon l'algorithme SHA-256
	 * @param strToHash, un mot de passe
	 * @return string, le mot de passe haché en hexadécimal
	 */
	private static String getHashedString(String strToHash) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(HASH_ALGO);
			// Hashes the UTF-8 bytes of the password; either checked exception below makes the
			// method return null.
			byte[] digest = messageDigest.digest(strToHash.getBytes(CHARSET_NAME));
			return bytesToHex(digest);
			
		} catch (NoSuchAlgorithmException e) {
			Log.e("APITokenManager", e.getLocalizedMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e("APITokenManager", e.getLocalizedMessage());
		}
		return null;
	}
	
	/**
	 * Cette méthode permet d'encoder un tableau de bytes en chaine hexadécimale
	 * 
	 * @param hash : tableau de byte
	 * @return String hexadécimale
	 */
	private static String bytesToHex(byte[] hash) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Masking with 0xff keeps negative bytes from sign-extending: byte -1 gives "ff", and
			// byte 10 gives "a", padded below to "0a", so a 32-byte digest always yields 64
			// characters.
			String hex = Integer.toHexString(0xff & hash[i]);
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}
		return hexString.toString();
	}
}
