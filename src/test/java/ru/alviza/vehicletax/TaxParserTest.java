/*
 * Checks TaxParser against a small XML rate table with car rows split by value and a bus row
 * limited by age, tracing each lookup by type, region, age and value.
 */
package ru.alviza.vehicletax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TaxParserTest {

	/**
	 * The '1,5' rate checks that a comma decimal is read as 1.5.
	 */
	private final TaxParser parser = new TaxParser(new ByteArrayInputStream(("<VehicleTax><regions>"
			+ "<region id='01'><car><value minage='0' maxage='9999' minvalue='10' maxvalue='20' tax='1,5'/>"
			+ "<value minage='0' maxage='9999' minvalue='21' maxvalue='30' tax='3'/></car>"
			+ "<bus><value minage='2' maxage='5' minvalue='0' maxvalue='9999' tax='7'/></bus></region>"
			+ "</regions></VehicleTax>").getBytes(StandardCharsets.UTF_8)));

	@Test
	public void bandsAreInclusiveAndReadCommaDecimals() {
		// The third argument is age and the fourth is value; 10 and 20 hit both ends of the first
		// car band, and 21 starts the second.
		assertEquals(1.5f, parser.GetTax("car", "01", 0, 10), 0);
		assertEquals(1.5f, parser.GetTax("car", "01", 0, 20), 0);
		assertEquals(3f, parser.GetTax("car", "01", 0, 21), 0);
		assertEquals(7f, parser.GetTax("bus", "01", 2, 1), 0);
		assertEquals(7f, parser.GetTax("bus", "01", 5, 1), 0);
	}

	@Test
	public void valueThatNoRowHoldsGivesZero() {
		// 31 is above the last car band's maxvalue of 30, so no row matches and the rate is 0.
		assertEquals(0f, parser.GetTax("car", "01", 0, 31), 0);
	}

	@Test
	public void ageIsNeededOnlyWhereARowNarrowsIt() {
		// Only the bus row narrows age, to 2..5; the car rows span 0..9999.
		assertTrue(parser.IsNeedAge("bus", "01"));
		assertFalse(parser.IsNeedAge("car", "01"));
	}
}
