/*
 * Maps one article row to typed accessors. The string constants name the columns, and each getter
 * and setter passes its column key to the data mapper inherited from QMObject. The constructors
 * only forward their arguments to QMObject, so the way a row is loaded depends on which
 * constructor the caller picks.
 */
package com.dralatix.conference.articles.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMArticle extends
		QMObject {

	/**
	 * These column keys are used here and by callers, for example the details screen keys a lookup
	 * by ArticleId. Changing a value changes which column every accessor reads and writes.
	 */
	public static final String ArticleId = "articleId";

	public static final String Title = "title";

	public static final String SortOrder = "sortOrder";

	public static final String QmActive = "qmActive";

	public static final String Category = "category";

	public static final String Description = "description";

	public static final String Image = "image";

	public static final String Link = "link";

	public static final String PubDate = "pubDate";

    /**
     * getTableName returns this constant. It is public so other code can name the table without an
     * instance.
     */
    public static final String TABLE_NAME = "Articles";


	@Override
	public String getDbName() {
		// Every article uses this one database name, whatever the instance.
		return "ConferenceDB";
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}


	/**
	 * This constructor and the five after it do no work of their own. Each hands its arguments to
	 * the matching QMObject constructor.
	 */
	public QMArticle(QMDBContext dbContext, QMDatabaseManager databaseManager) {
		super(dbContext, databaseManager);
	}

	public QMArticle(QMDBContext dbContext, QMDatabaseManager databaseManager,
			Cursor cursor) {
		super(dbContext, databaseManager, cursor);
	}

	/**
	 * Same as the cursor constructor, but the row to read is given by cursorPosition rather than
	 * left to the cursor.
	 */
	public QMArticle(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int cursorPosition) {
		super(dbContext, databaseManager, cursor, cursorPosition);
	}

	public QMArticle(QMDBContext dbContext, QMDatabaseManager databaseManager,
			String objectId) {
		super(dbContext, databaseManager, objectId);
	}

	public QMArticle(QMDBContext dbContext, QMDatabaseManager databaseManager,
			long _id) {
		super(dbContext, databaseManager, _id);
	}

	public QMArticle(QMDBContext dbContext, QMDatabaseManager databaseManager,
			QMDatabaseDataMapper databaseDataMapper) {
		super(dbContext, databaseManager, databaseDataMapper);
	}

	/**
	 * The string getters from here down read their column through the mapper. Any empty or missing
	 * value handling is up to the mapper.
	 */
	public String getArticleId() {
		return getDataMapper().getString(ArticleId);
	}

	public void setArticleId(String value) {
		getDataMapper().setValue(ArticleId, value);
	}

	public String getCategory() {
		return getDataMapper().getString(Category);
	}

	public void setCategory(String value) {
		getDataMapper().setValue(Category, value);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public void setDescription(String value) {
		getDataMapper().setValue(Description, value);
	}

	public String getImage() {
		return getDataMapper().getString(Image);
	}

	public void setImage(String value) {
		getDataMapper().setValue(Image, value);
	}

	public String getLink() {
		return getDataMapper().getString(Link);
	}

	public void setLink(String value) {
		getDataMapper().setValue(Link, value);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public void setTitle(String value) {
		getDataMapper().setValue(Title, value);
	}

	public String getPubDate() {
		return getDataMapper().getString(PubDate);
	}

	public void setPubDate(String value) {
		getDataMapper().setValue(PubDate, value);
	}

	/**
	 * Sort order and qmActive are the only int columns. They are read with getInt rather than
	 * getString.
	 */
	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}

	public void setSortOrder(int value) {
		// Integer.valueOf boxes the int, so the mapper receives an Integer object for this column.
		getDataMapper().setValue(SortOrder, Integer.valueOf(value));
	}

	/**
	 * Returned as a raw int. The class puts no range on the value.
	 */
	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int value) {
		getDataMapper().setValue(QmActive, Integer.valueOf(value));
	}

}
