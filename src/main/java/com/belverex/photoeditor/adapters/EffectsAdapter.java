/*
 * Supplies a list or grid with one row per effect name, pairing each name with the bitmap at the
 * same index and marking one selected position. setSelectedItem stores the position and redraws
 * only when it changes. getView recycles rows through a holder kept in the view tag. It gives the
 * selected row a white border and a half-second grow to 1.1 scale, while every other row gets a
 * transparent border and scale 1.
 */
package com.belverex.photoeditor.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belverex.photoeditor.R;
import com.belverex.photoeditor.classes.RoundedImageView;

import java.util.ArrayList;

public class EffectsAdapter extends BaseAdapter {
    /**
     * Read by index in getView, so it must hold at least as many bitmaps as arrEffectName has
     * names.
     */
    ArrayList<Bitmap> lstEffectsImg;
    String[] arrEffectName;
    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * Position shown as selected; it starts at the first row, 0.
     */
    private int selectedItem = 0;

    public EffectsAdapter(ArrayList<Bitmap> lstEffectsImg, String[] arrEffectName, Context context) {
        this.lstEffectsImg = lstEffectsImg;
        this.arrEffectName = arrEffectName;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The row count comes from the names, not from the bitmap list.
        return arrEffectName.length;
    }

    @Override
    public Object getItem(int position) {
        return arrEffectName[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedItem(int selectItemid) {
        // Skipping equal values avoids a full redraw, and with it rerunning the grow animation,
        // when the same row is picked again.
        if (selectedItem != selectItemid) {
            selectedItem = selectItemid;
            notifyDataSetChanged();
        }
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any failure while binding, such as a missing bitmap index, is logged and the row is
        // returned as far as it was bound.
        try {
            AppViewHolder mHolder;
            // Inflating once and caching the two child views in the tag saves the findViewById
            // lookups each time a row is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_effects, parent, false);
                mHolder = new AppViewHolder();

                mHolder.imgEffect = convertView.findViewById(R.id.ivEffect);
                mHolder.txtEffect = convertView.findViewById(R.id.txtEffectName);
                convertView.setTag(mHolder);
            } else {
                mHolder = (AppViewHolder) convertView.getTag();
            }
            mHolder.txtEffect.setText(arrEffectName[position]);
            mHolder.imgEffect.setImageBitmap(lstEffectsImg.get(position));
            if (selectedItem == position) {
                mHolder.imgEffect.setBorderColor(Color.WHITE);
                mHolder.txtEffect.setTextColor(Color.WHITE);

                // Only end values are given, so the scale animates from its current value; a row
                // already at 1.1 does not visibly move.
                ObjectAnimator bAnimatorX = ObjectAnimator.ofFloat(mHolder.imgEffect, "scaleX", 1.1f);
                ObjectAnimator bAnimatorY = ObjectAnimator.ofFloat(mHolder.imgEffect, "scaleY", 1.1f);

                bAnimatorX.setDuration(500);
                bAnimatorY.setDuration(500);

                AnimatorSet animationSet = new AnimatorSet();
                animationSet.play(bAnimatorX).with(bAnimatorY);
                animationSet.start();
            } else {
                mHolder.txtEffect.setTextColor(Color.WHITE);
                mHolder.imgEffect.setBorderColor(Color.TRANSPARENT);
                // A row that was selected, or is reused from a selected one, returns to full size.
                mHolder.imgEffect.setScaleX(1f);
                mHolder.imgEffect.setScaleY(1f);
            }

        } catch (Exception ex) {
            Log.e("getView: ", "" + ex);
        }
        return convertView;

    }

    /**
     * Holds the two child views of one inflated row.
     */
    private class AppViewHolder {
        private RoundedImageView imgEffect;
        private TextView txtEffect;
    }
}
