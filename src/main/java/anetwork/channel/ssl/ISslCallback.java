/*
 * Callback contract supplying an SSL mode and public key, and accepting certificate bytes.
 */
package anetwork.channel.ssl;

public interface ISslCallback {
    int sslMode();

    SslPublicKey getPublicKey();

    int putCertificate(byte[] cert, int mode);
}
