/*
 * Holds the outcome of one send: the HTTP status, the reply body and an error text. The setters
 * are protected, so only this package or a subclass fills it; the status stays 0 when no response
 * arrived.
 */
package org.ellalor.tunnelicl;

/**
 * Tunnipalvelimen vastauksen luokka
 *
 */
public class TunneliTulos {
		/**
		 * Kokonais httpstatus koodi
		 */
		private int httpStatuscode;
		/**
		 * Tunnipalvelimen vastauksen sanoma
		 */
		private String tunneliTulos;
		/**
		 * Mahdollinen virhe teksti
		 */
		private String virheTeksti;
		
		public int gethttpStatuscode() {
			return httpStatuscode;
		}
		protected void setHttpStatuscode(int httpStatuscode) {
			this.httpStatuscode = httpStatuscode;
		}
		public String getTunneliTulos() {
			return tunneliTulos;
		}
		protected void setTunneliTulos(String tunneliTulos) {
			this.tunneliTulos = tunneliTulos;
		}
		public String getVirheTeksti() {
			return virheTeksti;
		}
		protected void setVirheTeksti(String virheTeksti) {
			this.virheTeksti = virheTeksti;
		}
}
