/*
 * Builds one navigation bar button as an icon button plus a text label, inflated from navbar_item.
 * create sets the item's view id and tags the inner image button with the same id. This lets the
 * bar find the item by id and read the id back from a clicked button. Click listeners and
 * selection go to the image button rather than to the layout itself.
 */
package com.norletor.homescreen.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.norletor.homescreen.ui.R;

/**
 * NavigationBarItem class represents one button in the navigation bar
 */

public class NavigationBarItem extends LinearLayout {
    /**
     * Receives clicks and selected state; its tag holds the item id.
     */
    private AppCompatImageButton imageButton;
    private TextView textView;

    public NavigationBarItem(Context context) {
        super(context);
        init();
    }

    public NavigationBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationBarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NavigationBarItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init(){
        // Inflating with this as root makes the item layout a child of this view, so the two
        // lookups below find its button and label.
        inflate(getContext(), R.layout.navbar_item, this);
        imageButton = findViewById(R.id.navigation_button_image);
        textView = findViewById(R.id.navigation_button_text);
    }

    /**
     * Forwards to the image button instead of registering on the layout.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener){
        imageButton.setOnClickListener(listener);
    }

    public void setItemSelected(boolean selected) {
        imageButton.setSelected(selected);
    }

    /**
     * textId must be a string resource, since it is resolved both for the log line and for the
     * label.
     */
    static public NavigationBarItem create(Context context, int id, int imageId, int textId){
        Log.d("NavigationBar", "Create NavigationBarItem " + "\"" + context.getString(textId) + "\" with id " + id);
        NavigationBarItem item = new NavigationBarItem(context);
        item.setId(id);
        item.imageButton.setTag(R.id.key_item_id, id);
        item.imageButton.setImageResource(imageId);
        item.textView.setText(textId, TextView.BufferType.NORMAL);
        return item;
    }
}
