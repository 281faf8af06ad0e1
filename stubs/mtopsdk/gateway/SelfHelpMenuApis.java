// Part of the mtop gateway stand-in: the self-help menus of accounts (shops, public accounts), kept
// in memory under no one user. An account's own side sets its menu, as setMenu() does.
package mtopsdk.gateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfHelpMenuApis {

    static final String LOAD = "mtop.cb.menu.load";

    /**
     * The account's side: the entries of its menu (each with id, title and action), which the chats
     * with the account show.
     */
    public static void setMenu(String account, JSONArray entries) throws JSONException {
        MtopGateway gateway = MtopGateway.getInstance();
        synchronized (gateway) {
            gateway.store("", "selfHelpMenu").put(account, new JSONObject().put("module", new JSONObject().put("subMenu", entries)));
        }
    }

    /**
     * mtop.cb.menu.load: the menu of the account that the request names, null when it has none.
     */
    static JSONObject load(MtopGateway gateway, JSONObject p) {
        return gateway.store("", "selfHelpMenu").get(p.optString("account"));
    }
}
