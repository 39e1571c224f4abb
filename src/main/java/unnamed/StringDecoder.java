/*
 * Reverses StringEncoder.encode: it drops the filler digit from each three-character group, turns
 * the remaining hex pairs into characters, and passes the result to CodecUtil.unpack.
 */
package unnamed;

public final class StringDecoder
{
  public static String decode(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    if (paramString.length() == 0) {
      return "";
    }
    String str1 = paramString;
    String str2 = "";
    if (str1.length() % 3 != 0) {
      return "-1";
    }
    // Each 3-char group carries one filler digit whose position rotates with the group index.
    for (int i = 0; i < str1.length() / 3; i++) {
      // Group 0 drops its first character, group 1 its middle one and group 2 its last. For
      // example, "700" at i 0 gives "00" and "431" at i 1 gives "41".
      if (i % 3 == 0) {
        str2 = str2 + str1.substring(i * 3 + 1, (i + 1) * 3);
      } else if (i % 3 == 1) {
        str2 = str2 + str1.substring(i * 3, i * 3 + 1) + str1.substring(i * 3 + 2, (i + 1) * 3);
      } else {
        str2 = str2 + str1.substring(i * 3, i * 3 + 2);
      }
    }
    paramString = str2;
    str1 = "";
    for (int i = 0; i < paramString.length() / 2; i++)
    {
      char c1 = paramString.charAt(i << 1);
      char c2 = paramString.charAt((i << 1) + 1);
      int high = CodecUtil.hexDigitValue(c1);
      int low = CodecUtil.hexDigitValue(c2);
      // For example, the pair "41" becomes char 0x41.
      char ch = (char)((high << 4) + low);
      str1 = str1 + String.valueOf(ch);
    }
    return CodecUtil.unpack(str1);
  }
}
