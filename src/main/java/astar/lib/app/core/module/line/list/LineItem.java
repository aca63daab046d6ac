/*
 * Line data shown in the list and returned to the main screen; selected and available use 1 for
 * yes.
 */
package astar.lib.app.core.module.line.list;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A row of the line list. It travels in an Intent, so the image stays out of the serialized form.
 */
public class LineItem implements Serializable {
    public Long id;
    public String name;
    public String img;
    /**
     * Lost on the Intent round trip, so the receiver has only img.
     */
    public transient Drawable image;
    public String label;
    public Integer level;
    public Integer selected;
    public Integer available;
}
