package com.ibm.research.helix.rabinfingerprints;

import java.nio.charset.StandardCharsets;

/**
 * The bits of a string are those of its UTF-8 bytes.
 */
public class StringToBitConverter implements IToBitConverter<String> {
	@Override
	public byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
