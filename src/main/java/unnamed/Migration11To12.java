package unnamed;

public final class Migration11To12 extends zx0 {
    public static final Migration11To12 INSTANCE;

    @Override
    public void a(rx1 db) {
        jm0.f(db, "db");
        // NOT NULL with DEFAULT 0 gives existing rows a value for the new column.
        db.z("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0");
    }

    public Migration11To12() {
        // Moves the schema from version 11 to 12.
        super(11, 12);
    }

    static {
        Migration11To12 migration = new Migration11To12();
        INSTANCE = migration;
    }
}
