package org.ellalor.tunnelicl.yleiset;

/**
 * Sovellukseen liittyvät yleiskäyttöiset vakiot.
 */
public class Vakiot {

	// lataa ympäristökohtaiset tunnelipalvelun asetukset
	public static final String TUNNELICL_PROPERTY = "tunnelicl.properties";
	
	// Tunnelipalvelun validoitiin liittyvät vakiot
	public static final String tunneli_realm = "www.ilmoitin.fi/wss/Tunneli";
	/**
	 * These must match what the Tunneli service expects. tunneli_uri repeats the path that ends
	 * tunneli_realm.
	 */
	public static final String tunneli_method = "POST";
	public static final String tunneli_uri = "/wss/Tunneli";
	public static final String tunneli_qop = "auth";
	
}
