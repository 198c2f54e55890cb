package com.dralatix.conference.interactivemaps.view.details;

import android.os.Bundle;
import android.view.View;

import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.utility.TextUtility;

/**
 * Shows one map, chosen by the long "map_record_ID" argument, with its landmarks as tappable
 * regions. An optional "landmark_record_ID" argument marks a landmark with a pin.
 */
public class InteractiveMapDetailsSingleFragment extends InteractiveMapDetailsBaseFragment {

    protected QMMap currentMap;

    public static InteractiveMapDetailsSingleFragment newInstance(Bundle bundle) {
        InteractiveMapDetailsSingleFragment fragment = new InteractiveMapDetailsSingleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadMapRegions() {
        if (currentMap != null) {
            loadRegions(currentMap);
        }
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // This fragment shows a single map, so the map chooser is not used.
        TextUtility.setViewVisibility(mMapSpinner, View.GONE);

        long mapRecordId = configureBundle();
        if (currentMap != null) {
            currentMap.invalidate();
        }
        currentMap = mapDAO.init(mapRecordId);
        if (!currentMap.exists()) {
            bindEmptyDetailView();
        } else {
            setupMapView();
            setupDetailSectionList();
            loadMapImage(currentMap);
        }
    }

    @Override
    public String[] getAnalyticsParams() {
        String mapId = currentMap != null ? currentMap.getMapId() : "";
        return new String[]{mapId};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentMap != null) {
            currentMap.invalidate();
        }
    }
}
