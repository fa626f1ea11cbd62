/*
 * Holds a contact or a group. Its constructor values back both the plain getters and the ChipItem
 * ones, with the label taken from the name and the info from the subtitle.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** A contact (or a group) offered by the pickers and held by ChipsInput as a chip. */
public class Contact2 implements Chip {
    /**
     * The id is typed Object. The picker compares ids by toString and parses them as integers.
     */
    private Object id;
    private Drawable avatar;
    /**
     * Defaults to empty, so a contact built with no arguments has an empty label rather than a
     * null one; its subtitle stays null.
     */
    private String name = "";
    private String subtitle;

    public Contact2() {
    }

    public Contact2(Object id, Drawable avatar, String name, String subtitle) {
        this.id = id;
        this.avatar = avatar;
        this.name = name;
        this.subtitle = subtitle;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public String getInfo() {
        return subtitle;
    }
}
