package com.dralatix.conference.start;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralatix.conference13.R;
import com.dralatix.quickstart.configuration.QMComponent;

import java.util.ArrayList;

/**
 * Main screen of an event whose start component asks for a navigation drawer ("menuType" =
 * "drawer"): the event's components are listed in a drawer opened from the left edge or the
 * action bar's home button, besides the menu grid of MainEventActivity. Its multi-event manager is
 * the injected field it inherits.
 */
public class MainDrawerActivity extends MainEventActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    @Override
    protected int getLayout() {
        return R.layout.main_drawer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
        mDrawerList = (ListView) findViewById(R.id.mainDrawerList);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                if (position < mMenuComponents.size()) {
                    openComponent(mMenuComponents.get(position));
                }
            }
        });
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        if (mDrawerList != null) {
            ArrayList<String> titles = new ArrayList<String>();
            for (QMComponent component : mMenuComponents) {
                titles.add(component.getTitle());
            }
            mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
