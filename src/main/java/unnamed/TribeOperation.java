/*
 * Enum of the three tribe push kinds passed to TribePushListener.
 */
package unnamed;

/**
 * 群推送的操作名，与服务端下发的名字一致
 */
public enum TribeOperation {
    PushInviteTribe, PushTribeKill, PushTribeMsg
}
