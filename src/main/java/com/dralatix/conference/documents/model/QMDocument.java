/*
 * Models one row of the Documents table in ConferenceDB. Its column-name constants serve both the
 * DAO's queries and the accessors, which hold no fields of their own and read and write through
 * the inherited data mapper. The constructors pass straight to QMObject to build an empty
 * document, one from a cursor's current row or a given position, one loaded by string or long id,
 * or one over an existing mapper. Accessors convert types: sortOrder, publish and qmActive as
 * ints, securityType as a stored 1 or 0 shown as a boolean, and documentType as the enum
 * constant's name.
 */
package com.dralatix.conference.documents.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

public class QMDocument extends QMObject {

    public static final String TABLE_NAME = "Documents";

    /**
     * These names double as data-mapper keys in the accessors and as column names in the DAO's
     * SQL, so renaming one changes both.
     */
    public static final String DocumentId = "documentId";
    public static final String Title = "title";
    public static final String DocumentUrl = "documentUrl";
    public static final String Description = "description";
    public static final String CategoryType = "categoryType";
    public static final String CategoryTypeOrder = "categoryTypeOrder";
    public static final String SmallImageUrl = "smallImageUrl";
    public static final String SortOrder = "sortOrder";
    public static final String Publish = "publish";
    public static final String QmActive = "qmActive";
    public static final String DocumentType = "documentType";
    public static final String SecurityType = "securityType";
    public static final String PINCode = "pinCode";


    /**
     * Stored as constant names through name() and read back with valueOf, so renaming a constant
     * stops existing rows and the DAO's name() filters from matching.
     */
    public enum DOCUMENT_TYPE {
        exhibitor, event, document
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMDocument(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMDocument(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMDocument(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMDocument(QMDBContext dbContext, QMDatabaseManager dbManager, String id) {
        super(dbContext, dbManager, id);
    }

    public QMDocument(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMDocument(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    /**
     * Each getter and setter reads or writes its column through getDataMapper(), so a document
     * built from a cursor row exposes that row's values.
     */
    public String getDocumentId(){
        return getDataMapper().getString(DocumentId);
    }

    public void setDocumentId(String documentId){
        getDataMapper().setValue(DocumentId, documentId);
    }

    public String getTitle(){
        return getDataMapper().getString(Title);
    }

    public void setTitle(String title){
        getDataMapper().setValue(Title, title);
    }

    public String getDocumentUrl(){
        return getDataMapper().getString(DocumentUrl);
    }

    public void setDocumentUrl(String documentUrl){
        getDataMapper().setValue(DocumentUrl, documentUrl);
    }

    public String getDescription(){
        return getDataMapper().getString(Description);
    }

    public void setDescription(String description){
        getDataMapper().setValue(Description, description);
    }

    public String getCategoryType(){
        return getDataMapper().getString(CategoryType);
    }

    public void setCategoryType(String categoryType){
        getDataMapper().setValue(CategoryType, categoryType);
    }

    public String getCategoryTypeOrder(){
        return getDataMapper().getString(CategoryTypeOrder);
    }

    public void setCategoryTypeOrder(String categoryTypeOrder){
        getDataMapper().setValue(CategoryTypeOrder, categoryTypeOrder);
    }

    public String getSmallImageUrl(){
        return getDataMapper().getString(SmallImageUrl);
    }

    public void setSmallImageUrl(String smallImageUrl){
        getDataMapper().setValue(SmallImageUrl, smallImageUrl);
    }

    /**
     * sortOrder, publish and qmActive go through the mapper's getInt and an int setValue rather
     * than as text.
     */
    public int getSortOrder(){
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int sortOrder){
        getDataMapper().setValue(SortOrder, sortOrder);
    }

    public int getPublish(){
        return getDataMapper().getInt(Publish);
    }

    public void setPublish(int publish){
        getDataMapper().setValue(Publish, publish);
    }

    public int getQmActive(){
        return getDataMapper().getInt(QmActive);
    }

    public void setQmActive(int qmActive){
        getDataMapper().setValue(QmActive, qmActive);
    }

    /**
     * A '' or 'none' value reads as a regular document. Otherwise valueOf accepts only an exact
     * constant name, case included, and any other text throws IllegalArgumentException, and a
     * null value throws NullPointerException.
     */
    public DOCUMENT_TYPE getDocumentType(){
        String value = getDataMapper().getString(DocumentType);
        if ("".equals(value) || "none".equals(value)) return DOCUMENT_TYPE.document;
        return DOCUMENT_TYPE.valueOf(value);
    }

    public void setDocumentType(DOCUMENT_TYPE documentType){
        // Writes the constant's name, so a document set here stores document rather than '' or
        // 'none'; a null argument throws NullPointerException on name().
        getDataMapper().setValue(DocumentType, documentType.name());
    }

    public boolean getSecurityType(){
        // Only a stored 1 counts as locked; 0 or any other int reads as false.
        int value = getDataMapper().getInt(SecurityType);
        return value == 1;
    }

    public void setSecurityType(boolean locked){
        // Example: true stores 1 and false stores 0, the two values getSecurityType tells apart.
        int value = locked ? 1 : 0;
        getDataMapper().setValue(SecurityType, value);
    }

    public String getPINCode(){
        return getDataMapper().getString(PINCode);
    }

    public void setPINCode(String pinCode){
        getDataMapper().setValue(PINCode, pinCode);
    }
}
