/*
 * Sends data through TunneliCl to a TunneliPalvelu service started on a free local port for each
 * test and stopped after it. Each test writes a properties file into its own temporary folder,
 * aiming the development environment at localhost and that port, then loads the file into
 * TunneliClProp before sending. The tests check the status code, the error text and the SOAP reply
 * the service echoes back. One test runs TunneliCl's main in a child JVM, and another reads the
 * message log the client writes.
 */
package org.ellalor.tunnelicl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Scanner;

import korvike.TunneliPalvelu;

import org.ellalor.tunnelicl.yleiset.TunneliClProp;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Lähetys Tunneli-palvelun korvikkeeseen (stubs/korvike), joka käynnistetään testin omaan porttiin.
 */
public class TunneliClTest {
	private static final String DATA = "rivi 1\r\nrivi 2\r\nrivi 3\r\n";

	@Rule
	public TemporaryFolder kansio = new TemporaryFolder();

	private int portti;
	private TunneliPalvelu palvelu;
	private File loki;

	@Before
	public void kaynnista() throws Exception {
		// Port 0 makes the OS choose a free port. The socket is closed again before TunneliPalvelu
		// binds that port.
		ServerSocket s = new ServerSocket(0);
		portti = s.getLocalPort();
		s.close();
		palvelu = new TunneliPalvelu(portti, "kayttaja", "salasana");
		loki = new File(kansio.getRoot(), "sanomat.log");
	}

	@After
	public void lopeta() {
		palvelu.lopeta();
	}

	/** Kirjoittaa tunnelicl.properties-tiedoston, joka osoittaa korvikkeeseen. */
	private File asetukset(boolean sanomat, boolean headerit) throws Exception {
		File tiedosto = new File(kansio.getRoot(), "tunnelicl.properties");
		FileWriter w = new FileWriter(tiedosto);
		w.write("tunnelipalvelu.ajoymparisto=3\ntunnelipalvelu.palvelin.kehitys=localhost\n"
				+ "tunnelipalvelu.protokolla.kehitys=http\ntunnelipalvelu.portti.kehitys=" + portti + "\n"
				+ "tunnelipalvelu.contextroot.kehitys=/wss/Tunneli\n"
				+ "tunneli.sanomaloki.polku=" + loki.getPath().replace('\\', '/') + "\n"
				+ "tunneli.lokita.sanomat=" + sanomat + "\ntunneli.lokita.http.headerit=" + headerit + "\n");
		w.close();
		return tiedosto;
	}

	/**
	 * TunneliClProp is loaded through static calls, so each call to asiakas replaces the settings
	 * that the previous call loaded.
	 */
	private TunneliCl asiakas(boolean sanomat, boolean headerit) throws Exception {
		TunneliCl cl = new TunneliCl(0);
		TunneliClProp.lataaVakiot(asetukset(sanomat, headerit).getPath(), 0);
		return cl;
	}

	@Test
	public void lahetaPalauttaaVastauksen() throws Exception {
		TunneliTulos tulos = asiakas(false, false).laheta(DATA, "fi", "kayttaja", "salasana");

		// DATA has three CRLF-terminated lines, and the service counts them by splitting on \r?\n.
		// String.split drops the trailing empty element, so the reply says 3 rather than 4.
		assertEquals(200, tulos.gethttpStatuscode());
		assertEquals("OK", tulos.getVirheTeksti());
		assertTrue(tulos.getTunneliTulos(), tulos.getTunneliTulos().contains("<rivit>3</rivit>"));
	}

	@Test
	public void vaaraSalasanaAntaa401() throws Exception {
		TunneliTulos tulos = asiakas(false, false).laheta(DATA, "fi", "kayttaja", "vaara");

		assertEquals(401, tulos.gethttpStatuscode());
		// A wrong password leaves the Digest answer unaccepted, so the service keeps answering 401
		// and no reply body is returned as the result.
		assertNull(tulos.getTunneliTulos());
	}

	@Test
	public void tyhjaKayttajatunnusEiLaheta() throws Exception {
		TunneliTulos tulos = asiakas(false, false).laheta(DATA, "fi", "", "salasana");

		assertEquals("Virhe", tulos.getTunneliTulos());
		assertEquals("Käyttäjätunnus puuttuu! Lähetystä ei voida suorittaa!", tulos.getVirheTeksti());
		// Status 0 shows that no HTTP response was recorded: the empty user name is rejected
		// before anything is sent.
		assertEquals(0, tulos.gethttpStatuscode());
	}

	@Test
	public void tuntematonKieliLahteeSuomena() throws Exception {
		TunneliTulos tulos = asiakas(false, false).laheta(DATA, "xx", "kayttaja", "salasana");

		// The service echoes back the kieli element it received, so fi in the reply shows the
		// client replaced the unknown code xx before sending.
		assertTrue(tulos.getTunneliTulos(), tulos.getTunneliTulos().contains("<kieli>fi</kieli>"));
	}

	@Test
	public void mainLahettaaTiedoston() throws Exception {
		File ilmoitus = kansio.newFile("ilmoitus.txt");
		Files.write(ilmoitus.toPath(), DATA.getBytes("ISO-8859-1"));
		// The properties file lands in the temporary folder root, which is put first on the child
		// JVM's class path below.
		asetukset(false, false);
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", kansio.getRoot().getPath() + File.pathSeparator + System.getProperty("java.class.path"),
				TunneliCl.class.getName(), "kayttaja", "salasana", ilmoitus.getPath());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// The \A delimiter makes the whole output one token, and an empty output gives "". The
		// output is read before waitFor so the child never blocks on a full pipe.
		Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
		String tuloste = s.hasNext() ? s.next() : "";

		assertEquals(tuloste, 0, p.waitFor());
		assertTrue(tuloste, tuloste.contains("Tunneli tila: 200"));
	}

	@Test
	public void sanomalokiKirjaaKutsunHaasteenJaVastauksen() throws Exception {
		// With both flags on, the log must hold the outgoing call, the 401 challenge header and
		// the reply.
		asiakas(true, true).laheta(DATA, "fi", "kayttaja", "salasana");
		String sisalto = new String(Files.readAllBytes(loki.toPath()), Charset.forName("UTF-8"));

		assertTrue(sisalto, sisalto.contains("<ilmoitus>rivi 1"));
		assertTrue(sisalto, sisalto.contains("Digest realm=\"www.ilmoitin.fi/wss/Tunneli\""));
		assertTrue(sisalto, sisalto.contains("<rivit>3</rivit>"));

		// The log is deleted and the send repeated with header logging off. The reply is still
		// logged but the challenge is not, because Apuri.logMessage drops type 3 entries unless
		// header logging is on.
		loki.delete();
		asiakas(true, false).laheta(DATA, "fi", "kayttaja", "salasana");
		sisalto = new String(Files.readAllBytes(loki.toPath()), Charset.forName("UTF-8"));
		assertTrue(sisalto, sisalto.contains("<rivit>3</rivit>"));
		assertFalse(sisalto, sisalto.contains("Digest realm"));
	}
}
