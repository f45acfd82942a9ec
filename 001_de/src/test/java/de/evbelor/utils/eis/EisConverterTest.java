/*
 * Checks the per-type input rules of EisConverter.isValid and the text of getDescription,
 * including the fallback text for a type that has no description.
 */
package de.evbelor.utils.eis;

import static org.junit.Assert.*;

import org.junit.Test;

public class EisConverterTest {

	private final EisConverter converter = new EisConverter();

	@Test
	public void validatesInputPerEisType() {
		assertTrue(converter.isValid(EisConverter.EIS5, "21.5"));
		assertFalse(converter.isValid(EisConverter.EIS5, "abc"));
		assertEquals("EIS 3 (3 byte time: ddd hh:mm:ss)", converter.getDescription(EisConverter.EIS3));
		assertEquals("EIS 4 (3 byte date: dd.mm.yyyy)", converter.getDescription(EisConverter.EIS4));
		// Type 7 has no description, so the fallback text carrying the number is returned.
		assertEquals("-NO DESCRIPTION FOR EIS 7-", converter.getDescription(7));
	}

	@Test
	public void eis1IsOneBit() {
		assertTrue(converter.isValid(EisConverter.EIS1, "0"));
		assertTrue(converter.isValid(EisConverter.EIS1, "1"));
		assertFalse(converter.isValid(EisConverter.EIS1, "2"));
	}

	@Test
	public void eis10IsSigned16Bit() {
		// Only the signed 16-bit range -32768 to 32767 is accepted.
		assertTrue(converter.isValid(EisConverter.EIS10, "-32768"));
		assertTrue(converter.isValid(EisConverter.EIS10, "32767"));
		assertFalse(converter.isValid(EisConverter.EIS10, "32768"));
		assertFalse(converter.isValid(EisConverter.EIS10, "-32769"));
	}

	@Test
	public void eis3TakesTimeWithOptionalDay() {
		// A day may be an English three-letter name in any case or a digit from 0 to 7. Hours take
		// one or two digits from 0 to 23, while minutes and seconds take exactly two digits from
		// 00 to 59.
		for (String ok : new String[] {"0:00:00", "23:59:59", "07:05:09", "Mon 12:00:00", "sun 1:02:03", "7 23:00:00", "0 00:00:00"})
			assertTrue(ok, converter.isValid(EisConverter.EIS3, ok));
		// Null and the empty string give false instead of an exception, as does a two-letter day
		// or a missing seconds field.
		for (String bad : new String[] {"24:00:00", "12:60:00", "12:00:60", "12:00", "Mo 12:00:00", "8 12:00:00", "123:00:00", "", null})
			assertFalse(String.valueOf(bad), converter.isValid(EisConverter.EIS3, bad));
	}

	@Test
	public void eis4TakesRealDatesFrom1990To2089() {
		// Dates must be real calendar days: 2024 has 29 February but 2023 does not. Day and month
		// need two digits separated by dots.
		for (String ok : new String[] {"01.01.1990", "31.12.2089", "29.02.2024"})
			assertTrue(ok, converter.isValid(EisConverter.EIS4, ok));
		for (String bad : new String[] {"31.12.1989", "01.01.2090", "29.02.2023", "31.04.2020", "00.01.2020", "1.1.2020", "01-01-2020", null})
			assertFalse(String.valueOf(bad), converter.isValid(EisConverter.EIS4, bad));
	}
}
