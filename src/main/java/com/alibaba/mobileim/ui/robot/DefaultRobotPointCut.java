/*
 * Gives conversations whose id starts with "cnbotbot" a bottom menu layout and fills it with
 * buttons taken from the suggestions of the newest stored message. onCustomBottomLayoutInflated
 * registers a message listener and loads the latest message. Each incoming message triggers
 * another load, and generateMenuView rebuilds the buttons from that message's JSON and slides the
 * menu up. Tapping a button slides the menu down and hands the button's action strings to
 * ActionUtils. A view tag on the container records whether a show or a hide animation was last
 * started, and both animations and the click handler read it. onDestroy removes the listener.
 */
package com.alibaba.mobileim.ui.robot;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机器人菜单item弹出框功能UI层
 *
 */
public class DefaultRobotPointCut {

    /**
     * 是否展开动画的tag标识
     */
    public static final Integer MENU_ANIMATION_HIDE = 1;
    /**
     * Stored under the robot_menu_animation_id tag when a show animation starts;
     * MENU_ANIMATION_HIDE is stored when a hide animation starts, and until either runs the tag is
     * unset.
     */
    public static final Integer MENU_ANIMATION_SHOW = 2;

    /**
     * Only one listener reference is held, so if the layout is inflated again, only the latest
     * listener is removed in onDestroy.
     */
    private MyMessageListener iMessageListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 获得自定义layout
     * @param parent 聊天界面
     * @param conversation 会话对象
     * @param intent 默认传入的intent
     * @return 自定义layout的id
     */
    public int getCustomBottomLayoutId(Fragment parent, YWConversation conversation, Intent intent){
        // Only conversation ids with the robot prefix get the menu layout; every other
        // conversation gets 0.
        if (conversation.getConversationId().startsWith("cnbotbot")){
            return R.layout.robot_menu_layout;
        }
        return 0;
    }

    /**
     * 自定义layout已经inflate，用户可以在此处获取自定义layout的view进行操作
     * @param conversation 会话对象
     * @param bottomLayout 自定义底部layout
     */
    public void onCustomBottomLayoutInflated(Fragment parent, YWConversation conversation, View bottomLayout) {
        if (conversation.getConversationId().startsWith("cnbotbot")) {
            iMessageListener = new MyMessageListener(conversation, parent, bottomLayout);
            if(conversation instanceof Conversation){
                ((Conversation)conversation).addMessageListener(iMessageListener);
            }
            ((Conversation) conversation).loadLatestMessagesFromDBWithSendId(1,
                    System.currentTimeMillis(), conversation.getConversationId(), new IWxCallback() {

                        @Override
                        public void onSuccess(Object... result) {
                            if (result != null) {
                                // The result must carry a non-empty List in its first slot; in any
                                // other case the menu is left as it is.
                                if (result[0] != null && result[0] instanceof List) {
                                    List<YWMessage> list  = (List<YWMessage>)result[0];
                                    if (!list.isEmpty()) {
                                        generateMenuView(list.get(0), parent, bottomLayout);
                                    }
                                }
                            }
                        }

                        // Load errors are ignored and leave the current menu unchanged.
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onProgress(int i) {

                        }
                    });
        }
    }

    public void onDestroy(Fragment parent, YWConversation conversation) {
        // Unregistering stops the conversation from calling back into the views of a destroyed
        // fragment.
        if (iMessageListener!=null && conversation instanceof Conversation) {
            ((Conversation)conversation).removeMessageListener(iMessageListener);
        }
    }

    /**
     * Keeps the conversation, fragment and bottom layout so that each arriving message can rebuild
     * the same menu container.
     */
    class MyMessageListener implements IYWMessageListener {

        private YWConversation ywConversation;

        private Fragment parent;

        private View bottomLayout;

        MyMessageListener(YWConversation ywConversation, Fragment parent, View bottomLayout) {
            this.parent = parent;
            this.ywConversation = ywConversation;
            this.bottomLayout = bottomLayout;
        }

        @Override
        public void onItemUpdated() {
        }

        @Override
        public void onItemComing() {
            // The incoming message is not read directly; the newest stored message is reloaded,
            // and the menu is rebuilt from it.
            if (this.ywConversation != null) {
                ((Conversation) ywConversation).loadLatestMessagesFromDBWithSendId(1,
                        System.currentTimeMillis(), ywConversation.getConversationId(), new IWxCallback() {

                            @Override
                            public void onSuccess(Object... result) {
                                if (result != null) {
                                    if (result[0] != null && result[0] instanceof List) {
                                        List<YWMessage> list  = (List<YWMessage>)result[0];
                                        if (!list.isEmpty()) {
                                            generateMenuView(list.get(0), parent, bottomLayout);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onProgress(int i) {

                            }
                        });
            }
        }

        @Override
        public void onInputStatus(byte i) {
        }
    }

    /**
     * Expects the suggestions to be a JSON array of objects with a "name" for the button text and
     * an optional "actions" array of strings. For example, [{"name":"A","actions":["x","y"]}]
     * yields one button "A" that dispatches ["x","y"]. Null or empty suggestions leave the
     * previous buttons in place. Bad JSON or a failed cast is caught and printed, which stops the
     * build at that point, keeping any buttons already added.
     */
    private void generateMenuView(YWMessage ywMessage, final Fragment parent, View bottomLayout) {
        final LinearLayout viewContainer = (LinearLayout)bottomLayout.findViewById(R.id.menu_item_container);
        try {
            String suggestions = ((Message)ywMessage).getSuggestions();
            if (!TextUtils.isEmpty(suggestions)) {
                // Old buttons are cleared only once there is a non-empty suggestion string to
                // replace them.
                viewContainer.removeAllViews();
                JSONArray array = new JSONArray(suggestions);
                for (int i  = 0; i < array.length(); i++) {
                    final JSONObject menu = array.getJSONObject(i);
                    // Inflating with attachToRoot false gives the item the container's layout
                    // params without adding it; it is added explicitly below.
                    TextView itemView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_menu_item, viewContainer, false);
                    itemView.setText(menu.optString("name"));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap after a hide animation has started is ignored, so one shown
                            // menu dispatches actions for at most one tap.
                            if(viewContainer.getTag(R.id.robot_menu_animation_id) != MENU_ANIMATION_HIDE) {//防止快速点击出现问题
                                // The hide animation starts first, and the actions are then
                                // dispatched while it runs.
                                hideMenuWithAnimation(parent, viewContainer);
                                JSONArray actionsArray = menu.optJSONArray("actions");
                                List<String> list = new ArrayList<>();
                                // A missing "actions" array gives an empty list, not an error.
                                for (int j = 0; actionsArray != null && j < actionsArray.length(); j++) {
                                    list.add(actionsArray.optString(j));
                                }
                                // Actions are dispatched only when the parent is a
                                // ChattingFragment, since it supplies the account context passed
                                // to ActionUtils.
                                if(parent instanceof ChattingFragment){
                                    ActionUtils.callAction(parent.getContext(), list, ((ChattingFragment) parent).getIMKit().getIMCore().getWxAccount().getWXContext());
                                }
                            }
                        }
                    });
                    viewContainer.addView(itemView);
                }

                //弹出框动画效果
                showMenuWithAnimation(parent, viewContainer);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMenuWithAnimation(final Fragment parent, final LinearLayout viewContainer) {
        Object v = viewContainer.getTag(R.id.robot_menu_animation_id);
        if (v == MENU_ANIMATION_HIDE ) {
            int h;
            // A container that is not laid out yet reports height 0, so 50dp is used instead.
            if(viewContainer.getHeight() > 0){
                h = viewContainer.getHeight();
            }else {
                h = dip2px(parent.getActivity(), 50);
            }
            final int height = h;
            // With a single value, the animator runs from 0 up to that height.
            ValueAnimator animator = ValueAnimator.ofInt(height);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
                    // The bottom margin moves from -height to 0, e.g. with height 120 from -120 to
                    // 0, sliding the menu up into view; the cast requires the container's parent
                    // to give it FrameLayout params.
                    params.bottomMargin = animatedValue-height;
                    viewContainer.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The state is switched at the start rather than the end, so a tap during the
                    // slide-up is already treated as shown.
                    viewContainer.setTag(R.id.robot_menu_animation_id, MENU_ANIMATION_SHOW);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // After the slide-up, the chat list is scrolled to its bottom.
                    if (parent instanceof ChattingFragment) {
                        ((ChattingFragment) parent).scrollToBottom(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.setDuration(300);
            animator.setTarget(viewContainer);
            animator.start();
        }
    }

    private void hideMenuWithAnimation(Fragment parent, final LinearLayout viewContainer) {
        Object v = viewContainer.getTag(R.id.robot_menu_animation_id);
        // This runs unless a hide has already started, including when the tag is still unset.
        if (v != MENU_ANIMATION_HIDE ) {
            int h;
            if(viewContainer.getHeight() > 0) {
                h = viewContainer.getHeight();
            }else {
                h = dip2px(parent.getActivity(), 50);
            }
            ValueAnimator animator = ValueAnimator.ofInt(h);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
                    // The bottom margin moves from 0 to -h, e.g. 0 to -120, pushing the container
                    // below the bottom edge.
                    params.bottomMargin = -animatedValue;
                    viewContainer.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Setting HIDE here also arms showMenuWithAnimation, so the next rebuild
                    // slides the menu back in.
                    viewContainer.setTag(R.id.robot_menu_animation_id, MENU_ANIMATION_HIDE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.setDuration(300);
            animator.setTarget(viewContainer);
            animator.start();
        }
    }

    /**
     * Converts dp to px, rounding half up, e.g. 50dp at density 2.75 is 137.5, then 138.0 after
     * adding 0.5, which gives 138; a null context falls back to the application context in
     * SysUtil.sApp.
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null){
            context = SysUtil.sApp;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
