package com.dralatix.conference.interactivemaps.model;

import android.database.Cursor;
import android.os.Environment;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.view.map.QMapModel;

/**
 * One row of the Maps table in ConferenceDB: a map image (imageUrl, mimeType) with landmarks.
 * The image is downloaded to getFilePath() and reused from there when offline.
 */
public class QMMap extends QMObject implements QMapModel {

    public static final String TABLE_NAME = "Maps";

    public static final String MapId = "mapId";
    public static final String Name = "name";
    public static final String Description = "description";
    public static final String Type = "type";
    public static final String ImageUrl = "imageUrl";
    public static final String MimeType = "mimeType";
    public static final String SortOrder = "sortOrder";
    public static final String Publish = "publish";
    public static final String QmActive = "qmActive";

    private static final String FOLDER_NAME = "/DralaTix/";

    /**
     * Kind of map, stored as getText() in the type column. Area maps are listed in the maps
     * screen; seating maps show the attendee's seat for a session.
     */
    public enum MapType {
        AREA_MAP("area"),
        SEATING_MAP("seating");

        private final String text;

        MapType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMMap(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMMap(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMMap(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMMap(QMDBContext dbContext, QMDatabaseManager dbManager, String mapId) {
        super(dbContext, dbManager, mapId);
    }

    public QMMap(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMMap(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    @Override
    public String getMapId() {
        return getDataMapper().getString(MapId);
    }

    public String getName() {
        return getDataMapper().getString(Name);
    }

    /**
     * HTML text.
     */
    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    public String getType() {
        return getDataMapper().getString(Type);
    }

    /**
     * URL of the map image.
     */
    @Override
    public String getUrl() {
        return getDataMapper().getString(ImageUrl);
    }

    @Override
    public String getMimeType() {
        return getDataMapper().getString(MimeType);
    }

    /**
     * Local file of the map image: &lt;external storage&gt;/DralaTix/&lt;appId&gt;_map_&lt;hash of the
     * image URL&gt;, so a new image URL gets a new file.
     */
    @Override
    public String getFilePath() {
        String url = getUrl();
        String hashedUrl = String.valueOf(url == null ? 0 : url.hashCode());
        String appId = getDBContext() != null ? getDBContext().getAppId() : "";
        return Environment.getExternalStorageDirectory().getPath() + FOLDER_NAME + appId + "_map_" + hashedUrl;
    }

    /**
     * Download tag of the map image, one per map.
     */
    @Override
    public String getTagId() {
        return "InteractiveMaps" + getMapId();
    }
}
