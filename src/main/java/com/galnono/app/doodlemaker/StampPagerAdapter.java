/*
 * Builds one grid page per stamp category for a ViewPager, each grid showing one of three fixed
 * drawable arrays. Tapping a cell stores the stamp's resource id in AppState, switches the tool
 * mode to STAMP, asks the FunctionListener to refresh the tool buttons, then clears the
 * dialog-open flag and dismisses the hosting dialog. The view returned from instantiateItem is
 * itself the page key, so destroyItem and isViewFromObject work on that same view.
 */
package com.galnono.app.doodlemaker;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class StampPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<StampCategory> categories;
    /**
     * Chooses which stamp array a tap reads from in onItemClick, independent of the tapped page's
     * category; stays 0, the normal stamps, until setPageType is called.
     */
    private int pageType = 0;
    private Dialog dialog;

    /**
     * Grid position n shows element n of the page's array, and a tap reads element n of the array
     * picked by pageType, so both must name the same array for a tap to select the stamp shown.
     */
    private StampItem[] normalStamps = {
            new StampItem(R.drawable.stamp_type1_1),
            new StampItem(R.drawable.stamp_type1_2),
            new StampItem(R.drawable.stamp_type1_3),
            new StampItem(R.drawable.stamp_type1_4),
            new StampItem(R.drawable.stamp_type1_5),
            new StampItem(R.drawable.stamp_type1_6),
            new StampItem(R.drawable.stamp_type1_7),
            new StampItem(R.drawable.stamp_type1_8),
            new StampItem(R.drawable.stamp_type1_9),
            new StampItem(R.drawable.stamp_type1_10),
            new StampItem(R.drawable.stamp_type1_11),
            new StampItem(R.drawable.stamp_type1_12),
            new StampItem(R.drawable.stamp_type1_13),
            new StampItem(R.drawable.stamp_type1_14),
            new StampItem(R.drawable.stamp_type1_15),
            new StampItem(R.drawable.stamp_type1_16),
            new StampItem(R.drawable.stamp_type1_17),
            new StampItem(R.drawable.stamp_type1_18),
            new StampItem(R.drawable.stamp_type1_19),
            new StampItem(R.drawable.stamp_type1_20),
            new StampItem(R.drawable.stamp_type1_21),
            new StampItem(R.drawable.stamp_type1_22),
            new StampItem(R.drawable.stamp_type1_23),
            new StampItem(R.drawable.stamp_type1_24),
            new StampItem(R.drawable.stamp_type1_25),
            new StampItem(R.drawable.stamp_type1_26)
    };

    private StampItem[] fontStamps = {
            new StampItem(R.drawable.stamp_type2_1),
            new StampItem(R.drawable.stamp_type2_2),
            new StampItem(R.drawable.stamp_type2_3),
            new StampItem(R.drawable.stamp_type2_4),
            new StampItem(R.drawable.stamp_type2_5),
            new StampItem(R.drawable.stamp_type2_6),
            new StampItem(R.drawable.stamp_type2_7),
            new StampItem(R.drawable.stamp_type2_8),
            new StampItem(R.drawable.stamp_type2_9),
            new StampItem(R.drawable.stamp_type2_10)
    };

    private StampItem[] characterStamps = {
            new StampItem(R.drawable.stamp_type3_1),
            new StampItem(R.drawable.stamp_type3_2),
            new StampItem(R.drawable.stamp_type3_3),
            new StampItem(R.drawable.stamp_type3_4),
            new StampItem(R.drawable.stamp_type3_5),
            new StampItem(R.drawable.stamp_type3_6),
            new StampItem(R.drawable.stamp_type3_7),
            new StampItem(R.drawable.stamp_type3_8),
            new StampItem(R.drawable.stamp_type3_9),
            new StampItem(R.drawable.stamp_type3_10),
            new StampItem(R.drawable.stamp_type3_11),
            new StampItem(R.drawable.stamp_type3_12),
            new StampItem(R.drawable.stamp_type3_13),
            new StampItem(R.drawable.stamp_type3_14),
            new StampItem(R.drawable.stamp_type3_15)
    };

    private StampItem[] cachedStamps = null;

    private FunctionListener listener;

    public StampPagerAdapter(Context context, ArrayList<StampCategory> categories, Dialog dialog, FunctionListener listener)
    {
        this.listener = listener;
        this.context = context;
        this.categories = categories;
        this.dialog = dialog;
    }

    /**
     * Applies to taps on every page, including pages already built, because the click handler
     * reads the field when it fires.
     */
    public void setPageType(int pageType)
    {
        this.pageType = pageType;
    }

    @Override
    public int getCount() {
        // One page per category; the list is read live, so changing its size needs
        // notifyDataSetChanged.
        return categories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StampCategory category = categories.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        GridView gridView = null;

        // Type 0 shows normalStamps, 1 shows fontStamps, and any other value, such as 2 or -1,
        // falls through to characterStamps.
        if(category.type == 0)
        {
            view = inflater.inflate(R.layout.stamp_normal_grid_view, container, false);
            gridView = (GridView)view.findViewById(R.id.stamp_grid_view);
            gridView.setAdapter(new StampGridAdapter(this.context, R.layout.stamp_item, normalStamps));
        }else if(category.type == 1)
        {
            view = inflater.inflate(R.layout.stamp_font_grid_view, container, false);
            gridView = (GridView)view.findViewById(R.id.stamp_grid_view);
            gridView.setAdapter(new StampGridAdapter(this.context, R.layout.stamp_item, fontStamps));
        }else{
            view = inflater.inflate(R.layout.stamp_character_grid_view, container, false);
            gridView = (GridView)view.findViewById(R.id.stamp_grid_view);
            gridView.setAdapter(new StampGridAdapter(this.context, R.layout.stamp_item, characterStamps));
        }

        // The page must be attached here, because the ViewPager only keeps the returned key.
        container.addView(view);

        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // With pageType 1 and a tap on the fourth cell, position is 3 and the
                        // stored id is fontStamps[3]. A pageType outside 0 to 2 leaves stampResId
                        // unchanged while the mode change below still runs.
                        switch (pageType) {
                            case 0:
                                AppState.instance.stampResId = normalStamps[position].resId;
                                break;
                            case 1:
                                AppState.instance.stampResId = fontStamps[position].resId;
                                break;
                            case 2:
                                AppState.instance.stampResId = characterStamps[position].resId;
                                break;
                            default:
                                break;
                        }

                        // The state is set before updateToolButtons, so the listener already sees
                        // STAMP and stampSelected when it runs.
                        AppState.instance.toolMode = "STAMP";
                        AppState.instance.stampSelected = true;
                        listener.updateToolButtons();
                        AppState.instance.stampDialogOpen = false;
                        dialog.dismiss();

                    }
                });

        // The view doubles as the page key for isViewFromObject and destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Caches the ImageView in the cell's tag so recycled cells skip findViewById.
     */
    static class StampViewHolder {
        ImageView image;
    }

    /**
     * Wraps one drawable id; as a non-static inner class, each item holds a reference to its
     * adapter.
     */
    public class StampItem {
        int resId;

        StampItem(int resId)
        {
            this.resId = resId;
        }
    }

    /**
     * The super call passes 0 as the layout because getView inflates layoutId itself.
     */
    public class StampGridAdapter extends ArrayAdapter<StampItem> {
        private LayoutInflater inflater;
        private int layoutId;

        public StampGridAdapter(Context context, int resourceId, StampItem[] stamps) {
            super(context, 0, stamps);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StampViewHolder viewHolder = null;

            if(convertView == null)
            {
                // Inflated with the parent but not attached, as AdapterView requires, so the
                // GridView's layout params apply.
                convertView = inflater.inflate(layoutId, parent, false);
                viewHolder = new StampViewHolder();
                viewHolder.image = (ImageView)convertView.findViewById(R.id.stamp);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (StampViewHolder)convertView.getTag();
            }

            StampItem item = getItem(position);
            // Every bind sets the image again, so a recycled cell never keeps the previous stamp.
            viewHolder.image.setImageResource(item.resId);
            // Sets the open flag on each draw, including redraws after a tap has cleared it.
            AppState.instance.stampDialogOpen = true;

            return convertView;
        }
    }
}
