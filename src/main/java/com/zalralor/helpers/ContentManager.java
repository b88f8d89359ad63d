package com.zalralor.helpers;

import com.zalralor.models.LegacyLockedContentModel;
import com.zalralor.models.LockedContentModel;

import java.util.Map;

/**
 * Remembers which locked content the user has unlocked and which content has been seen, in a
 * LockedContentModel kept on disk. Entries of the older LegacyLockedContentModel (keyed by the
 * numeric id alone) are carried over once.
 */
public class ContentManager {
    private static final String FILE = "locked_content";
    private static final String LEGACY_FILE = "legacy_locked_content";

    private final LockedContentModel model;

    private ContentManager() {
        Object stored = FileSystemAccessor.get().getReadFileToObject(FILE);
        // A stored object of any other type, or null, gives an empty model.
        model = stored instanceof LockedContentModel ? (LockedContentModel) stored : new LockedContentModel();
        // Runs after the model is loaded, so legacy entries merge into it and are saved with it.
        migrateLegacy();
    }

    public static ContentManager newInstance() {
        return new ContentManager();
    }

    private void migrateLegacy() {
        PreferenceManager prefs = PreferenceManager.get();
        if (prefs.getBoolean(PreferenceManager.Preferences.CONTENT_MANAGER_LEGACY_UPDATED)) {
            return;
        }
        Object legacy = FileSystemAccessor.get().getReadFileToObject(LEGACY_FILE);
        if (legacy instanceof LegacyLockedContentModel) {
            for (Map.Entry<Long, Integer> entry : ((LegacyLockedContentModel) legacy).getItemMap().entrySet()) {
                // Legacy keys are bare numeric ids stored as decimal text, so 42L becomes "42".
                // getItemState falls back to that bare form.
                model.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            save();
        }
        // Set whether or not a legacy model was found, so later instances skip the legacy file
        // read.
        prefs.setBoolean(PreferenceManager.Preferences.CONTENT_MANAGER_LEGACY_UPDATED, true);
    }

    private static String itemKey(String id, String section) {
        // Keys are section-qualified, so the same id in two sections is kept apart.
        return Strings.build(section, ":", id);
    }

    private static String groupKey(String group, String section) {
        return Strings.build(section, ":group:", group);
    }

    /**
     * CONTENT_UNLOCKED once the item or its unlock group was unlocked; else CONTENT_LOCKED when
     * the item is hidden until unlocked, else CONTENT_NORMAL.
     */
    public int getItemState(String id, String group, String section, String hidden) {
        Object state = model.getItem(itemKey(id, section));
        if (state == null) {
            // Falls back to the bare id, the form that migrated legacy entries use.
            state = model.getItem(id);
        }
        // Only the CONTENT_UNLOCKED value counts. Any other stored value falls through to the
        // group and hidden checks.
        if (state instanceof Integer && (Integer) state == LockedContentModel.CONTENT_UNLOCKED) {
            return LockedContentModel.CONTENT_UNLOCKED;
        }
        // A group key unlocks its items whatever method value was stored with it.
        if (!Utils.isEmpty(group) && model.containsKey(groupKey(group, section))) {
            return LockedContentModel.CONTENT_UNLOCKED;
        }
        return Utils.isTrue(hidden) ? LockedContentModel.CONTENT_LOCKED : LockedContentModel.CONTENT_NORMAL;
    }

    /** Unlocks the item, and its whole unlock group when it has one. */
    public void unlockItem(String id, String group, String section, String method) {
        model.put(itemKey(id, section), LockedContentModel.CONTENT_UNLOCKED);
        if (!Utils.isEmpty(group)) {
            // The group's value is the unlock method, but getItemState checks only that the key
            // exists.
            model.put(groupKey(group, section), method);
        }
        save();
    }

    /** Whether the content was seen before; the first call records it as seen. */
    public boolean hasBeenViewed(String id) {
        // This key is not section-qualified, so there is one viewed flag per id across all
        // sections.
        String key = Strings.build("viewed:", id);
        if (model.containsKey(key)) {
            return true;
        }
        model.put(key, LockedContentModel.CONTENT_VIEWED);
        save();
        return false;
    }

    private void save() {
        // The whole model is rewritten on every change.
        FileSystemAccessor.get().putObjectToFile(FILE, model);
    }
}
