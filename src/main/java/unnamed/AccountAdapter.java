/*
 * List adapter that shows the login activity's saved accounts, each row holding the account name
 * and its cached head picture, or the activity's default picture. It reads selfs and headCache
 * straight from the LoginActivity it holds. Once release has dropped that reference, the list
 * counts as empty.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.LoginActivity;
import com.alibaba.mobileim.adapter.WwAsyncBaseAdapter;
import com.alibaba.mobileim.model.MySelf;

/**
 * 登录页的账号下拉列表：头像和账号
 */
public class AccountAdapter extends WwAsyncBaseAdapter {

    private LoginActivity mActivity;

    public AccountAdapter(LoginActivity activity) {
        mActivity = activity;
    }

    public static void release(AccountAdapter adapter) {
        adapter.mActivity = null;
    }

    @Override
    public int getCount() {
        // Zero once released or while the activity has no account list.
        return mActivity != null && mActivity.selfs != null ? mActivity.selfs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null, and getView then returns the row without filling
        // it.
        return position >= 0 && position < getCount() ? mActivity.selfs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // New rows use the platform's activity_list_item layout with its text1 and icon views;
            // recycled rows are reused as they are.
            view = View.inflate(parent.getContext(), android.R.layout.activity_list_item, null);
        }
        MySelf self = (MySelf) getItem(position);
        if (self == null) {
            return view;
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(self.getAccount());
        Bitmap head = mActivity.headCache.get(self.getUserId());
        ((ImageView) view.findViewById(android.R.id.icon)).setImageBitmap(head != null ? head : mActivity.defaultHead);
        return view;
    }

    /**
     * 头像只取缓存，没有要异步加载的
     */
    @Override
    public void loadAsyncTask() {
    }
}
