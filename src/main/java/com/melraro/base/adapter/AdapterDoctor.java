/*
 * Shows doctors as rows with a rounded avatar, a name and a hospital line, and highlights the
 * current search text inside each name. The list is kept by reference, and setSearchEditText only
 * stores the text, so a new term is highlighted only when rows are next bound.
 */
package com.melraro.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevex.base.adapter.AdapterBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melraro.base.R;
import com.melraro.base.model.Doctor;

import java.util.List;

public class AdapterDoctor extends AdapterBase {
    private Context context;
    private List<Doctor> doctorList;
    private DisplayImageOptions options;
    private String searchEditText;

    public AdapterDoctor(Context context, List<Doctor> doctorList) {
        this.context = context;
        this.doctorList = doctorList;

        // Avatars fall back to the default user image for an empty address or a failed load, are
        // cached in memory and on disk, decoded as RGB_565 and drawn with 15-pixel rounded
        // corners.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_logo).showImageOnFail(R.drawable.user_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(15)).build();
    }

    public void setSearchEditText(String searchEditText){
        this.searchEditText = searchEditText;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null.
        return doctorList.size();
    }

    @Override
    public Object getItem(int position) {
        return doctorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_doctor, null);
            viewHolder = new ViewHolder();

            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.adapter_doctor_iv_checkbox);
            viewHolder.head = (ImageView) convertView.findViewById(R.id.adapter_doctor_iv_head);
            viewHolder.name= (TextView) convertView.findViewById(R.id.adapter_doctor_tv_name);
            viewHolder.description= (TextView) convertView.findViewById(R.id.adapter_doctor_tv_hospital);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }



        Doctor doctor = doctorList.get(position);
        String userName = doctor.getUserName();
        String hospital = doctor.getHospital();
        String head = doctor.getImage();

        // 没有名字时显示空
        if (!TextUtils.isEmpty(userName)) {
            // Each literal, case-sensitive occurrence of the search text is wrapped in an orange
            // font tag and the name is then parsed as HTML; name "abcab" with search "ab" becomes
            // two highlighted "ab" parts around "c".
            if (!TextUtils.isEmpty(searchEditText)) {
                userName = userName.replace(searchEditText, "<font color='#F37800'>" + searchEditText + "</font>");
            }
            viewHolder.name.setText(Html.fromHtml(userName));
        } else {
            // A null or empty name clears the text so a recycled row does not keep the previous
            // doctor's name.
            viewHolder.name.setText("");
        }
        viewHolder.description.setText(hospital);
        ImageLoader.getInstance().displayImage(head, viewHolder.head, options);
        return convertView;
    }

    private class ViewHolder {
        private ImageView head;
        private ImageView checkBox;
        private TextView name;
        private TextView description;
    }
}
