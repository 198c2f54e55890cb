package com.dralatix.quickstart.localization;

import com.dralatix.core.QMContext;

/**
 * Base of the event localers: keeps the context of the event whose text is looked up.
 */
public abstract class BaseLocaler implements Localer {

    protected QMContext mQMContext;

    public BaseLocaler(QMContext qmContext) {
        mQMContext = qmContext;
    }

    public QMContext getQMContext() {
        return mQMContext;
    }
}
