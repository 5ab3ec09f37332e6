/*
 * Stand-in for the native Japanese analyser library behind com.ibm.research.trl.jsa.JniJSA
 * (libJniJSA), which cannot be had. It segments the text by script: one word per run of kanji,
 * hiragana, katakana, Latin letters and digits, spaces or other characters. A bunsetsu starts at
 * each word that is not hiragana, space or other (a content word followed by its particles and
 * punctuation). Each word modifies the next one; the last word is the root (mod="-1").
 * Output, per word: [<lal:seg type="bnst">]<lal:w id pos lex sem ftrs bgh mod>surface</lal:w>,
 * the surfaces concatenating to the input. pos is the script, lex the surface, ftrs the script
 * and length; no dictionary is read, so sem and bgh stay empty.
 * Built by the Maven build with gcc into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { KANJI, HIRAGANA, KATAKANA, ALNUM, SPACE, OTHER };
static const char *SCRIPT[] = { "kanji", "hiragana", "katakana", "alnum", "space", "other" };

/* Length in bytes of the (modified) UTF-8 sequence at s; each one is one UTF-16 unit. */
static int seqlen(const unsigned char *s) {
  if (*s < 0x80) return 1;
  if ((*s & 0xE0) == 0xC0) return 2;
  return 3;
}

static unsigned int decode(const unsigned char *s, int n) {
  if (n == 1) return s[0];
  if (n == 2) return ((s[0] & 0x1F) << 6) | (s[1] & 0x3F);
  return ((s[0] & 0x0F) << 12) | ((s[1] & 0x3F) << 6) | (s[2] & 0x3F);
}

static int script(unsigned int c) {
  if ((c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3400 && c <= 0x4DBF) || c == 0x3005) return KANJI;
  if (c >= 0x3041 && c <= 0x309F) return HIRAGANA;
  if ((c >= 0x30A0 && c <= 0x30FF) || (c >= 0xFF66 && c <= 0xFF9F)) return KATAKANA;
  if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
      || (c >= 0xFF10 && c <= 0xFF19) || (c >= 0xFF21 && c <= 0xFF3A) || (c >= 0xFF41 && c <= 0xFF5A))
    return ALNUM;
  if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == 0x3000) return SPACE;
  return OTHER;
}

/* End of the run of one script that starts at in[i]; its script and length in characters. */
static int run_end(const char *in, int i, int len, int *s, int *chars) {
  int n = seqlen((const unsigned char *) in + i);
  *s = script(decode((const unsigned char *) in + i, n));
  *chars = 1;
  for (i += n; i < len; i += n, (*chars)++) {
    n = seqlen((const unsigned char *) in + i);
    if (script(decode((const unsigned char *) in + i, n)) != *s) break;
  }
  return i;
}

/* Appends s[0..n) with & < > " ' escaped; returns the new end of out. */
static char *escape(char *out, const char *s, int n) {
  for (int i = 0; i < n; i++) {
    switch (s[i]) {
      case '&': out += sprintf(out, "&amp;"); break;
      case '<': out += sprintf(out, "&lt;"); break;
      case '>': out += sprintf(out, "&gt;"); break;
      case '"': out += sprintf(out, "&quot;"); break;
      case '\'': out += sprintf(out, "&apos;"); break;
      default: *out++ = s[i];
    }
  }
  return out;
}

JNIEXPORT jint JNICALL Java_com_ibm_research_trl_jsa_JniJSA_jsainit(JNIEnv *env, jobject self,
    jstring dict, jstring userDicts, jint verbose) {
  return 0;
}

JNIEXPORT jstring JNICALL Java_com_ibm_research_trl_jsa_JniJSA_jsaparse(JNIEnv *env, jobject self, jstring text) {
  if (text == NULL) return NULL;
  const char *in = (*env)->GetStringUTFChars(env, text, NULL);
  if (in == NULL) return NULL;
  int len = strlen(in);
  int s, chars, words = 0;
  for (int i = 0; i < len; i = run_end(in, i, len, &s, &chars)) words++;
  /* each byte escapes to at most 6 bytes (twice, surface and lex); each word adds under 200 more */
  char *out = malloc((size_t) len * 12 + (size_t) words * 200 + 16);
  char *o = out;
  int id = 0;
  for (int i = 0; i < len; ) {
    int j = run_end(in, i, len, &s, &chars);
    if (id == 0 || (s != HIRAGANA && s != SPACE && s != OTHER))
      o += sprintf(o, "%s<lal:seg type=\"bnst\">", id == 0 ? "" : "</lal:seg>");
    o += sprintf(o, "<lal:w id=\"%d\" pos=\"%s\" lex=\"", id, SCRIPT[s]);
    o = escape(o, in + i, j - i);
    o += sprintf(o, "\" sem=\"\" ftrs=\"%s,%d\" bgh=\"\" mod=\"%d\">", SCRIPT[s], chars, j < len ? id + 1 : -1);
    o = escape(o, in + i, j - i);
    o += sprintf(o, "</lal:w>");
    id++;
    i = j;
  }
  if (id > 0) o += sprintf(o, "</lal:seg>");
  *o = '\0';
  (*env)->ReleaseStringUTFChars(env, text, in);
  jstring result = (*env)->NewStringUTF(env, out);
  free(out);
  return result;
}

JNIEXPORT jint JNICALL Java_com_ibm_research_trl_jsa_JniJSA_jsafinalize(JNIEnv *env, jobject self) {
  return 0;
}
