/*
 * Fetches the friend list over HTTP and merges it into the session's contact list. load builds the
 * request URL from the current user's id and web token and passes itself to ApiClient as the
 * callback. onSuccess parses the reply and calls update once per friend entry. Nothing is
 * requested when there is no current user or either credential is empty.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.model.Userinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 从web接口取好友列表，放进会话的联系人列表
 */
public class FriendListLoader implements RequestCallback {

    public void load(Context context) {
        MySelf self = SessionManager.getInstance().getMySelf();
        if (self == null || TextUtils.isEmpty(self.getUserId()) || TextUtils.isEmpty(self.getTokenForWeb())) {
            return;
        }
        try {
            // The path resource is followed directly by userId= with no separator added; only the
            // id is URL-encoded, e.g. "a b" becomes "a+b", while the token is appended as is.
            String url = ApiClient.getBaseUrl() + context.getResources().getString(R.string.get_friend_list_path)
                    + "userId=" + URLEncoder.encode(self.getUserId(), "UTF-8")
                    + "&token=" + self.getTokenForWeb();
            ApiClient.getInstance().request(url, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回 {"friends":[{"uid":...}, ...]}
     */
    @Override
    public void onSuccess(String result) {
        try {
            JSONArray friends = new JSONObject(result).getJSONArray("friends");
            ContactList users = SessionManager.getInstance().getUserList();
            // A malformed entry throws and ends the loop: friends before it stay applied, and
            // later ones are skipped.
            for (int i = 0; i < friends.length(); i++) {
                JSONObject obj = friends.getJSONObject(i);
                Userinfo user = new Userinfo(obj.getString("uid"));
                user.setUserinfo(obj);
                users.update(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request failures are ignored, so the contact list keeps its previous content.
     */
    @Override
    public void onError(int code) {
    }
}
