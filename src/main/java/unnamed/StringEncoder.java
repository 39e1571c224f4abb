/*
 * Encodes a string as hex text padded with random digits, in the format StringDecoder.decode reads
 * back. Each character becomes two byte values, and each byte becomes three output characters.
 */
package unnamed;

import java.util.Random;

public final class StringEncoder
{
  public static String encode(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    if (paramString.length() == 0) {
      return "";
    }
    String str1 = paramString;
    int i = str1.length();
    String str2 = "";
    String str3 = "";
    // Split every char into a high and a low byte char.
    if (i == 0) {
      str3 = "";
    } else {
      for (int j = 0; j < i; j++)
      {
        String str4 = str1.substring(j, j + 1);
        // A one-character string's hashCode equals its char code. Codes above 255 are split into a
        // high and a low byte, and lower codes get a zero high byte, so every input char yields
        // two.
        int code = str4.hashCode();
        if (code > 255)
        {
          str3 = str3 + String.valueOf((char)(code >> 8));
          str3 = str3 + String.valueOf((char)(code & 0xFF));
        }
        else
        {
          str3 = str3 + String.valueOf((char)0);
          str3 = str3 + str4;
        }
      }
    }
    paramString = str3;
    int length = paramString.length();
    str2 = "";
    Random localRandom = new Random();
    // Write each byte as two hex digits plus one random filler digit at a rotating position.
    for (int k = 0; k < length; k++)
    {
      // Each value is at most 255, so high and low are each a single hex digit.
      String high = Integer.toHexString(paramString.substring(k, k + 1).hashCode() >> 4);
      String low = Integer.toHexString(paramString.substring(k, k + 1).hashCode() & 0xF);
      // The filler is the last character of a random int's decimal form, so it is always a digit
      // from 0 to 9.
      String str4 = Integer.toString(localRandom.nextInt());
      str4 = str4.substring(str4.length() - 1, str4.length());
      // For example, "A" yields bytes 0 and 0x41, written as "700" and "431" with fillers 7 and 3,
      // six characters in all.
      if (k % 3 == 0) {
        str2 = str2 + str4 + high + low;
      } else if (k % 3 == 1) {
        str2 = str2 + high + str4 + low;
      } else {
        str2 = str2 + high + low + str4;
      }
    }
    return str2;
  }
}
