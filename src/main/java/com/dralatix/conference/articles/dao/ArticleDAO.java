/*
 * Abstract article DAO built on QMBaseDAO<QMArticle>. It passes the context, locale accessor and
 * database manager straight to the base, and ArticleDAOImpl supplies the concrete factories and
 * the listing query.
 */
package com.dralatix.conference.articles.dao;

import com.dralatix.conference.articles.model.QMArticle;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Abstract article DAO type; the component depends on it.
 */
public abstract class ArticleDAO extends QMBaseDAO<QMArticle> {

    public ArticleDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }
}
