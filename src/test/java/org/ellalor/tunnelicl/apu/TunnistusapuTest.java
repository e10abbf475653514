/*
 * Checks that tutkiHeader picks the WWW-Authenticate header out of several headers and strips the
 * quotes. Commas and the equals sign inside quoted values must stay intact, as in nonce abc=,123
 * and qop auth,auth-int.
 */
package org.ellalor.tunnelicl.apu;

import static org.junit.Assert.assertEquals;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.ellalor.tunnelicl.dto.YhteystiedotDTO;
import org.junit.Test;

public class TunnistusapuTest {

	@Test
	public void tutkiHeaderAsettaaHaasteenArvot() {
		YhteystiedotDTO dto = new YhteystiedotDTO();
		Tunnistusapu.tutkiHeader(new Header[] {
				new BasicHeader("Content-Type", "text/plain"),
				new BasicHeader("WWW-Authenticate",
						"Digest realm=\"www.ilmoitin.fi/wss/Tunneli\", nonce=\"abc=,123\", qop=\"auth,auth-int\"") }, dto);

		assertEquals("www.ilmoitin.fi/wss/Tunneli", dto.getRealm());
		assertEquals("abc=,123", dto.getNonce());
		assertEquals("auth,auth-int", dto.getQop());
	}
}
