/*
 * Room schema migration from version 11 to 12, exposed as one shared INSTANCE that the static
 * initializer builds.
 */
package unnamed;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import kotlin.jvm.internal.Intrinsics;

public final class Migration11To12 extends Migration {
    public static final Migration11To12 INSTANCE;

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // The DEFAULT gives existing workspec rows the value 0, which SQLite requires when a NOT
        // NULL column is added to a table.
        db.execSQL("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0");
    }

    public Migration11To12() {
        super(11, 12);
    }

    static {
        Migration11To12 migration = new Migration11To12();
        INSTANCE = migration;
    }
}
