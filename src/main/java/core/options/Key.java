package core.options;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** A signature suitable for uniquely verifying an object. */
public interface Key {
    /**
     * Keys turn their strings into digest bytes with this fixed charset, so the same key hashes
     * identically on devices with different default charsets.
     */
    String CHARSET_NAME = "UTF-8";
    Charset CHARSET = Charset.forName(CHARSET_NAME);

    /**
     * Update the given {@link MessageDigest} with the bytes produced from the current object instance
     */
    void updateDigest(@NonNull MessageDigest messageDigest);

    /**
     * Computes the hash code from the data held in the object. Two objects that are equal must
     * have the same hash code.
     */
    @Override
    int hashCode();

    /** Tests for equality on all the data. */
    @Override
    boolean equals(Object o);
}
