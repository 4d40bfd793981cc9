package unnamed;

/**
 * One entry of an OptionsPopup: a title and an icon. The popup does not use the id; the callers
 * tell the items apart by their titles.
 */
public class PopupItem {
    private final String title;
    private final int iconRes;
    private boolean multiLine = true;

    public PopupItem(int id, String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    /**
     * False keeps the title on one line.
     */
    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }
}
