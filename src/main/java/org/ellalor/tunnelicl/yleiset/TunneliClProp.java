/*
 * Reads a properties file into shared static state and exposes tunnel service connection and
 * logging settings through static getters. lataaVakiot first fills props through lueProperty, then
 * picks connection values for an environment code, then reads the log settings. anna reads that
 * shared props object, so lataaVakiot must run first; until then getters return null, 0 or false
 * and anna throws a NullPointerException.
 */
package org.ellalor.tunnelicl.yleiset;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ladataan property-tiedosot ja annetaan niiden tiedot käyttöön.
 */
public class TunneliClProp {
	private static Logger log = Logger.getLogger(TunneliClProp.class.getName());
	
	// Ladattu property
	private static Properties props;
	
	// Yhteysarvot Tunnelipalveluun
	private static String palvelin; // palvelimen nimi tai IP-osoite 
	private static String protokolla; // protokolla
	private static int portti; // portin numero
	private static String contextRoot; // sovelluksen context root

	// Loki
	private static String sanomalokiPolku;
	private static boolean lokitaSanomat; // lokitetaanko HTTP POST -sanomat
	private static boolean lokitaHeaderit; // lokitetaanko HTTP-headerit

	
	public static boolean isLokitaHeaderit() {
		return TunneliClProp.lokitaHeaderit;
	}
	public static boolean isLokitaSanomat() {
		return TunneliClProp.lokitaSanomat;
	}
	public static String getPalvelin() {
		return TunneliClProp.palvelin;
	}
	public static String getProtokolla() {
		return TunneliClProp.protokolla;
	}
	public static int getPortti() {
		return TunneliClProp.portti;
	}	
	public static String getContextRoot() {
		return TunneliClProp.contextRoot;
	}	
	public static String getSanomalokiPolku() {
		return TunneliClProp.sanomalokiPolku;
	}
	
	
	
	/**
	 * Ladataan sovelluksen vakiot
	 * @param pTunneliProperties property-tiedosto
	 * @param pAjoYmparisto ajoympäristö (1 = tuotanto, 2 = testi, 3 = kehitys, 0 = luetaan tiedostosta)
	 * @throws TunneliClException
	 */
	public static void lataaVakiot(String pTunneliProperties, int pAjoYmparisto) throws TunneliClException {
		if (log.isLoggable(Level.FINEST)) { log.finest("TunneliClProp.lataaVakiot() - alkaa: "+pTunneliProperties); }
		
		// Ladataan property-tiedosto
		lueProperty(pTunneliProperties);
		
		// Haetaan ajoympäristö properties-tiedostosta
		if (pAjoYmparisto == 0) {
			// A code of 0 takes the environment from the file; a missing or non-numeric
			// tunnelipalvelu.ajoymparisto value makes parseInt throw NumberFormatException, which
			// is not wrapped in TunneliClException.
			pAjoYmparisto = Integer.parseInt(anna("tunnelipalvelu.ajoymparisto"));
		}
		
		// Ajoympäristön mukainen varsinainen property
		if (pAjoYmparisto == 1) {
			// Code 1 picks the .tuotanto keys, 2 the .testi keys and 3 the .kehitys keys; any
			// other code skips all four assignments, so host, protocol, port and context root keep
			// their earlier values.
			TunneliClProp.palvelin = anna("tunnelipalvelu.palvelin.tuotanto");
			TunneliClProp.protokolla = anna("tunnelipalvelu.protokolla.tuotanto");
			TunneliClProp.portti = Integer.parseInt(anna("tunnelipalvelu.portti.tuotanto"));
			TunneliClProp.contextRoot = anna("tunnelipalvelu.contextroot.tuotanto");
		} else if (pAjoYmparisto == 2) {
			TunneliClProp.palvelin = anna("tunnelipalvelu.palvelin.testi");
			TunneliClProp.protokolla = anna("tunnelipalvelu.protokolla.testi");
			TunneliClProp.portti = Integer.parseInt(anna("tunnelipalvelu.portti.testi"));
			TunneliClProp.contextRoot = anna("tunnelipalvelu.contextroot.testi");			
		} else if (pAjoYmparisto == 3) {
			TunneliClProp.palvelin = anna("tunnelipalvelu.palvelin.kehitys");
			TunneliClProp.protokolla = anna("tunnelipalvelu.protokolla.kehitys");
			TunneliClProp.portti = Integer.parseInt(anna("tunnelipalvelu.portti.kehitys"));
			TunneliClProp.contextRoot = anna("tunnelipalvelu.contextroot.kehitys");			
		}
		
		// Loki
		TunneliClProp.sanomalokiPolku = anna("tunneli.sanomaloki.polku");
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing key
		// (null from anna) or any other text turns that logging off.
		TunneliClProp.lokitaSanomat = Boolean.parseBoolean(anna("tunneli.lokita.sanomat"));
		TunneliClProp.lokitaHeaderit = Boolean.parseBoolean(anna("tunneli.lokita.http.headerit"));
		
		if (log.isLoggable(Level.FINEST)) { log.finest("TunneliClProp.lataaVakiot() - loppu."); }
	}

	/**
	 * Ladataan property.
	 * 
	 * @param pTiedosto tiedoston nimi
	 * @throws TunneliClException
	 */
	private static void lueProperty(String pTiedosto) throws TunneliClException {
		if (log.isLoggable(Level.FINEST)) { log.finest("TamoProp.lueProperty() - alkaa: "+pTiedosto); }
		
		InputStream in = null;
		
		// A name containing '/' or '\' is read as a file system path, for example
		// "conf/tunnelicl.properties"; a bare name such as "tunnelicl.properties" is looked up on
		// the class path.
		try {
			// Haetaan tiedosto polun perusteella
			if (pTiedosto.indexOf('/') != -1 || pTiedosto.indexOf('\\') != -1) {
				in = new BufferedInputStream(new FileInputStream(pTiedosto));
			} else {
				// Haetaan tiedosto resurssina
	             ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

	             // A thread can have no context class loader, so the loader of this class serves
	             // as fallback.
	             if (classLoader == null) {
	                 classLoader = TunneliClProp.class.getClassLoader();
	             }

	             in = classLoader.getResourceAsStream(pTiedosto);
			}
			
			// getResourceAsStream returns null for a missing resource; then only a severe log
			// entry is written, no exception is thrown, and props keeps its earlier object or
			// stays null on the first load.
			if (in != null) {
				// A fresh Properties object replaces the old one, so keys from an earlier load do
				// not carry over.
				props = new Properties();
				props.load(in);
				log.info("TunneliClProp.lueProperty(): Ladattu tiedosto: "+pTiedosto+", koko "+props.size());
			} else {
				log.severe("Tiedostoa ei löydy: "+pTiedosto);
			}
		} catch (Exception e) {
			// An unreadable or malformed file stops lataaVakiot before it sets any value.
			e.printStackTrace();
			String virhe = "Virhe tiedoston '"+pTiedosto+"' latauksessa: "+e.getMessage();
			log.severe(virhe);
			throw new TunneliClException(virhe, e);
		} finally {
			// The stream is closed on every path, and a failing close is ignored so it cannot
			// replace the load result or the exception already being thrown.
			if (in != null) {
				try {
					in.close();
				} catch (IOException eikiinnosta) {
				}
			}
		}
		
		if (log.isLoggable(Level.FINEST)) { log.finest("TunneliClProp.lueProperty() - loppu."); }
	}
	
	
	/**
	 * Annetaan property-arvo
	 * 
	 * @param pAvain hakuavain
	 * @return String arvo
	 */
	public static String anna(String pAvain) {
		return anna(pAvain, false);
	}
	
	/**
	 * Annetaan property-arvo
	 * 
	 * @param pAvain hakuavain
	 * @param pVirheOk ylimääräisen auki-loggauksen esto
	 * @return String arvo
	 */
	public static String anna(String pAvain, boolean pVirheOk) {
		String paluu = null;
		
		paluu = props.getProperty(pAvain);

		// A missing key returns null to the caller; pVirheOk true only suppresses the warning, for
		// keys whose absence is expected.
		if (paluu == null) {
			if (!pVirheOk) {
				log.warning("TunneliClProp.anna() - loppu: Tietoa '"+pAvain+"' ei löydy.");
			}
		}
		
		return paluu;
	}

}
