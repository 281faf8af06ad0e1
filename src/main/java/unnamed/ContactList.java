package unnamed;

/**
 * 用户、群或系统消息的列表
 */
public class ContactList extends BaseContactList {
}
