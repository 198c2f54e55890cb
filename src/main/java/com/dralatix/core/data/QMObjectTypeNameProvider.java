package com.dralatix.core.data;

/**
 * Gives the object type name of a DAO's entities, e.g. "Events". The same text is stored in the
 * objectType columns of MySchedules, MyNotes and MyFavorites and in Landmarks.tableReference.
 */
public interface QMObjectTypeNameProvider {
    String getObjectTypeName();
}
