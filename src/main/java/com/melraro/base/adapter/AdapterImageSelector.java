/*
 * Binds a list of image URLs to rows that each show a thumbnail and a selection toggle. The
 * selection state is held in the static set ActivityImageSelector.mSelectedImage, not in the
 * adapter. Each row redraw reads that set, and each toggle writes to it, up to
 * ActivityImageSelector.maxSelect entries. After a toggle the host is told through
 * InterfacesUpdateView and the whole list is redrawn, so the checked icons and dim overlays match
 * the shared set. Tapping a thumbnail opens ActivityImagePager with the full URL list and the
 * tapped index.
 */
package com.melraro.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melnevex.base.adapter.AdapterBase;
import com.melraro.base.R;
import com.melraro.base.activity.ActivityImageSelector;
import com.melraro.base.application.Const;
import com.melraro.base.interfaces.InterfacesUpdateView;
import com.melraro.base.model.ImageLoader;
import com.melraro.base.ui.activity.ActivityImagePager;
import com.melraro.base.utils.UtilsDialog;

import java.util.ArrayList;

public class AdapterImageSelector extends AdapterBase {

    private Context context;
    /**
     * Backing list of image URLs. getCount, getItem and getView read it directly, so it must not
     * be null.
     */
    private ArrayList<String> data;
    private LayoutInflater mInflater;
    /**
     * Host callback, invoked after every tap on a selection toggle.
     */
    private InterfacesUpdateView interfacesUpdateView;
    private UtilsDialog utilsDialog;

    public AdapterImageSelector(Context context, ArrayList<String> data, InterfacesUpdateView interfacesUpdateView) {
        this.context = context;
        this.data = data;
        this.interfacesUpdateView = interfacesUpdateView;
        mInflater = LayoutInflater.from(context);
        utilsDialog = new UtilsDialog(context);
    }

    /**
     * Replaces the list reference and redraws. The shared selection set is left untouched, so URLs
     * that are no longer in the list stay selected there.
     */
    public void setData(ArrayList<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given. On reuse, the holder stored in
        // the tag saves repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_image_selector, null);

            holder.id_item_image = (ImageView) convertView.findViewById(R.id.id_item_image);
            holder.id_item_select = (ImageButton) convertView.findViewById(R.id.id_item_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String url = data.get(position);

        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, holder.id_item_image);

        // Both branches must reset the icon and the filter. Otherwise a row recycled for an
        // unselected URL would keep the previous checked icon and dark overlay.
        if (ActivityImageSelector.mSelectedImage.contains(url)) {
            holder.id_item_select.setImageResource(R.drawable.pictures_selected);
            // #77000000 is semi-transparent black, which darkens the thumbnail of a selected
            // image.
            holder.id_item_image.setColorFilter(Color.parseColor("#77000000"));
        } else {
            holder.id_item_select.setImageResource(R.drawable.picture_unselected);
            holder.id_item_image.setColorFilter(null);
        }

        holder.id_item_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ActivityImageSelector.mSelectedImage.contains(url)) {
                    ActivityImageSelector.mSelectedImage.remove(url);
                } else {
                    // A URL is added only while the set is below the cap. For example, with
                    // maxSelect 9 and 9 already selected, the tap shows a warning dialog and the
                    // set stays at 9.
                    if (ActivityImageSelector.mSelectedImage.size() < ActivityImageSelector.maxSelect) {
                        ActivityImageSelector.mSelectedImage.add(url);
                    } else {
                        utilsDialog.showConfirmOnlyOk(context.getString(R.string.dialog_title_warm_prompt), String.format(context.getString(R.string.phone_number_max), ActivityImageSelector.maxSelect), "", doConfirmDialogOn,
                                Gravity.CENTER);
                    }
                }
                // Runs on every tap, including when the cap blocked the add, so the host and the
                // list refresh either way.
                interfacesUpdateView.updateView(0);
                notifyDataSetChanged();
            }
        });

        // The row position is stored as the view id so the click listener can read it back as the
        // pager's start index. This replaces the layout id on the recycled view.
        holder.id_item_image.setId(position);

        holder.id_item_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityImagePager.class);
                intent.putExtra("image_urls", data);
                intent.putExtra("image_index", v.getId());
                context.startActivity(intent);
                // The cast requires the adapter's context to be an Activity.
                Const.overridePendingTransition((Activity) context);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView id_item_image;
        ImageButton id_item_select;
    }

    /**
     * Shared OK handler for the max-selection warning; it only closes the dialog.
     */
    private View.OnClickListener doConfirmDialogOn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            utilsDialog.dismissConfirm();
        }
    };

}
