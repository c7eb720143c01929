/*
 * Stand-in for stetho_realm's RealmInspectorModulesProvider (not served here), written from the
 * app's calls: provides Stetho's default inspector modules. It adds no Realm browser, since the
 * Realm here is the in-memory stand-in in io.realm.
 */
package com.uphyca.stetho_realm;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.inspector.protocol.ChromeDevtoolsDomain;

public class RealmInspectorModulesProvider implements InspectorModulesProvider {

    private final Context context;

    private RealmInspectorModulesProvider(Context context) {
        this.context = context;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public Iterable<ChromeDevtoolsDomain> get() {
        return new Stetho.DefaultInspectorModulesBuilder(context).finish();
    }

    public static class Builder {

        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public RealmInspectorModulesProvider build() {
            return new RealmInspectorModulesProvider(context);
        }
    }
}
