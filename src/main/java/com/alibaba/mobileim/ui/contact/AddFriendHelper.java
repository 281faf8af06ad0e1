/*
 * Adds a contact through IContactManager and turns the outcome into UI: a progress dialog, toasts,
 * or follow-up screens. addContact either sends the request at once or, for a blocked IWxContact,
 * first asks the user to unblock, then unblocks and adds. Both add paths report through
 * AddFriendCallback, which switches on the Integer code in the first result element and then
 * relays the outcome to the caller's callback, except when it reopens the unblock prompt. The one
 * progress dialog is only touched from runnables posted to a main-looper handler.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.CheckCodeActivity;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.lang.ref.WeakReference;

public class AddFriendHelper {
    private Activity context;
    private IContactManager mContactManager;
    /**
     * Created once in the constructor, shown from onProgress and cancelled on success or error, so
     * one dialog serves every request made through this helper.
     */
    private ProgressDialog mDialog;
    /**
     * Bound to the main looper so runnables posted from callbacks on any thread run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Request codes for startActivityForResult; the host activity's onActivityResult receives 291
     * from the answer screen and 292 from the check-code screen.
     */
    public static final int ADD_ANSWER_CODE = 291;
    public static final int AUTH_CHECK_CODE = 292;
    public static final String PHONENUM = "phoneNum";
    public static final String USERID = "userId";

    /**
     * Weak so the helper does not keep the cancel listener reachable; replaced each time the
     * unblock prompt opens, with a null listener when the prompt comes from result code 253.
     */
    private WeakReference<DialogEventNotify> mNotify;


    /**
     * The dialog gets a fixed message now but stays hidden until the contact manager reports
     * progress.
     */
    public AddFriendHelper(Activity activity, IContactManager contactManager){
        this.context = activity;
        mContactManager = contactManager;
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage("正在加载...");
    }

    /**
     * Blocked IWxContact instances go to the unblock prompt instead of being added; other contacts
     * are added with an empty string argument and the normal add type. notify is used only on the
     * blocked path.
     */
    public void addContact(IContact wxContact, final IWxCallback addContactCallback, DialogEventNotify notify) {
        if (wxContact instanceof  IWxContact
                && ((IWxContact) wxContact).isBlocked()) {
            showRemoveBackDialog(wxContact, addContactCallback, notify);
        } else {
            mContactManager.addContact(wxContact, "",
                    WXType.WXAddContactType.normal, new AddFriendCallback(addContactCallback));
        }
    }


    /**
     * Does nothing if the activity is finishing, since a dialog cannot be attached to it.
     * Confirming unblocks the contact and, only after that succeeds, sends the same add request as
     * addContact; an unblock failure goes straight to the caller's onError with no toast.
     * Cancelling dismisses the dialog and tells the listener in mNotify.
     */
    private void showRemoveBackDialog(final IContact wxContact, final IWxCallback addContactCallback, DialogEventNotify notify) {
        if(context.isFinishing()){
            return ;
        }else{
            mNotify  = new WeakReference<DialogEventNotify>(notify);
        }
        final WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
        builder.setMessage(
                        "\""
                                + wxContact.getShowName()
                                + context.getResources().getString(
                                R.string.remove_blacklist_and_add))
                .setCancelable(true)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mContactManager.unBlockContact(
                                        wxContact, new IWxCallback() {

                                            @Override
                                            public void onSuccess(
                                                    Object... result) {
                                                mContactManager.addContact(
                                                        wxContact,
                                                        "",
                                                        WXType.WXAddContactType.normal,
                                                        new AddFriendCallback(addContactCallback));
                                            }

                                            @Override
                                            public void onProgress(int progress) {

                                            }

                                            @Override
                                            public void onError(int code, String info) {
                                                if (addContactCallback != null) {
                                                    addContactCallback.onError(code, info);
                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // If the activity finished while the dialog was open, neither the dismiss
                        // nor the cancel notification happens.
                        if(context == null || context.isFinishing()){
                            return ;
                        }
                        dialog.dismiss();
                        // mNotify is read at click time, so the listener from the most recent
                        // prompt is the one notified.
                        if(mNotify != null){
                            DialogEventNotify notify = mNotify.get();
                            if(notify != null)
                                notify.onDialogClickCancel();
                        }
                    }
                });
        builder.create().show();
    }


    public interface DialogEventNotify {
        void onDialogClickCancel();
    }

    /**
     * Dialog changes go through mHandler whichever thread calls these methods; toasts and activity
     * launches are called directly.
     */
    private class AddFriendCallback implements IWxCallback {
        private IWxCallback mAddContactCallback;
        private AddFriendCallback(IWxCallback callback) {
            mAddContactCallback = callback;
        }
        @Override
        public void onSuccess(Object... result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        mDialog.cancel();
                    }
                }
            });

            // A null or empty result is plain success: toast, then onSuccess with no arguments.
            // Otherwise result[0] is an Integer code, and result[1] and result[2] carry
            // case-specific data.
            if (result == null || result.length < 1) {
                NotificationUtils.showToast(
                        R.string.add_succeed, context);
                if (mAddContactCallback != null) {
                    mAddContactCallback.onSuccess();
                }
                return;
            }
            switch ((Integer) result[0]) {
                case 253:
                    // the contact is blocked: offer to remove it from the blacklist first
                    IContact userInfo = (IContact) result[1];
                    // The dialog is built on the UI thread through mHandler; returning here skips
                    // the onError relay after the switch.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRemoveBackDialog(userInfo, mAddContactCallback,  null);
                        }
                    });
                    return;
                case 5:
                    // Code 5: a non-null Contact in result[1] opens FriendAddAnswerActivity in
                    // verify mode with no result expected; CLEAR_TOP clears activities above an
                    // existing instance of it.
                    Contact user = (Contact) result[1];
                    if (user != null) {
                        Intent intent = new Intent(
                                context,
                                FriendAddAnswerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("user", user);
                        BaseActivity.setMyAction(intent, "action_verify");
                        context.startActivity(intent);
                    }
                    break;
                case 35:
                    // Code 35: result[1] is a session id that opens CheckCodeActivity for
                    // AUTH_CHECK_CODE; a null or empty id falls back to the server_value_error
                    // toast.
                    String checkSessionID = (String) result[1];
                    if (!TextUtils.isEmpty(checkSessionID)) {
                        Intent intent = new Intent(context,
                                CheckCodeActivity.class);
                        intent.putExtra("sessionId", checkSessionID);
                        context.startActivityForResult(
                                intent, AUTH_CHECK_CODE);
                    } else {
                        NotificationUtils.showToast(R.string.server_value_error, context);
                    }
                    break;
                case 34:
                    // Code 34: like code 5 but in answer mode, also passing the question from
                    // result[2], and launched for ADD_ANSWER_CODE.
                    Contact answerUser = (Contact) result[1];
                    if (answerUser != null) {
                        String question = (String) result[2];
                        Intent intent = new Intent(context, FriendAddAnswerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("user", answerUser);
                        intent.putExtra("question", question);
                        BaseActivity.setMyAction(intent, "action_answer");
                        context.startActivityForResult(intent,
                                ADD_ANSWER_CODE);
                    }
                    break;
                // Codes 9, 2, 3, 7 and 4 only choose a toast; any unlisted code shows
                // server_value_error.
                case 9:
                    NotificationUtils.showToast(
                            R.string.IMADDCONTACTRESULT_DENYALL, context);
                    break;
                case 2:
                    NotificationUtils.showToast(R.string.IMADDCONTACTRESULT_NOID, context);
                    break;
                case 3:
                    NotificationUtils.showToast(R.string.add_user_full, context);
                    break;
                case 7:
                    NotificationUtils.showToast(R.string.IMADDCONTACTRESULT_NOTACTIVEID, context);
                    break;
                case 4:
                    NotificationUtils.showToast(R.string.add_user_execeed_limit, context);
                    break;
                default:
                    NotificationUtils.showToast(R.string.server_value_error, context);
                    break;
            }
            // Every code except 253 ends here, so the caller gets onError with the code and an
            // empty message even after a screen was opened, e.g. code 34 launches the answer
            // screen and reports onError(34, "").
            if (mAddContactCallback != null) {
                mAddContactCallback.onError((Integer) result[0], "");
            }
        }

        @Override
        public void onError(int code, String info) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        mDialog.cancel();
                    }
                }
            });

            // Codes 8 and 1 share net_null, 2 gives server_unconnected, anything else
            // server_value_error; the caller then gets the code and info unchanged.
            if (code == 8
                    || code == 1) {
                NotificationUtils.showToast(R.string.net_null, context);

            } else if (code == 2) {
                NotificationUtils.showToast(R.string.server_unconnected,
                        context);
            } else {
                NotificationUtils.showToast(R.string.server_value_error,
                        context);
            }
            if (mAddContactCallback != null) {
                mAddContactCallback.onError(code, info);
            }
        }

        @Override
        public void onProgress(int progress) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The isShowing check stops repeated progress calls from showing the dialog
                    // again, and nothing is shown for a finishing activity.
                    if (!mDialog.isShowing()
                            && !context.isFinishing()) {
                        mDialog.show();
                    }
                }
            });
        }
    };
}
