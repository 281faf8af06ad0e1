// Stand-in for the ANet network library's request header.
package anetwork.channel;

public interface Header {

    String getName();

    String getValue();
}
