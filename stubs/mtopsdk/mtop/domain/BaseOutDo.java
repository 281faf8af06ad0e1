// Stand-in for the mtop SDK's typed answer: a subclass names the class of its "data" object.
package mtopsdk.mtop.domain;

public abstract class BaseOutDo implements IMTOPDataObject {

    public abstract Object getData();
}
