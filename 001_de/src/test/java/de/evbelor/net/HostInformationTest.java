/*
 * Checks that getComparableVersion packs major, minor and patch into one byte each, with the
 * pre-release number in the lowest byte and 0xff for a release. That makes "1.2.3-pre4"
 * (0x01020304) sort below "1.2.3" (0x010203ff) but above "1.2.2". A leading "V " is accepted.
 */
package de.evbelor.net;

import static org.junit.Assert.*;

import org.junit.Test;

public class HostInformationTest {

	@Test
	public void preReleaseSortsBeforeItsRelease() {
		assertEquals(0x010203ff, HostInformation.getComparableVersion("1.2.3"));
		assertEquals(0x01020304, HostInformation.getComparableVersion("1.2.3-pre4"));
		assertTrue(HostInformation.getComparableVersion("1.2.3-pre4") < HostInformation.getComparableVersion("1.2.3"));
		assertTrue(HostInformation.getComparableVersion("1.2.3-pre4") > HostInformation.getComparableVersion("1.2.2"));
		assertTrue(HostInformation.getComparableVersion("V 2.0.0") > HostInformation.getComparableVersion("1.9.9"));
	}
}
