/*
 * Checks how EIBAddress2 packs, formats, caches and rejects group addresses. A three-level address
 * packs as main << 11 | middle << 8 | sub. The same int reads as the two-level form main/(middle
 * << 8 | sub). The layer format is global static state, so the test switches it and restores three
 * layers in a finally block.
 */
package de.pelravan.globals.knx.address;

import static org.junit.Assert.*;

import org.junit.Test;

public class EIBAddress2Test {

	@Test
	public void parsesAndFormatsThreeAndTwoLevels() {
		EIBAddress2 a = EIBAddress2.getAddress(" 1/2/3 ");
		// 1/2/3 packs to 2048 + 512 + 3 = 2563, and the spaces around the string are trimmed
		// first.
		assertEquals((1 << 11) | (2 << 8) | 3, a.getIntAddress());
		assertEquals("1/2/3", a.toString());
		// Getters return the same cached instance for equal addresses.
		assertSame(a, EIBAddress2.getAddress(1, 2, 3));
		assertEquals(1, a.getMain());
		assertEquals(2, a.getMiddle());
		assertEquals(3, a.getSub3());
		// The two-level sub is 2 << 8 | 3 = 515, so 1/515 is the same address.
		assertEquals(515, a.getSub2());
		assertEquals(a.getIntAddress(), EIBAddress2.getAddress("1/515").getIntAddress());
		assertEquals("31/7/255", EIBAddress2.getStrAddress(65535));
		assertEquals("0/0/0", EIBAddress2.getStrAddress(0));
		EIBAddressFormat.set2Layer(true);
		try {
			assertTrue(EIBAddressFormat.is2Layer());
			assertEquals("1/515", a.getStrAddress());
		} finally {
			// The reset keeps the two-layer setting from leaking into other tests.
			EIBAddressFormat.set2Layer(false);
		}
		assertTrue(EIBAddressFormat.is3Layer());
	}

	@Test
	public void rejectsInvalidAddresses() {
		// The rejected strings cover null and empty input, the zero address, main above 31, middle
		// above 7, sub above 255, a two-level sub above 2047, the wrong number of levels,
		// non-digits and an empty level. Each gives null and -1.
		String[] invalid = { null, "", "0/0/0", "32/0/0", "1/8/0", "1/0/256", "1/2048", "1", "1/2/3/4", "a/b/c", "1//3" };
		for (String s : invalid) {
			assertNull(s, EIBAddress2.getAddress(s));
			assertEquals(s, -1, EIBAddress2.getValidAddress(s));
		}
		assertNull(EIBAddress2.getAddress(0));
		assertNull(EIBAddress2.getAddress(65536));
		assertNull(EIBAddress2.getAddress(0, 0));
		assertNull(EIBAddress2.getAddress(-1, 0, 1));
		assertEquals(2563, EIBAddress2.getValidAddress("1/2/3"));
		assertTrue(EIBAddress2.getAddress(1).compareTo(EIBAddress2.getAddress(2)) < 0);
	}
}
