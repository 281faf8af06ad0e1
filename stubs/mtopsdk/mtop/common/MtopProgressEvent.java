// Stand-in for the mtop SDK's event of received response data (no request here raises one).
package mtopsdk.mtop.common;

public class MtopProgressEvent {
}
