/*
 * A popup menu that is built anew on every show. It is a LinearLayout with one row per added item,
 * each row an icon and a title with a pressed-state highlight, wrapped in a focusable PopupWindow
 * dropped below the anchor. Colours come from the static defaults at construction and may then be
 * changed per instance before show. A tap on a row closes the popup and then passes that item to
 * the listener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A popup menu anchored to a view, listing its items with icon and title. A tap on an item closes
 * the popup and reaches the OnItemClickListener.
 */
public class OptionsPopup {
    /**
     * Static and shared by all instances; the setters change them only for popups constructed
     * afterwards, since the instance fields copy them in their initializers.
     */
    private static int defaultBackgroundColor = 0xFFFFFFFF;
    private static int defaultTextColor = 0xFF000000;

    private final Context context;
    private final int orientation;
    private final List<PopupItem> items = new ArrayList<>();
    private int backgroundColor = defaultBackgroundColor;
    private int textColor = defaultTextColor;
    /**
     * ARGB with alpha 0x33 over black: a light, see-through shade laid over a row while it is
     * pressed.
     */
    private int highlightColor = 0x33000000;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(PopupItem item);
    }

    /**
     * @param orientation how the items are laid out: LinearLayout.VERTICAL or HORIZONTAL
     */
    public OptionsPopup(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    /**
     * The background of the popups created from now on.
     */
    public static void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
    }

    /**
     * The title colour of the popups created from now on.
     */
    public static void setDefaultTextColor(int color) {
        defaultTextColor = color;
    }

    public void setBackgroundColorResource(int colorRes) {
        backgroundColor = ContextCompat.getColor(context, colorRes);
    }

    public void setTextColorResource(int colorRes) {
        textColor = ContextCompat.getColor(context, colorRes);
    }

    /**
     * The background of an item while it is pressed.
     */
    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void addItems(PopupItem... newItems) {
        // Items are appended in order and duplicates are kept; show lists them in this order, and
        // items added after a show appear only at the next show.
        items.addAll(Arrays.asList(newItems));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation);
        list.setBackgroundColor(backgroundColor);
        // The last argument makes the window focusable, so it takes touches and the back key.
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 12 dp converted to pixels for this screen, for example 24 px at density 2.0; it pads
        // each row and spaces the title from the icon.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        for (final PopupItem item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            StateListDrawable background = new StateListDrawable();
            // Only the pressed state has a drawable, so at other times a row has no background and
            // the list's colour shows through.
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(highlightColor));
            row.setBackground(background);
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.getIconRes());
            row.addView(icon);
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(textColor);
            // PopupItem defaults to multiLine true, so titles wrap unless an item turns that off.
            title.setSingleLine(!item.isMultiLine());
            title.setPadding(padding, 0, 0, 0);
            row.addView(title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs, so the listener may open another
                    // popup or screen with this one gone.
                    popup.dismiss();
                    // The field is read at tap time, so a listener set after show still receives
                    // the tap.
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            list.addView(row);
        }
        // A touch outside the popup closes it.
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
