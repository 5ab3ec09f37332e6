/*
 * Loads classes and resources from one jar file or directory by turning its path into a
 * percent-encoded file URL and handing that as the single URL to URLClassLoader. getURLs makes the
 * file canonical, fileToEncodedURL builds the URL, and encodePath with escape encode each
 * character using the static encodedInPath table.
 */
package com.ibm.research.testing.whitch;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.BitSet;

/**
 * A Special Java ClassLoader that knows how to load the Jar file from a given location.
 */
public final class JarClassLoader extends URLClassLoader {


    public JarClassLoader(File jarFile, ClassLoader parent) throws Exception {
        super(getURLs(jarFile), parent);
    }





    /**
    * Returns the encoded URL of the canonical form of the given file
    * as a single element array.
    */
    private static URL[] getURLs(File file) throws Exception {
        // Canonicalizing resolves relative segments, so the same jar gives the same URL however it
        // was named.
        file = file.getCanonicalFile();
        URL url = fileToEncodedURL(file);
        return new URL[] {
         url
        };
    }

    private static URL fileToEncodedURL(File file)
                throws MalformedURLException {
            String s = file.getAbsolutePath();
            s = encodePath(s);
            // Paths that do not begin with a slash get one, so the URL path is always absolute.
            if (!s.startsWith("/")) {
            s = "/" + s;
            }
            // URLClassLoader reads a URL ending in '/' as a directory and any other as a jar, so
            // directories need the trailing slash.
            if (!s.endsWith("/") && file.isDirectory()) {
            s = s + "/";
            }
            return new URL("file", "", s);
    }
    
    private static String encodePath(String s) {
        StringBuffer sb = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // Platform separators become '/', so the separator itself is never escaped.
            if (c == File.separatorChar) {
            sb.append('/');
            } else {
                // Characters above ASCII are written as escaped UTF-8 bytes; for example 0xE9
                // takes the two-byte branch: 0xC0|3 = 0xC3 and 0x80|0x29 = 0xA9, giving "%c3%a9".
                if (c <= 0x7F) {
                    if (encodedInPath.get(c))
                    escape(sb, c);
                    else
                    sb.append(c);
                } else if (c > 0x7FF) {
                    escape(sb, (char) (0xE0 | ((c >> 12) & 0x0F)));
                    escape(sb, (char) (0x80 | ((c >> 6) & 0x3F)));
                    escape(sb, (char) (0x80 | ((c >> 0) & 0x3F)));
                } else {
                    escape(sb, (char) (0xC0 | ((c >> 6) & 0x1F)));
                    escape(sb, (char) (0x80 | ((c >> 0) & 0x3F)));
                }
            }
        }
        return sb.toString();
    }

    private static void escape(StringBuffer sb, char c) {
        sb.append('%');
        // Writes two lowercase hex digits, high nibble first, from the low 8 bits of c.
        sb.append(Character.forDigit((c >> 4) & 0x0F, 16));
        sb.append(Character.forDigit((c >> 0) & 0x0F, 16));
    }
	
    private static BitSet encodedInPath;
    static {
        // Marks the ASCII code points that encodePath escapes instead of copying; every other
        // ASCII character is copied unchanged.
        encodedInPath = new BitSet(256);
        encodedInPath.set(61);
        encodedInPath.set(59);
        encodedInPath.set(63);
        encodedInPath.set(47);
        encodedInPath.set(35);
        encodedInPath.set(32);
        encodedInPath.set(60);
        encodedInPath.set(62);
        encodedInPath.set(37);
        encodedInPath.set(34);
        encodedInPath.set(123);
        encodedInPath.set(125);
        encodedInPath.set(124);
        encodedInPath.set(92);
        encodedInPath.set(94);
        encodedInPath.set(91);
        encodedInPath.set(93);
        encodedInPath.set(96);
        for (int i = 0; i < 32; i++) {
            encodedInPath.set(i);
        }
        encodedInPath.set(127);
    }
}
