package com.ibm.research.trl.util;

/**
 * Converts half-width characters to their full-width forms, one character for one, so the length
 * of the text is kept: ASCII '!'..'~' to U+FF01..U+FF5E, space to U+3000, half-width katakana and
 * punctuation U+FF61..U+FF9F to full-width (the sound marks stay separate characters).
 */
public class StringConverterJa {

  /** Full-width forms of U+FF61..U+FF9F, in that order. */
  private static final String KATAKANA =
    "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";

  public String convert(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c >= 0x21 && c <= 0x7E) {
        c = (char) (c - 0x21 + 0xFF01);
      } else if (c == ' ') {
        c = '\u3000';
      } else if (c >= 0xFF61 && c <= 0xFF9F) {
        c = KATAKANA.charAt(c - 0xFF61);
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
