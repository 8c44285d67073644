package com.syviNia.license;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EnDecodeKeyTest {

	@Test
	public void aKeyOfTheWrongShapeIsRefused() {
		assertNotEquals(0, new EnDecode().tDecode("ABCD-EFGH".toCharArray()));
	}
}
