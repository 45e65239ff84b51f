package unnamed;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * This class holds the data used in the sidebar lists. Every row has
 * a SidebarItem
 */
public class SidebarItem {

    /**
     * SECTION and FAVORITES both count as header rows in isSectionItem.
     */
    public static final int ITEM_TYPE_SIMPLE = 0;
    public static final int ITEM_TYPE_SECTION = 1;
    public static final int ITEM_TYPE_EXTERNAL = 2;
    public static final int ITEM_TYPE_FAVORITES = 3;

    /**
     * The list's row view types are the item types; FAVORITES_HEADER must stay the largest.
     */
    public static final int VIEW_TYPE_FAVORITE = ITEM_TYPE_SIMPLE;
    public static final int VIEW_TYPE_INLINE_HEADER = ITEM_TYPE_SECTION;
    public static final int VIEW_TYPE_COMPACT_FAVORITE = ITEM_TYPE_EXTERNAL;
    public static final int VIEW_TYPE_FAVORITES_HEADER = ITEM_TYPE_FAVORITES;

    public String title;
    public int actionMask;
    public TimeText descriptionTimeText;
    public Bitmap auxiliaryImage;

    public boolean isSectionItem() {
        return itemType == ITEM_TYPE_SECTION || itemType == ITEM_TYPE_FAVORITES;
    }

    /**
     * The text is also parsed into descriptionTimeText. getDescription prefers the time text
     * whenever one was produced.
     */
    public void setDescription(String description) {
        this.description = description;
        descriptionTimeText = ElapsedTimeParser.parse(description);
    }

    public Bitmap defaultIcon;

    /**
     * The raw description, used when no time text could be parsed from it
     */
    private String description;

    public String sectionLetter;

    public int emphasisStart;

    public long id;

    public String iconUriPrefix;

    public String externalId;

    public int itemType;

    public int emphasisEnd;

    public boolean hidden;

    public boolean showInSidebar;

    public String sectionId;

    public String sectionKey;

    public ComponentName component;

    public String url;

    public boolean selectable;

    public boolean enabled;

    public Uri contentUri;
    public String extraData;

    public String extraData1;

    public String extraData2;

    public String extraData3;

    public String extraData4;

    public String extraData5;

    public boolean hasEffectColor;

    public int effectColor;

    @Override
    public String toString() {
        return "SidebarDataHolder [mIconResolveUriPrefix=" + iconUriPrefix + ", mId=" + id + ", mExternalId=" + externalId + ", mItemType=" + itemType + "]";
    }

    /**
     * Falls back to the raw text when parsing produced no time text.
     */
    public String getDescription() {
        return descriptionTimeText == null ? description : descriptionTimeText.getText();
    }
}
