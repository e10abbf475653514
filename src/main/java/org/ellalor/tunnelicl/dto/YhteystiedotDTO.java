/*
 * Holds the Digest challenge values for one request. Realm, nonce and qop can be both set and read
 * back, while method, uri and stale have only setters among these members. TunnistusapuTest checks
 * realm, nonce and qop after tutkiHeader has filled them.
 */
package org.ellalor.tunnelicl.dto;

/**
 * Digest-tunnistuksen yhteystietojen kuljetusolio. Tunnistusapu.tutkiHeader täyttää sen
 * 401-vastauksen haasteesta.
 */
public class YhteystiedotDTO {
	private String method;
	private String uri;
	private String realm;
	private String nonce;
	private String qop;
	private boolean stale;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public String getQop() {
		return qop;
	}

	public void setQop(String qop) {
		this.qop = qop;
	}

	public void setStale(boolean stale) {
		this.stale = stale;
	}
}
