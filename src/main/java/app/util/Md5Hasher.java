/*
 * Produces lowercase hexadecimal MD5 digests of strings, either all 32 characters or a
 * 16-character slice; hash and encode are aliases of md5.
 */
package app.util;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    // 生成32位md5，size为16时取中间16位
    @SuppressLint("DefaultLocale")
    public String md5(String src, int size) {
        try {
            // 使用MD5创建MessageDigest对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the same text can hash differently
            // where that charset differs.
            md.update(src.getBytes());

            byte[] digest = md.digest();
            // toHex emits uppercase digits, and lowercasing here makes the returned string
            // lowercase; 16 digest bytes become 32 characters.
            String hashStr = toHex(digest).toLowerCase();

            if (size == 16) {
                // Returns characters 8 through 23 of the 32; any size other than 16 returns the
                // full string.
                return hashStr.substring(8, 24);
            } else {
                return hashStr;
            }

        } catch (NoSuchAlgorithmException e) {
            // If the runtime has no MD5, the result is an empty string rather than an exception.
            return "";
        }
    }

    // 二进制转字符串
    public final String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        // For example, byte 0x3C gives high nibble 3 and low nibble 12, appending "3C". Masking
        // first keeps negative bytes from sign-extending into an out-of-range index.
        for (int i = 0; i < b.length; i++) {
            // 取出这个字节的高4位，得到一个0-15之间的数据，通过HEX_DIGITS获取对应的字符
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            // 取出这个字节的低位，与0x0f与运算，得到一个0-15之间的数据，通过HEX_DIGITS获取对应的字符
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    // The names some screens call md5 by

    public String hash(String src, int size) {
        return md5(src, size);
    }

    public String encode(String src, int size) {
        return md5(src, size);
    }
}
