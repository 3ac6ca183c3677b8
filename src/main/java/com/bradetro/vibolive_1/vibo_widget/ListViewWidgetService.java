/*
 * Hands the list widget a new ListViewRemoteViewsFactory for each intent it is bound with, built
 * on the application context.
 */
package com.bradetro.vibolive_1.vibo_widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListViewWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListViewRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
