package com.obrono.timeline;

import com.obrono.gcloudbackup.R;

/**
 * Progress of the migration of the old backup data: the step, and for counted steps the number
 * done (mValue) out of mMax.
 */
public class MigrationEvent {

    public enum MigrationType {
        CONTACTS_INDETERMINATE(R.string.migration_contacts),
        MEDIA_FILE_INDETERMINATE(R.string.migration_media_files),
        MEDIA_FILE(R.string.migration_media_files),
        NO_INTERNET(R.string.migration_no_internet),
        FINISH(R.string.migration_finished),
        ERROR(R.string.migration_error);

        public final int title;

        MigrationType(int title) {
            this.title = title;
        }
    }

    public MigrationType mMigrationType;
    public int mValue;
    public int mMax;

    public MigrationEvent(MigrationType migrationType) {
        this.mMigrationType = migrationType;
    }

    public MigrationEvent(MigrationType migrationType, int value, int max) {
        this.mMigrationType = migrationType;
        this.mValue = value;
        this.mMax = max;
    }
}
