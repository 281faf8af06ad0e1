// Stand-in for the mtop SDK's base of all request listeners.
package mtopsdk.mtop.common;

public interface MtopListener {
}
