// Stand-in for the mtop SDK's marker for typed request objects (fields API_NAME, VERSION,
// NEED_ECODE, NEED_SESSION plus the request parameters).
package mtopsdk.mtop.domain;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
