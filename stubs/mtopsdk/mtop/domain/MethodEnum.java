// Stand-in for the mtop SDK's HTTP method of a request.
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET, POST
}
