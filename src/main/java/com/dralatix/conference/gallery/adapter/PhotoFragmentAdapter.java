package com.dralatix.conference.gallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference.gallery.view.details.PhotoFragment;

import java.util.ArrayList;

/**
 * One PhotoFragment page per photo. Pages far from the current one are destroyed, so large
 * galleries keep only a few images in memory.
 */
public class PhotoFragmentAdapter extends FragmentStatePagerAdapter {

    private int mCount;
    private ArrayList<QMPhoto> mPhotos;

    public PhotoFragmentAdapter(FragmentManager fm, int count, ArrayList<QMPhoto> photos) {
        super(fm);
        mCount = count;
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoFragment.newInstance(mPhotos.get(position));
    }
}
