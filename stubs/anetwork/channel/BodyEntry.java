// Stand-in for the ANet network library's request body.
package anetwork.channel;

import java.io.IOException;
import java.io.OutputStream;

public interface BodyEntry {

    String getContentType();

    int writeTo(OutputStream out) throws IOException;
}
