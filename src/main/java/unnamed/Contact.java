/*
 * Read access to what a list row shows for a contact (names, spells, image, gender, distance,
 * tribe nick), plus writable relationship and checked flags.
 */
package unnamed;

/**
 * 列表里显示的一个联系人
 */
public interface Contact {

    String getId();

    long getLongId();

    String getShowName();

    String getShowImagePath();

    String getShowContent();

    int getGender();

    int getType();

    int getDistance();

    String getTribeNick();

    String getTribeNickSpell();

    int getRelationShip();

    void setRelationShip(int relationShip);

    boolean isChecked();

    void setChecked(boolean checked);

    int getOnline();

    String getShortname();

    String[] getShortNames();

    String[] getNameSpells();
}
