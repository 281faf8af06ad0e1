// Stand-in for the network SDK's SSL public key, which an ISslCallback hands to the SDK.
package anetwork.channel.ssl;

public class SslPublicKey {
}
