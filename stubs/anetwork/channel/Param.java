// Stand-in for the ANet network library's request parameter.
package anetwork.channel;

public interface Param {

    String getKey();

    String getValue();
}
