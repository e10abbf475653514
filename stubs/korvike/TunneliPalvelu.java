package korvike;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Korvike (stand-in) Tunneli-palvelulle, jota ei tältä koneelta tavoiteta. Ottaa vastaan POSTin
 * polkuun /wss/Tunneli, vaatii HTTP Digest -tunnistuksen (RFC 2617, MD5, qop auth) yhdelle
 * käynnistyksessä annetulle käyttäjälle ja vastaa parseData-kutsuun SOAP-sanomalla, jossa on
 * vastaanotettujen ilmoitusrivien määrä sekä lähetetyt kieli ja vastaanotto.
 *
 * Käynnistys: java stubs/korvike/TunneliPalvelu.java PORTTI KAYTTAJA SALASANA
 */
public class TunneliPalvelu implements HttpHandler {
	public static final String REALM = "www.ilmoitin.fi/wss/Tunneli";
	public static final String CONTEXT_ROOT = "/wss/Tunneli";

	private final String kayttaja;
	private final String salasana;
	private final Set<String> nonsseit = Collections.synchronizedSet(new HashSet<String>());
	private final SecureRandom satunnainen = new SecureRandom();
	private final HttpServer palvelin;

	public TunneliPalvelu(int portti, String kayttaja, String salasana) throws IOException {
		this.kayttaja = kayttaja;
		this.salasana = salasana;
		palvelin = HttpServer.create(new InetSocketAddress("localhost", portti), 0);
		palvelin.createContext(CONTEXT_ROOT, this);
		palvelin.start();
	}

	public void lopeta() {
		palvelin.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("Käyttö: java stubs/korvike/TunneliPalvelu.java PORTTI KAYTTAJA SALASANA");
			System.exit(-1);
		}
		new TunneliPalvelu(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Tunneli-korvike kuuntelee: http://localhost:" + args[0] + CONTEXT_ROOT);
	}

	public void handle(HttpExchange vaihto) throws IOException {
		try {
			if (!"POST".equals(vaihto.getRequestMethod())) {
				vastaa(vaihto, 405, "text/plain", "Vain POST");
			} else if (!tunnistettu(vaihto.getRequestHeaders().getFirst("Authorization"))) {
				String nonce = Long.toHexString(satunnainen.nextLong()) + Long.toHexString(satunnainen.nextLong());
				nonsseit.add(nonce);
				vaihto.getResponseHeaders().add("WWW-Authenticate",
						"Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\"");
				vastaa(vaihto, 401, "text/plain", "Tunnistus vaaditaan");
			} else {
				String kutsu = new String(lue(vaihto.getRequestBody()), "ISO-8859-1");
				String ilmoitus = elementti(kutsu, "ilmoitus");
				int rivit = ilmoitus.length() == 0 ? 0 : ilmoitus.split("\r?\n").length;
				vastaa(vaihto, 200, "text/xml; charset=UTF-8",
						"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
						+ "<m:parseDataResponse xmlns:m=\"http://www.vero.fi/xmlschema/ApiTaMo\"><rivit>" + rivit
						+ "</rivit><kieli>" + elementti(kutsu, "kieli") + "</kieli><vastaanotto>"
						+ elementti(kutsu, "vastaanotto") + "</vastaanotto></m:parseDataResponse>"
						+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
			}
		} finally {
			vaihto.close();
		}
	}

	/**
	 * Tarkistaa Digest-vastauksen sekä qop=auth-muodossa (nc, cnonce) että ilman qopia.
	 */
	private boolean tunnistettu(String authorization) {
		if (authorization == null || !authorization.startsWith("Digest ")) {
			return false;
		}
		Map<String, String> p = parametrit(authorization.substring(7));
		String nonce = p.get("nonce");
		if (!kayttaja.equals(p.get("username")) || !REALM.equals(p.get("realm")) || nonce == null
				|| !nonsseit.contains(nonce) || p.get("uri") == null || p.get("response") == null) {
			return false;
		}
		String ha1 = md5(kayttaja + ":" + REALM + ":" + salasana);
		String ha2 = md5("POST:" + p.get("uri"));
		String odotettu = "auth".equals(p.get("qop"))
				? md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2)
				: md5(ha1 + ":" + nonce + ":" + ha2);
		return odotettu.equalsIgnoreCase(p.get("response"));
	}

	private static Map<String, String> parametrit(String arvot) {
		Map<String, String> p = new HashMap<String, String>();
		int i = 0;
		while (i < arvot.length()) {
			int yhtasuuri = arvot.indexOf('=', i);
			if (yhtasuuri == -1) {
				break;
			}
			String avain = arvot.substring(i, yhtasuuri).replace(",", "").trim().toLowerCase();
			int loppu;
			String arvo;
			if (yhtasuuri + 1 < arvot.length() && arvot.charAt(yhtasuuri + 1) == '"') {
				loppu = arvot.indexOf('"', yhtasuuri + 2);
				if (loppu == -1) {
					break;
				}
				arvo = arvot.substring(yhtasuuri + 2, loppu);
				loppu++;
			} else {
				loppu = arvot.indexOf(',', yhtasuuri);
				if (loppu == -1) {
					loppu = arvot.length();
				}
				arvo = arvot.substring(yhtasuuri + 1, loppu).trim();
			}
			p.put(avain, arvo);
			i = loppu;
		}
		return p;
	}

	private static String elementti(String xml, String nimi) {
		int alku = xml.indexOf("<" + nimi + ">");
		int loppu = xml.indexOf("</" + nimi + ">");
		return alku == -1 || loppu < alku ? "" : xml.substring(alku + nimi.length() + 2, loppu);
	}

	private static String md5(String teksti) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(teksti.getBytes("ISO-8859-1"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] lue(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] puskuri = new byte[4096];
		int n;
		while ((n = in.read(puskuri)) != -1) {
			out.write(puskuri, 0, n);
		}
		return out.toByteArray();
	}

	private static void vastaa(HttpExchange vaihto, int tila, String tyyppi, String sisalto) throws IOException {
		lue(vaihto.getRequestBody());
		byte[] tavut = sisalto.getBytes("UTF-8");
		vaihto.getResponseHeaders().set("Content-Type", tyyppi);
		vaihto.sendResponseHeaders(tila, tavut.length);
		OutputStream out = vaihto.getResponseBody();
		out.write(tavut);
		out.close();
	}
}
