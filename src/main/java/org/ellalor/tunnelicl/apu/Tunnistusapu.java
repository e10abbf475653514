/*
 * Builds the SOAP request body for a send and reads digest parameters from a server challenge.
 * muodostaTamoKutsu wraps the text from annaTamoKutsu in an ISO-8859-1 XML entity, logging it
 * first when message logging is on. tutkiHeader fills a YhteystiedotDTO from the first
 * WWW-Authenticate header it finds.
 */
package org.ellalor.tunnelicl.apu;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.ellalor.tunnelicl.dto.TamotiedotDTO;
import org.ellalor.tunnelicl.dto.YhteystiedotDTO;
import org.ellalor.tunnelicl.yleiset.TunneliClProp;

public class Tunnistusapu {
	
	private Tunnistusapu() {
		
	}
	
	/**
	 * Muodostaa tekstina pyynnon sisallon
	 * @param dto
	 * @return
	 */
	private static String annaTamoKutsu(TamotiedotDTO dto){
		StringBuilder sb = new StringBuilder();
		if(dto != null) {
			sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><m:parseData xmlns:m=\"http://www.vero.fi/xmlschema/ApiTaMo\"><ilmoitus>");
			// The data, language and receipt flag are appended unescaped, so the data must already
			// be valid element content.
			sb.append(dto.getTamoData());
			sb.append("</ilmoitus><kieli>");
			sb.append(dto.getKieli());
			sb.append("</kieli><vastaanotto>");
			sb.append(dto.getVastaanotto());
			sb.append("</vastaanotto></m:parseData></SOAP-ENV:Body></SOAP-ENV:Envelope>");
		} else {
			//tehdaan kutsu tyhjilla arvoilla
			sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><m:parseData xmlns:m=\"http://www.vero.fi/xmlschema/ApiTaMo\"><ilmoitus>");
			sb.append("</ilmoitus><kieli>");
			sb.append("</kieli><vastaanotto>");
			sb.append("</vastaanotto></m:parseData></SOAP-ENV:Body></SOAP-ENV:Envelope>");
		}
		return sb.toString();
	}

	public static HttpEntity muodostaTamoKutsu(TamotiedotDTO dto) {
		String tamoKutsu;
		StringEntity tamoEntity = null;
		try {
			tamoKutsu = annaTamoKutsu(dto);
			if(TunneliClProp.isLokitaSanomat()){
				Apuri.logMessage(tamoKutsu, 0);
			}
			tamoEntity = new StringEntity(tamoKutsu, "ISO-8859-1");
			//Content type asetetaan xml-muotoon
			tamoEntity.setContentType("text/xml; charset=\"ISO-8859-1\"");
		} catch(Exception e) {
			// On failure the error is only printed and null is returned.
			e.printStackTrace();
		}
		return tamoEntity;
	}
	
	/**
	 * Tarkistetaan headerit ja asetetaan uudet tunnistustiedot
	 * @param headers
	 */
	public static void tutkiHeader(Header[] headers, YhteystiedotDTO dto){
		for(Header header : headers){
			// Every header value is logged at level 3, before its name is checked.
			Apuri.logMessage(header.getValue(), 3);
			if(header.getName().equalsIgnoreCase("WWW-Authenticate")){
				// Drops the first seven characters, the length of Digest followed by a space, so
				// the value must start with that prefix; a shorter value throws.
				String digestParametrit = header.getValue().substring(7); //Digest
				String[] headerEntries = Apuri.splitIgnoringQuotes(digestParametrit, ',');
				Map<String, String> headerMap = Apuri.splitEachArrayElementAndCreateMap(headerEntries, "=", "\"");
				dto.setRealm(headerMap.get("realm"));
				dto.setNonce(headerMap.get("nonce"));
				dto.setQop(headerMap.get("qop"));
				// A key missing from the map sets that field to null; stale is true only for the
				// value true, in any case.
				dto.setStale(headerMap.get("stale") != null && headerMap.get("stale").equalsIgnoreCase("true"));
				break;
			}
		}
	}
}
