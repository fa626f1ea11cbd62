package unnamed;

import android.graphics.drawable.Drawable;

/** What a chip of ChipsInput shows: an id, an avatar, a label and a line of info. */
public interface ChipItem {
    Object getId();

    Drawable getAvatarDrawable();

    String getLabel();

    String getInfo();
}
