/*
 * Carries three string values, tamoData, kieli and vastaanotto, as a plain mutable bean; setters
 * store values as given without checks, and getters return null until set.
 */
package org.ellalor.tunnelicl.dto;

/**
 * Tamo-tietojen kuljetusolio.
 */
public class TamotiedotDTO {
	private String tamoData;
	private String kieli;
	private String vastaanotto;

	public String getTamoData() {
		return tamoData;
	}

	public void setTamoData(String tamoData) {
		this.tamoData = tamoData;
	}

	public String getKieli() {
		return kieli;
	}

	public void setKieli(String kieli) {
		this.kieli = kieli;
	}

	public String getVastaanotto() {
		return vastaanotto;
	}

	public void setVastaanotto(String vastaanotto) {
		this.vastaanotto = vastaanotto;
	}
}
