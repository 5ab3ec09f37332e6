/*
 * Turns objects into JSON text and back using the shared mapper in DocumentJSONSerializer.
 * toJSONgzb64 gzips the UTF-8 JSON and Base64-encodes the bytes. fromJSON accepts either plain
 * JSON or that compressed form. Failures go to Lang.error, and whatever it returns is passed back.
 */
package com.ibm.sai.ie.model;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/** Convert to and from JSON 
 * @see DocumentJSONSerializer
**/
public abstract class JSONUtil {
	
	public static String toJSON(Object o) {
		try {
			return DocumentJSONSerializer.mapper.writeValueAsString(o);
		} catch(Exception e) {
			return Lang.error(e);
		}	
	}
	
	public static String toJSONgzb64(Object o) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStreamWriter os = new OutputStreamWriter(new GZIPOutputStream(baos), StandardCharsets.UTF_8);
			os.write(toJSON(o));
			os.flush();
			// Closing writes the gzip trailer; reading baos before this would give a truncated
			// stream.
			os.close();
			return Base64.getEncoder().encodeToString(baos.toByteArray());
		} catch(Exception e) {
			return Lang.error(e);
		}	
	}

	
	
	public static <T> T fromJSON(String jsonStr, Class<T> clazz) {
		try {
			// Plain JSON starts with { or [, and these never appear in Base64, so any other first
			// character is taken to be toJSONgzb64 output. Leading whitespace sends plain JSON
			// down the Base64 path, and an empty string throws here, reaching Lang.error.
			if (jsonStr.charAt(0) != '{' && jsonStr.charAt(0) != '[') {
				// a Base64 compressed
				byte[] decodedBytes = Base64.getDecoder().decode(jsonStr);
				decodedBytes = FileUtil.uncompress(decodedBytes);
				jsonStr = new String(decodedBytes, StandardCharsets.UTF_8);
			}
			return DocumentJSONSerializer.mapper.readValue(jsonStr, clazz);
		} catch(Exception e) {
			return Lang.error(e);
		}
	}

}
