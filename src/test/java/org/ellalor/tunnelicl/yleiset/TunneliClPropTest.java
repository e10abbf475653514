/*
 * Loads hand-written properties files from a temporary folder with TunneliClProp.lataaVakiot and
 * checks the values it exposes or the exception it raises.
 */
package org.ellalor.tunnelicl.yleiset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TunneliClPropTest {
	@Rule
	public TemporaryFolder kansio = new TemporaryFolder();

	@Test
	public void ymparisto0OttaaTiedostonNimeamanYmpariston() throws Exception {
		File tiedosto = kansio.newFile("oma.properties");
		FileWriter w = new FileWriter(tiedosto);
		w.write("tunnelipalvelu.ajoymparisto=2\n"
				+ "tunnelipalvelu.palvelin.tuotanto=tuotanto.example\n"
				+ "tunnelipalvelu.protokolla.tuotanto=https\n"
				+ "tunnelipalvelu.portti.tuotanto=443\n"
				+ "tunnelipalvelu.contextroot.tuotanto=/tuotanto\n"
				+ "tunnelipalvelu.palvelin.testi=testi.example\n"
				+ "tunnelipalvelu.protokolla.testi=http\n"
				+ "tunnelipalvelu.portti.testi=8123\n"
				+ "tunnelipalvelu.contextroot.testi=/testi\n"
				+ "tunneli.sanomaloki.polku=loki.txt\n"
				+ "tunneli.lokita.sanomat=TRUE\n");
		w.close();

		// With 0 as the second argument, the expected values come from the file's own
		// tunnelipalvelu.ajoymparisto=2, which selects the .testi keys over the .tuotanto ones.
		// The uppercase TRUE is still read as true.
		TunneliClProp.lataaVakiot(tiedosto.getPath(), 0);

		assertEquals("testi.example", TunneliClProp.getPalvelin());
		assertEquals("http", TunneliClProp.getProtokolla());
		assertEquals(8123, TunneliClProp.getPortti());
		assertEquals("/testi", TunneliClProp.getContextRoot());
		assertEquals("loki.txt", TunneliClProp.getSanomalokiPolku());
		assertTrue(TunneliClProp.isLokitaSanomat());
	}

	@Test(expected = TunneliClException.class)
	public void virheellinenTiedostoAntaaTunneliClExceptionin() throws Exception {
		File tiedosto = kansio.newFile("virheellinen.properties");
		FileWriter w = new FileWriter(tiedosto);
		w.write("tunnelipalvelu.ajoymparisto=3\n"
				+ "tunneli.sanomaloki.polku=C:\\users\\loki.txt\n");
		w.close();

		TunneliClProp.lataaVakiot(tiedosto.getPath(), 0);
	}
}
