// Stand-in for the mtop SDK's answer format: the gateway's wrapped JSON or the API's original JSON.
package mtopsdk.mtop.domain;

public enum JsonTypeEnum {
    JSON, ORIGINALJSON
}
