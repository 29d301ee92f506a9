/*
 * Decrypts a ciphertext bound to associated data, failing with GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface AeadDecryptor {
    byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
