/*
 * Sends a notification file to a server as an HTTP POST with digest authentication and returns the
 * server's reply in a TunneliTulos. main takes the user name, password and file path from its
 * arguments, reads the file and passes its text to laheta. laheta checks its input and wraps the
 * data into a request body via Tunnistusapu before posting it. On a 401 response it copies realm,
 * nonce and qop from the WWW-Authenticate header into the shared static yhteystiedot and sends
 * once more, after which annaTulos reads the response body into the result. The constructor must
 * run first, because it loads the properties that laheta reads for host, port, protocol and path.
 */
package org.ellalor.tunnelicl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Scanner;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.ellalor.tunnelicl.apu.Apuri;
import org.ellalor.tunnelicl.apu.Tunnistusapu;
import org.ellalor.tunnelicl.dto.TamotiedotDTO;
import org.ellalor.tunnelicl.dto.YhteystiedotDTO;
import org.ellalor.tunnelicl.yleiset.TunneliClException;
import org.ellalor.tunnelicl.yleiset.TunneliClProp;
import org.ellalor.tunnelicl.yleiset.Vakiot;

/**
 * Main class or Vastuunrajapinta
 */
public class TunneliCl {
		
	/**
	 * Static, so every instance shares it. Each constructor replaces it, and tutkiHeader writes
	 * the server's challenge into it, so a nonce learned in one laheta call is used by the first
	 * request of the next call.
	 */
	private static YhteystiedotDTO yhteystiedot;
	
	private static Logger log = Logger.getLogger(TunneliCl.class.getName());
	
	/**
	 * Expects at least three arguments: user name, password and the path of the file to send; any
	 * further arguments are ignored.
	 */
	public static void main(String[] args) throws Exception {
		// args mukaan tulkaa kayttajatunnus, salasana, ilmoitus-tiedoston polku
		if(args.length < 3){
			log.severe("Pakollisia parametreja ovat kayttajatunnus, salasana ja lahetettava tiedosto polun kanssa. Korjaa kutsua!");
			// Exit code -1 is used only when arguments are missing; every other path ends with 0,
			// even when the file is missing or sending fails.
			System.exit(-1);
		} else {
			// 0 is passed to the property loader as the run environment.
			TunneliCl cl = new TunneliCl(0);
			StringBuilder text = new StringBuilder();
			File file = new File(args[2]);
			//tarkista ilmoitustiedosto
			if(file.exists()){
				Scanner scanner = new Scanner(new FileInputStream(args[2]));
				try {
					while(scanner.hasNextLine()){
						// Each line is rejoined with CRLF, so lines a and b become a\r\nb\r\n. An
						// empty file gives empty text, which laheta rejects without sending.
						text.append(scanner.nextLine() + "\r\n");        
					}
				} finally {
					scanner.close();
				}
				// The language is always fi when sending from the command line.
				TunneliTulos tulos = cl.laheta(text.toString(), "fi", args[0], args[1]);
				log.info("Tunneli tila: " + tulos.gethttpStatuscode());
				log.info("Tunneli virhe: " + tulos.getVirheTeksti());
				log.info("Tunneli tulos: "+ tulos.getTunneliTulos());
			} else {
				log.severe("Tiedostoa ei löydy!");
			}
			System.exit(0);
		}
	}
		
	private TunneliCl() {
		
	}
	
	public TunneliCl(int ajoYmparisto) {
		//luetaan vakiot
		try {
			// A load failure is only printed; construction continues, and the settings below are
			// copied from Vakiot as they stand.
			TunneliClProp.lataaVakiot(Vakiot.TUNNELICL_PROPERTY, ajoYmparisto);
		} catch (TunneliClException e) {
			e.printStackTrace();
		}
		yhteystiedot = new YhteystiedotDTO();
		yhteystiedot.setMethod(Vakiot.tunneli_method);
		yhteystiedot.setRealm(Vakiot.tunneli_realm);
		yhteystiedot.setUri(Vakiot.tunneli_uri);
		yhteystiedot.setQop(Vakiot.tunneli_qop);
	}
	
	/**
	 * Returns early, without any network call, when the user name, password or data is null or
	 * empty, checked in that order. Such a result has tunneliTulos Virhe, a message and status 0.
	 */
	public TunneliTulos laheta(String ilmoitusdata, String kieli, String kayttajatunnus, String salasana){
		TunneliTulos tulos = new TunneliTulos();
		
		
		//tarkistetaan parametrit
		if(kayttajatunnus == null || "".equals(kayttajatunnus)) {
			tulos.setTunneliTulos("Virhe");
			tulos.setVirheTeksti("Käyttäjätunnus puuttuu! Lähetystä ei voida suorittaa!");
			return tulos;
		}
		if(salasana == null || "".equals(salasana)) {
			tulos.setTunneliTulos("Virhe");
			tulos.setVirheTeksti("Salasana puuttuu! Lähetystä ei voida suorittaa!");
			return tulos;
		}
		if(ilmoitusdata == null || ilmoitusdata.length() == 0){
			tulos.setTunneliTulos("Virhe");
			tulos.setVirheTeksti("Ilmoitustiedot puuttuvat! Lähetystä ei voida suorittaa!");
			return tulos;
		}
		
		TamotiedotDTO dto = new TamotiedotDTO();
		dto.setTamoData(ilmoitusdata);
		// Accepts fi, se or en in any case and keeps the case given, so EN stays EN; anything
		// else, including null or sv, becomes fi.
		dto.setKieli((kieli != null && (kieli.equalsIgnoreCase("fi") || 
				kieli.equalsIgnoreCase("se") || kieli.equalsIgnoreCase("en")))?kieli:"fi");
		dto.setVastaanotto("1");
		
		HttpHost targetHost = new HttpHost(TunneliClProp.getPalvelin(), TunneliClProp.getPortti(),
				TunneliClProp.getProtokolla());
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // The credentials are bound to this host and port only.
            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(targetHost.getHostName(), targetHost.getPort()),
                    new UsernamePasswordCredentials(kayttajatunnus, salasana));

            // Create AuthCache instance
            AuthCache authCache = new BasicAuthCache();
            // Generate DIGEST scheme object, initialize it and add it to the local auth cache
            DigestScheme digestAuth = new DigestScheme();
            digestAuth.overrideParamter("realm", yhteystiedot.getRealm());
            // Until a 401 challenge has stored a nonce in yhteystiedot, this fixed literal is used
            // in its place.
            digestAuth.overrideParamter("nonce", yhteystiedot.getNonce() != null ? yhteystiedot.getNonce() : "whatever");
            authCache.put(targetHost, digestAuth);

            // Add AuthCache to the execution context
            BasicHttpContext localcontext = new BasicHttpContext();
            // Without the auth cache the cached scheme is not used preemptively.
            localcontext.setAttribute(ClientContext.AUTH_CACHE, authCache);

            HttpPost httppost = new HttpPost(TunneliClProp.getContextRoot());
            httppost.setEntity(Tunnistusapu.muodostaTamoKutsu(dto));

            log.info("executing request: " + httppost.getRequestLine());
            log.info("to target: " + targetHost);
            
            HttpResponse response =  httpclient.execute(targetHost, httppost, localcontext);
            // jos kutsu palautti 401, luetaan tunnistustiedot headerista ja tehdaan kutsu uudelleen
            if(response.getStatusLine().getStatusCode() == 401){
            	// Reads realm, nonce, qop and stale from the challenge into the shared
            	// yhteystiedot before the scheme is rebuilt from those values.
            	Tunnistusapu.tutkiHeader(response.getHeaders("WWW-Authenticate"), yhteystiedot);
                // Generate DIGEST scheme object, initialize it and add it to the local auth cache
                digestAuth = new DigestScheme();
                digestAuth.overrideParamter("realm", yhteystiedot.getRealm());
                digestAuth.overrideParamter("nonce", yhteystiedot.getNonce());
                digestAuth.overrideParamter("qop", yhteystiedot.getQop());
                digestAuth.overrideParamter("nc", "00000001");
                digestAuth.overrideParamter("cnonce", "");
                // The cache and the context are both replaced, so the second attempt uses only the
                // new scheme.
                authCache.clear();
                authCache.put(targetHost, digestAuth);
                localcontext = new BasicHttpContext();
                localcontext.setAttribute(ClientContext.AUTH_CACHE, authCache);
                // kuitataan paluu
                EntityUtils.consume(response.getEntity());
                // teetetaan kutsu uudelleen
                response = httpclient.execute(targetHost, httppost, localcontext);
            }
            // Only one retry is made. If the retry also returns 401, the body is not read, but the
            // status and reason phrase are still stored.
            if(response.getStatusLine().getStatusCode() != 401){
            	annaTulos(response.getEntity(), tulos);
            }
            tulos.setHttpStatuscode(response.getStatusLine().getStatusCode());
            tulos.setVirheTeksti(response.getStatusLine().getReasonPhrase());
            
        } catch (Exception e){
        	// Any failure, including a connection error, is only printed. The result then keeps
        	// only the fields set before the failure, so the status can stay 0.
        	e.printStackTrace();
        } finally {
            // Shut down the connection manager
            httpclient.getConnectionManager().shutdown();
        }


		return tulos;
	}
	/**
	 * Annetaan tekstivastaus tulosta varten
	 * @param entity
	 * @param tulos
	 */
	public static void annaTulos(HttpEntity entity, TunneliTulos tulos){
		// Decodes the whole body as UTF-8 in chunks of 1024 characters and stores it as
		// tunneliTulos; a null entity or null content leaves tunneliTulos unset.
		try {
			if(entity != null) {
				InputStream is = entity.getContent();
				if (is != null) {
					Writer writer = new StringWriter();
					char[] buffer = new char[1024];
					try {
						Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
						int n;
						while ((n = reader.read(buffer)) != -1) {
							writer.write(buffer, 0, n);
						} 
					} finally {
						// The stream is closed even when reading fails; the exception is then
						// printed by the outer catch, and tunneliTulos stays unset.
						is.close();
					}
					tulos.setTunneliTulos(writer.toString());
					if(TunneliClProp.isLokitaSanomat()) {
						// The reply is logged with level 1, while the request body is logged with
						// level 0.
						Apuri.logMessage(tulos.getTunneliTulos(), 1);
					}
				}
			}
            // Consumes the entity so the connection is released; for a null entity this does
            // nothing.
            EntityUtils.consume(entity);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	
	
}
