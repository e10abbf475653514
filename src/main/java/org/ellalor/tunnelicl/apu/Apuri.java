package org.ellalor.tunnelicl.apu;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ellalor.tunnelicl.yleiset.TunneliClProp;

/**
 * Yleiset apumetodit: headerin pilkkominen ja sanomaloki.
 */
public class Apuri {
	private static Logger log = Logger.getLogger(Apuri.class.getName());

	private Apuri() {
		
	}
	
	/**
	 * Pilkotaan merkkijono erottimen kohdalta, paitsi lainausmerkkien sisällä.
	 * @param teksti
	 * @param erotin
	 * @return
	 */
	public static String[] splitIgnoringQuotes(String teksti, char erotin) {
		// Quote characters are kept in the parts. An unmatched quote keeps the rest of the text in
		// one part. Example with ',': a="x,y",b gives [a="x,y", b].
		List<String> osat = new ArrayList<String>();
		StringBuilder osa = new StringBuilder();
		boolean lainauksessa = false;
		for (int i = 0; i < teksti.length(); i++) {
			char c = teksti.charAt(i);
			// The quote is toggled before the separator test and is still appended below, so a
			// quoted separator stays in its part.
			if (c == '"') {
				lainauksessa = !lainauksessa;
			}
			if (c == erotin && !lainauksessa) {
				osat.add(osa.toString());
				osa.setLength(0);
			} else {
				osa.append(c);
			}
		}
		// The last part is always added, so n separators give n+1 parts, and empty text gives one
		// empty string.
		osat.add(osa.toString());
		return osat.toArray(new String[osat.size()]);
	}
	
	/**
	 * Jokainen alkio jaetaan ensimmäisen erottimen kohdalta avaimeksi ja arvoksi. Avain ja arvo
	 * trimmataan ja arvon päistä poistetaan lainausmerkki.
	 * @param alkiot
	 * @param erotin
	 * @param lainausmerkki
	 * @return
	 */
	public static Map<String, String> splitEachArrayElementAndCreateMap(String[] alkiot, String erotin, String lainausmerkki) {
		Map<String, String> kartta = new HashMap<String, String>();
		for (String alkio : alkiot) {
			// Only the first separator splits, so the value may itself contain it. Elements
			// without one are skipped, and a later duplicate key replaces the earlier one.
			int kohta = alkio.indexOf(erotin);
			if (kohta == -1) {
				continue;
			}
			String arvo = alkio.substring(kohta + erotin.length()).trim();
			// At most one quote is removed from each end, after trimming.
			if (arvo.startsWith(lainausmerkki)) {
				arvo = arvo.substring(lainausmerkki.length());
			}
			if (arvo.endsWith(lainausmerkki)) {
				arvo = arvo.substring(0, arvo.length() - lainausmerkki.length());
			}
			kartta.put(alkio.substring(0, kohta).trim(), arvo);
		}
		return kartta;
	}
	
	/**
	 * Kirjoitetaan sanoma sanomalokiin (tunneli.sanomaloki.polku). Tyypit: 0 = lähtevä kutsu,
	 * 1 = vastaus, 3 = HTTP-header, joka kirjoitetaan vain kun tunneli.lokita.http.headerit on
	 * päällä. Virheet vain lokitetaan, lähetys jatkuu.
	 * @param sanoma
	 * @param tyyppi
	 */
	public static void logMessage(String sanoma, int tyyppi) {
		// Checked before the path, so headers that are turned off return without the missing-path
		// warning.
		if (tyyppi == 3 && !TunneliClProp.isLokitaHeaderit()) {
			return;
		}
		String polku = TunneliClProp.getSanomalokiPolku();
		if (polku == null || polku.length() == 0) {
			log.warning("Sanomalokin polku puuttuu, sanomaa ei lokiteta.");
			return;
		}
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(polku, true), "UTF-8");
			try {
				// A new SimpleDateFormat on each call, because instances are not thread-safe. The
				// file is opened in append mode and closed on every call.
				writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
						+ " [" + tyyppi + "] " + sanoma + System.getProperty("line.separator"));
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Sanomalokiin kirjoitus epäonnistui: " + polku, e);
		}
	}
}
