package com.renvatec.apps.note;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;

import java.lang.reflect.Field;

/**
 * Test helper: the app keeps its module registry and database helper in statics, which outlive one
 * Robolectric test; each test starts from a fresh registry and database.
 */
public final class AppTestSupport {

    private static long created = 0;

    private AppTestSupport() {
    }

    public static void reset() throws Exception {
        ModMgr.getInstance().getModList().clear();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static TableCategory category(String name) {
        TableCategory category = new TableCategory();
        category.setName(name);
        category.setHash_key("test_" + name);
        category.save();
        return TableCategory.find(category.getHash_key());
    }

    public static TableNote note(String title, int categoryId) {
        TableNote note = new TableNote();
        note.setTitle(title);
        note.setCategory_id(categoryId);
        note.setCreated_date(System.currentTimeMillis() + (++created));
        note.setUpdated_date(note.getCreated_date());
        note.setContent("[{\"index\":0,\"type\":\"txt\",\"content\":\"" + title + " text\"}]", false);
        note.save();
        return TableNote.find(note.getHash_key());
    }
}
